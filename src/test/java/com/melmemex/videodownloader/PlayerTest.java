/*
 * Opens the player screen directly with an intent carrying a saved item under the instaModel key,
 * then checks how it plays videos, pages through pictures, shares, reposts and deletes. Video
 * checks go through the VideoView shadow, which records the URI that was set and the playback
 * state. The media controller's next and previous buttons are pressed by invoking its private
 * listeners through reflection. Picture checks go through the ViewPager and a two-finger pinch
 * built by hand on the zoomable image. Each test saves its own items after setUp resets storage,
 * so the player lists only those items.
 */
package com.melmemex.videodownloader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.melmemex.videodownloader.activity.PlayerActivity;
import com.melmemex.videodownloader.adapter.MediaPagerAdapter;
import com.melmemex.videodownloader.activity.RepostDetailActivity;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.util.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static com.melmemex.videodownloader.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Real image bytes, so the picture pages have something to decode into a drawable; the pinch
     * test waits for that drawable.
     */
    private byte[] picture;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The path is resolved against the process working directory, so the tests must run from
        // the folder that holds stubs.
        picture = Files.readAllBytes(new File("stubs/instagram/posts/picture/sunset.jpg").toPath());
    }

    /**
     * A null item leaves the extra out; the missing-item test uses this to check that the player
     * closes itself.
     */
    private PlayerActivity open(DownloadItem item) {
        Intent intent = new Intent(app(), PlayerActivity.class);
        if (item != null)
            intent.putExtra("instaModel", item);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private void press(MediaController controller, String button) throws Exception {
        Field listener = MediaController.class.getDeclaredField(button);
        listener.setAccessible(true);
        ((View.OnClickListener) listener.get(controller)).onClick(null);
    }

    @Test
    public void aVideoPlaysWhenPreparedAndStepsThroughTheSavedVideosStoppingAtTheEnds() throws Exception {
        DownloadItem first = TestSupport.saveItem("video", "a.mp4", new byte[]{1});
        DownloadItem middle = TestSupport.saveItem("video", "b.mp4", new byte[]{2});
        DownloadItem last = TestSupport.saveItem("video", "c.mp4", new byte[]{3});
        PlayerActivity player = open(middle);
        VideoView video = player.findViewById(R.id.videoPlayer);
        ShadowVideoView shadow = shadowOf(video);
        // Before any button is pressed, the player has already loaded the tapped item's file path
        // as the video URI.
        assertEquals(middle.getFilePath(), shadow.getVideoURIString());
        // Robolectric never prepares media on its own, so the test fires the prepared callback;
        // the player then starts playback and hides the progress view.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());

        // The player keeps its controller in a private field, which is read here by reflection.
        Field controllerField = PlayerActivity.class.getDeclaredField("mc");
        controllerField.setAccessible(true);
        MediaController controller = (MediaController) controllerField.get(player);
        // The list is newest first: c, b, a.
        press(controller, "mNextListener");
        // From b at index 1, next moves to index 2, which is a; a second next at the last index
        // keeps a.
        assertEquals(first.getFilePath(), shadow.getVideoURIString());
        press(controller, "mNextListener");
        assertEquals(first.getFilePath(), shadow.getVideoURIString());
        // Two previous presses go from a to b to c, and a third press at index 0 keeps c.
        press(controller, "mPrevListener");
        press(controller, "mPrevListener");
        assertEquals(last.getFilePath(), shadow.getVideoURIString());
        press(controller, "mPrevListener");
        assertEquals(last.getFilePath(), shadow.getVideoURIString());
    }

    @Test
    public void aPictureOpensAtItsPageAndAPinchZoomsIt() throws Exception {
        TestSupport.saveItem("image", "p1.jpg", picture);
        DownloadItem tapped = TestSupport.saveItem("image", "p2.jpg", picture);
        TestSupport.saveItem("image", "p3.jpg", picture);
        PlayerActivity player = open(tapped);
        ViewPager pager = player.findViewById(R.id.viewpager);
        // All three saved pictures are paged, and the tapped middle picture sits at index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        final TouchImageView image = ((MediaPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.ivZoom);
        // The image is decoded asynchronously, so waitFor keeps running the looper until a
        // drawable is set.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        // This is the x-scale after the image is fitted to the view; the pinch must raise it by
        // more than half.
        float fitted = scale(image.getImageMatrix());
        long time = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(time, MotionEvent.ACTION_DOWN, 1, 100));
        // The second pointer's index, 1, is packed into the action bits, so this is a pointer-down
        // for finger 1 while finger 0 stays down.
        image.dispatchTouchEvent(touch(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        for (int step = 1; step <= 5; step++)
            image.dispatchTouchEvent(touch(time + step * 20, MotionEvent.ACTION_MOVE, 2, 100 + step * 30));
        // Lifting pointer 1 at spread 250 ends the pinch, and the zoom is read after that.
        image.dispatchTouchEvent(touch(time + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 250));
        assertTrue(scale(image.getImageMatrix()) > fitted * 1.5f);
    }

    /**
     * Copies the nine matrix values and returns only the horizontal scale entry.
     */
    private static float scale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Fingers placed symmetrically around (150, 150), each spread from the centre.
     */
    private static MotionEvent touch(long time, int action, int fingers, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 is moved up-left and finger 1 down-right by half the spread, so the spread
            // is their gap on each axis; for example, spread 100 gives (100, 100) and (200, 200).
            coords[i].x = 150 + (i == 0 ? -spread : spread) / 2;
            coords[i].y = 150 + (i == 0 ? -spread : spread) / 2;
        }
        // Down time equals event time. After the coordinates come meta state 0, button state 0, x
        // and y precision 1, then device, edge flags, source and flags, all 0.
        return MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void shareSendsTheFileThroughTheFileProviderAndRepostOpensTheRepostScreen() throws Exception {
        DownloadItem item = TestSupport.saveItem("image", "share.jpg", picture);
        PlayerActivity player = open(item);
        // Share wraps a send intent in a chooser; the inner intent carries the image type and a
        // file-provider content URI that ends in the file name.
        player.findViewById(R.id.ivshare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.melmemex.videodownloader.fileprovider/instasave/share.jpg", stream.toString());

        // Repost passes the same item, under the same extra key, to the repost screen.
        player.findViewById(R.id.ivrepost).performClick();
        Intent repost = shadowOf(player).getNextStartedActivity();
        assertEquals(RepostDetailActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals(item.getId(), ((DownloadItem) repost.getParcelableExtra("instaModel")).getId());
    }

    @Test
    public void deleteAfterYesRemovesRowAndFileAndCloses() throws Exception {
        DownloadItem item = TestSupport.saveItem("video", "gone.mp4", new byte[]{1});
        PlayerActivity player = open(item);
        // No waitForIdle runs before the checks, so Yes must remove the row and the file and
        // finish the player synchronously.
        player.findViewById(R.id.ivdelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_warning_tvYes).performClick();
        assertTrue(AppInsta.getInstance().getDatabase().getVideos().isEmpty());
        assertFalse(new File(item.getFilePath()).exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aMissingItemClosesThePlayerAndARepostDeleteClosesOnlyTheNextPlayer() throws Exception {
        // With no item in the intent, the player finishes during setup.
        assertTrue(open(null).isFinishing());

        DownloadItem item = TestSupport.saveItem("video", "kept.mp4", new byte[]{1});
        // The isDeleted flag, which the repost screen sets after its own delete, makes the next
        // player finish at once; the second open stays, so the flag affects only one player.
        AppInsta.getInstance().getPreferences().put("isDeleted", true);
        assertTrue(open(item).isFinishing());
        assertFalse(open(item).isFinishing());
    }
}
