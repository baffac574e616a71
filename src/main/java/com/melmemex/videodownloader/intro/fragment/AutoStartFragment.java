/*
 * Intro page that lets the user turn automatic clipboard watching on or off. Its Switch mirrors
 * the "isautostart" preference, which counts as true when unset. Showing the page with the
 * preference on also starts ClipBoardService if it is not already running. Toggling the switch
 * stores the new value and, when it is switched on, starts the service the same way.
 */
package com.melmemex.videodownloader.intro.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.service.ClipBoardService;
import com.melmemex.videodownloader.util.AppUtils;

public class AutoStartFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    Switch serviceSwitch;

    // Creates the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro5, container, false);
        serviceSwitch = (Switch) v.findViewById(R.id.serviceSwitch);
        setupSwitch();
        return v;
    }

    /**
     * The checked state is set before the listener is attached at the end. This keeps the
     * setChecked calls here from firing onCheckedChanged and rewriting the preference.
     */
    private void setupSwitch() {
        if (AppInsta.getInstance().getPreferences().get("isautostart", true)) {

            serviceSwitch.setChecked(true);
            if (!AppUtils.isServiceRunning(ClipBoardService.class, AppInsta.getInstance())) {


                // startForegroundService exists only from API 26. A service started this way must
                // call startForeground soon after, which ClipBoardService.onCreate does on those
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent serviceIntent = new Intent(AppInsta.getInstance(), ClipBoardService.class);
                    AppInsta.getInstance().startForegroundService(serviceIntent);
                } else {
                    Intent serviceIntent = new Intent(AppInsta.getInstance(), ClipBoardService.class);
                    AppInsta.getInstance().startService(serviceIntent);
                }


            }

        } else {
            serviceSwitch.setChecked(false);
        }
        serviceSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Turning the switch off only stores false and leaves a running service alone.
     * ClipBoardService reads this preference for each link to choose between downloading at once
     * and only recording the link with a notification.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        AppInsta.getInstance().getPreferences().put("isautostart", isChecked);

        if (isChecked) {
            if (!AppUtils.isServiceRunning(ClipBoardService.class, AppInsta.getInstance())) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent serviceIntent = new Intent(AppInsta.getInstance(), ClipBoardService.class);
                    AppInsta.getInstance().startForegroundService(serviceIntent);
                } else {

                    Intent serviceIntent = new Intent(AppInsta.getInstance(), ClipBoardService.class);
                    AppInsta.getInstance().startService(serviceIntent);

                }
            }
        }

    }
}
