/*
 * Robolectric tests of MainActivity, built fresh after TestSupport.reset. They check that drawer
 * menu rows switch the visible fragment and reuse fragments already made, and that back closes an
 * open drawer before leaving. They check that menu items and buttons send their intents, with a
 * quick repeat refused. They also check what launch sets up: the badge, the storage folder, the
 * launch count and the auto-start switch.
 */
package com.melmemex.videodownloader;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.melmemex.videodownloader.activity.MainActivity;
import com.melmemex.videodownloader.activity.TermsOfUsageActivity;
import com.melmemex.videodownloader.e.DownloadListFragment;
import com.melmemex.videodownloader.e.FilesListFragment;
import com.melmemex.videodownloader.e.RepostListFragment;
import com.melmemex.videodownloader.f.AppPaths;
import com.melmemex.videodownloader.model.DownloadItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static com.melmemex.videodownloader.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitForIdle();
    }

    /**
     * Taps the drawer row with this title, a second after the last tap.
     */
    private void tapMenu(String title) throws Exception {
        // Two seconds of main-looper time pass first, so a tap is never refused for following the
        // previous one too closely.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView menu = activity.findViewById(R.id.main_activity_rv_menu);
        // Every row whose title matches is clicked; an unknown title clicks nothing.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i).findViewById(R.id.tvmenutitle)).getText().toString().equals(title))
                menu.getChildAt(i).performClick();
        }
        TestSupport.waitForIdle();
    }

    private Fragment shown() {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                // Fails if more than one fragment is visible; returns null when none is.
                assertNull(shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void drawerMenuSwapsTheContentAndShowsAFragmentAgain() throws Exception {
        RecyclerView menu = activity.findViewById(R.id.main_activity_rv_menu);
        assertEquals(7, menu.getAdapter().getItemCount());
        assertTrue(shown() instanceof FilesListFragment);
        Fragment files = shown();

        tapMenu("Reposts");
        assertTrue(shown() instanceof RepostListFragment);
        tapMenu("Queued downloads");
        assertTrue(shown() instanceof DownloadListFragment);
        tapMenu("Home");
        // Home shows the same FilesListFragment instance again rather than a new one.
        assertEquals(files, shown());
        activity.findViewById(R.id.download).performClick();
        TestSupport.waitForIdle();
        assertTrue(shown() instanceof DownloadListFragment);
        // The download button reuses the DownloadListFragment opened from the menu, so only three
        // fragments exist after four switches.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());

        // Back with the drawer open only closes the drawer; the next back leaves the screen.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is open at once.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        // Nothing draws here, so the test moves the closing slide on as each frame's draw would.
        TestSupport.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.START);
        });
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuActionsAndButtonsSendTheirIntents() throws Exception {
        tapMenu("Share app");
        // Share goes through a chooser, so the actual intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.melmemex.videodownloader"));

        tapMenu("Rate us");
        assertEquals("market://details?id=com.melmemex.videodownloader", shadowOf(activity).getNextStartedActivity().getDataString());
        // Rating also records prefKeyIsRated.
        assertTrue(AppInsta.getInstance().getPreferences().get("prefKeyIsRated", false));

        tapMenu("Feedback");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tapMenu("Terms of usage");
        assertEquals(TermsOfUsageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A tap that follows at once is refused.
        activity.onMenuItemSelected("Terms of usage");
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.instagram).performClick();
        assertEquals("market://details?id=com.instagram.android", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void badgeCountsPendingItemsAndTheScreenKeepsItsSettings() throws Exception {
        TextView badge = activity.findViewById(R.id.downloadbadge);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mAdView).getVisibility());
        // The first launch creates the storage folder and sets prefKeyRate to 1.
        assertTrue(new File(AppPaths.storageDir).isDirectory());
        assertEquals(1, (int) AppInsta.getInstance().getPreferences().get("prefKeyRate", 0));

        for (int i = 0; i < 2; i++) {
            DownloadItem item = new DownloadItem();
            item.setFileType("image");
            // Two image rows inserted with nothing else set are counted as pending by the badge
            // once the activity is rebuilt.
            AppInsta.getInstance().getDatabase().insertVideo(item);
        }
        // Set before the rebuild, so the switch starts unchecked.
        AppInsta.getInstance().getPreferences().put("isautostart", false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        badge = activity.findViewById(R.id.downloadbadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // The second launch raised prefKeyRate to 2, so it counts activity launches.
        assertEquals(2, (int) AppInsta.getInstance().getPreferences().get("prefKeyRate", 0));
        Switch serviceSwitch = activity.findViewById(R.id.serviceSwitch);
        assertFalse(serviceSwitch.isChecked());
        serviceSwitch.setChecked(true);
        assertTrue(AppInsta.getInstance().getPreferences().get("isautostart", false));
    }
}
