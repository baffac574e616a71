/*
 * Gives screens a typed view lookup, a one-second guard against repeated taps, and fragment
 * swapping in R.id.main_activity_content_main. Each fragment there is tagged with its class name,
 * so only one instance per class is found and reused.
 */
package com.melmemex.videodownloader.base;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melmemex.videodownloader.R;

/**
 * Screens with a content area: puts fragments in it and swaps them by hiding and showing, so a
 * fragment shown again hears it in onHiddenChanged.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * In milliseconds: a second tap within this time of the last allowed one is refused.
     */
    private static final long clickInterval = 1000;
    /**
     * Zero means no tap has been allowed yet, so the first tap is always allowed.
     */
    private long lastClickTime = 0;

    public <T extends View> T findView(int resId) {
        // The cast is unchecked: a wrong T fails with ClassCastException where the result is
        // assigned.
        return ((T) findViewById(resId));
    }

    public boolean isClickAllowed() {
        // Time since boot, so changing the wall clock doesn't affect the interval.
        long now = SystemClock.elapsedRealtime();
        // Example: after a tap allowed at 5000, a tap at 5600 is refused without moving the mark.
        // A tap at 6000 is allowed, since 1000 is not below the interval.
        if (lastClickTime != 0 && now - lastClickTime < clickInterval)
            return false;
        lastClickTime = now;
        return true;
    }

    public void addFragment(Fragment fragment) {
        // Tagged by class name so that replaceFragment can later find this instance.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_activity_content_main, fragment, fragment.getClass().getName())
                .commit();
    }

    /**
     * Hides every shown fragment, current among them (the manager may name a hidden one as
     * current), and shows the one added before of the new fragment's class, or adds the new one.
     */
    public void replaceFragment(Fragment fragment, Fragment current) {
        FragmentManager manager = getSupportFragmentManager();
        String tag = fragment.getClass().getName();
        Fragment existing = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment added : manager.getFragments()) {
            if (added != existing && !added.isHidden())
                transaction.hide(added);
        }
        if (existing == null)
            transaction.add(R.id.main_activity_content_main, fragment, tag);
        else
            transaction.show(existing);
        // commit schedules the change on the main thread rather than applying it at once.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
    }
}
