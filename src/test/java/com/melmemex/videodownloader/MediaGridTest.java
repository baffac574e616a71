/*
 * Drives the main screen's two media tabs under Robolectric against four saved items, two videos
 * and two pictures, which setUp inserts in alternating order. Each test reaches a tab's fragment
 * view through the tab helper, which builds the activity on its first call and reuses it
 * afterwards, so every lookup within one test sees the same activity and database. Tests click and
 * long-click grid rows and answer the delete dialog. They then check the database rows, the files
 * on disk, the visibility of the option and empty-state views, and the next activity started.
 */
package com.melmemex.videodownloader;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melmemex.videodownloader.a.VideoAdapter;
import com.melmemex.videodownloader.activity.MainActivity;
import com.melmemex.videodownloader.activity.PlayerActivity;
import com.melmemex.videodownloader.activity.VideoAppTutorialActivity;
import com.melmemex.videodownloader.e.DownloadedVideosFragment;
import com.melmemex.videodownloader.e.ImageGalleryFragment;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.melmemex.videodownloader.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework plus the shadows reached through shadowOf
 * and ShadowDialog below.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaGridTest {

    /**
     * Null until the first tab call builds it; JUnit creates a new test instance per test, so one
     * activity is never reused across tests.
     */
    private MainActivity activity;
    /**
     * Saved in the order video1, picture1, video2, picture2; the first test relies on this order
     * to check newest-first listing, for example video2 before video1.
     */
    private DownloadItem video1, video2, picture1, picture2;

    @Before
    public void setUp() throws Exception {
        // reset must run before saveItem so the storage folder is already empty and the singletons
        // dropped when the files and rows are written.
        TestSupport.reset();
        video1 = TestSupport.saveItem("video", "v1.mp4", new byte[]{1});
        picture1 = TestSupport.saveItem("image", "p1.png", new byte[]{2});
        video2 = TestSupport.saveItem("video", "v2.mp4", new byte[]{3});
        picture2 = TestSupport.saveItem("image", "p2.png", new byte[]{4});
    }

    private View tab(Class<? extends Fragment> type) throws Exception {
        if (activity == null) {
            // setup takes the activity through create, start and resume; waitForIdle then lets the
            // looper and started services finish so the grids hold their items.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.waitForIdle();
        }
        // The tabs are child fragments of the fragment in the main content container, so the
        // search goes through that fragment's child fragment manager.
        Fragment files = activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_main);
        for (Fragment fragment : files.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return fragment.getView();
        }
        // Fails with the missing class named instead of returning null, which would only surface
        // later as a NullPointerException.
        throw new AssertionError(type + " missing");
    }

    private RecyclerView grid(View tab) {
        return tab.findViewById(R.id.recyclerView);
    }

    /**
     * Taps the delete-all icon and answers the warning dialog with the given button id; the last
     * assertion requires both Yes and No to close the dialog.
     */
    private void confirmDelete(View tab, int answer) {
        tab.findViewById(R.id.ivdeleteall).performClick();
        // This is the most recently shown dialog, so the click above must have shown one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(answer).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tabsListSavedVideosAndPicturesNewestFirstAndATapOpensThePlayer() throws Exception {
        TabLayout tabs = tab(DownloadedVideosFragment.class).getRootView().findViewById(R.id.tabs);
        assertEquals("Videos", tabs.getTabAt(0).getText().toString());
        assertEquals("Pictures", tabs.getTabAt(1).getText().toString());
        // Both tabs use VideoAdapter, and getItems exposes the list order, so index 0 is the
        // newest item of that type.
        VideoAdapter videos = (VideoAdapter) grid(tab(DownloadedVideosFragment.class)).getAdapter();
        assertEquals(video2.getId(), videos.getItems().get(0).getId());
        assertEquals(video1.getId(), videos.getItems().get(1).getId());
        VideoAdapter pictures = (VideoAdapter) grid(tab(ImageGalleryFragment.class)).getAdapter();
        assertEquals(picture2.getId(), pictures.getItems().get(0).getId());
        // Only the two pictures are counted here; the videos belong to the other tab.
        assertEquals(2, pictures.getItemCount());

        // Child 1 is the second row, which is picture1 in newest-first order, so the player intent
        // must carry picture1 under the instaModel key.
        grid(tab(ImageGalleryFragment.class)).getChildAt(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(picture1.getId(), ((DownloadItem) player.getParcelableExtra("instaModel")).getId());
    }

    @Test
    public void longPressThenASecondSelectionAndYesDeleteBothRowsAndFiles() throws Exception {
        View videos = tab(DownloadedVideosFragment.class);
        // A long click enters selection mode and shows the options bar; the following plain click
        // selects a second row instead of opening the player, which the null next-activity check
        // confirms.
        grid(videos).getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.rloptions).getVisibility());
        grid(videos).getChildAt(1).performClick();
        TestSupport.waitForIdle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Yes deletes every selected item, so both video rows and both files go, and the grid then
        // shows its empty-state layout.
        confirmDelete(videos, R.id.dialog_warning_tvYes);
        TestSupport.waitForIdle();
        assertTrue(AppInsta.getInstance().getDatabase().getVideos().isEmpty());
        assertFalse(new File(video1.getFilePath()).exists() || new File(video2.getFilePath()).exists());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.rlnovideodownloaded).getVisibility());
        // Both pictures remain, so the delete reached only the selected tab's items.
        assertEquals(2, AppInsta.getInstance().getDatabase().getImages().size());
    }

    @Test
    public void noAndCancelKeepEverything() throws Exception {
        View pictures = tab(ImageGalleryFragment.class);
        grid(pictures).getChildAt(0).performLongClick();
        // No closes the dialog without deleting anything; cancel then leaves selection mode and
        // hides the options bar.
        confirmDelete(pictures, R.id.dialog_warning_tvNo);
        pictures.findViewById(R.id.ivcancel).performClick();
        TestSupport.waitForIdle();
        assertEquals(View.GONE, pictures.findViewById(R.id.rloptions).getVisibility());
        assertFalse(((VideoAdapter) grid(pictures).getAdapter()).isSelectionMode());
        assertEquals(2, AppInsta.getInstance().getDatabase().getImages().size());
        assertTrue(new File(picture1.getFilePath()).exists());
    }

    @Test
    public void aDownloadBroadcastReloadsItsTabAndAnEmptyTabOffersTheTutorial() throws Exception {
        View pictures = tab(ImageGalleryFragment.class);
        // The rows are removed directly in the database, so the grid is stale until the broadcast
        // arrives; the picture files stay on disk.
        AppInsta.getInstance().getDatabase().deleteVideo(picture1);
        AppInsta.getInstance().getDatabase().deleteVideo(picture2);
        // The broadcast carries a position and an item under the service's action, and receiving
        // it makes the picture tab reload from the database.
        Intent broadcast = new Intent(DownloadService.ACTION_DOWNLOAD_BROAD_CAST);
        broadcast.putExtra("extra_position", 0);
        broadcast.putExtra("extra_app_info", picture1);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(broadcast);
        TestSupport.waitForIdle();
        // With zero rows the empty-state layout shows, while the videos tab still lists its two
        // items.
        assertEquals(0, grid(pictures).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.rlnovideodownloaded).getVisibility());
        assertEquals(2, grid(tab(DownloadedVideosFragment.class)).getAdapter().getItemCount());

        // The empty state's tutorial button starts the tutorial activity.
        pictures.findViewById(R.id.btnwatchtutorial).performClick();
        assertEquals(VideoAppTutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
