/*
 * Checks the repost list reached from the main screen's menu and the repost detail screen opened
 * for a saved item. The list test follows a row tap to the started intent, then builds that intent
 * into the detail screen, so both screens are exercised as one path. The detail tests open the
 * screen directly and press its share buttons, then read back the clipboard, the toast and the
 * send intent. They also confirm the delete flow and what happens when an item's file is missing.
 * All state comes from items saved after setUp resets storage.
 */
package com.melmemex.videodownloader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmemex.videodownloader.activity.MainActivity;
import com.melmemex.videodownloader.activity.RepostDetailActivity;
import com.melmemex.videodownloader.e.RepostListFragment;
import com.melmemex.videodownloader.model.DownloadItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.melmemex.videodownloader.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RepostTest {

    /**
     * This is the clipboard the share buttons write to; tests read its primary clip after each
     * press.
     */
    private ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private View openReposts(MainActivity activity) throws Exception {
        // Selects the reposts entry by its menu title; the fragment it shows is then found with
        // its class name as the tag.
        activity.onMenuItemSelected(activity.getString(R.string.reposts));
        TestSupport.waitForIdle();
        return activity.getSupportFragmentManager().findFragmentByTag(RepostListFragment.class.getName()).getView();
    }

    /**
     * A null item leaves the extra out, which the last test uses to check that the screen
     * finishes.
     */
    private RepostDetailActivity open(DownloadItem item) {
        Intent intent = new Intent(app(), RepostDetailActivity.class);
        if (item != null)
            intent.putExtra("instaModel", item);
        return Robolectric.buildActivity(RepostDetailActivity.class, intent).setup().get();
    }

    private String text(RepostDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsEverySavedPostAndATapOpensItsRepostScreen() throws Exception {
        DownloadItem picture = TestSupport.saveItem("image", "p.jpg", new byte[]{1});
        DownloadItem video = TestSupport.saveItem("video", "v.mp4", new byte[]{2});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openReposts(activity).findViewById(R.id.rvpostlist);
        // Both saved items are laid out as rows, newest first, so row 0 is the video, which was
        // saved last.
        assertEquals(2, list.getChildCount());
        assertEquals(video.getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.tvpostcredit)).getText().toString());

        // Row 1 is the picture. Its intent is built into a real detail screen, which must show the
        // item's title, caption and tags and hide the video icon.
        list.getChildAt(1).performClick();
        Intent repost = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepostDetailActivity.class.getName(), repost.getComponent().getClassName());
        RepostDetailActivity screen = Robolectric.buildActivity(RepostDetailActivity.class, repost).setup().get();
        assertEquals(picture.getTitle(), text(screen, R.id.tvcredit_text));
        assertEquals(picture.getDescriptions(), text(screen, R.id.tvtext_text));
        assertEquals(picture.getTags(), text(screen, R.id.tvtags_text));
        assertEquals(View.GONE, screen.findViewById(R.id.ivvideoicon).getVisibility());
    }

    @Test
    public void withNothingSavedTheEmptyStateShows() throws Exception {
        View reposts = openReposts(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(View.GONE, reposts.findViewById(R.id.rvpostlist).getVisibility());
        assertEquals(View.VISIBLE, reposts.findViewById(R.id.rlnopostdownloades).getVisibility());
    }

    @Test
    public void shareButtonsSendTheFileToInstagramWithTheChosenTextOnTheClipboard() throws Exception {
        // A video item shows the video icon overlay.
        DownloadItem video = TestSupport.saveItem("video", "share.mp4", new byte[]{1});
        RepostDetailActivity screen = open(video);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivvideoicon).getVisibility());

        // Each share button copies its text to the clipboard, shows a toast and starts a send
        // intent aimed at one package, carrying the file's content URI and the video type.
        screen.findViewById(R.id.btnimagetags).performClick();
        assertEquals(video.getTags(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.tags_have_been_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("video/*", send.getType());
        assertEquals("content://com.melmemex.videodownloader.fileprovider/instasave/share.mp4",
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString());

        screen.findViewById(R.id.btnimagetext).performClick();
        assertEquals(video.getDescriptions(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.findViewById(R.id.btnimagetexttags).performClick();
        // Text and tags are joined with a newline, with the text first.
        assertEquals(video.getDescriptions() + "\n" + video.getTags(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The clipboard is filled with other text first, to show that the image-only button leaves
        // it untouched while still sending the file.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "mine"));
        screen.findViewById(R.id.btnimageonly).performClick();
        assertEquals("mine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.instagram.android", shadowOf(screen).getNextStartedActivity().getPackage());
    }

    @Test
    public void deleteAfterYesRemovesRowAndFileAndMarksTheDelete() throws Exception {
        DownloadItem picture = TestSupport.saveItem("image", "del.jpg", new byte[]{1});
        RepostDetailActivity screen = open(picture);
        screen.findViewById(R.id.ivdelete).performClick();
        // Yes removes the row and the file, sets the isDeleted preference that the player reads,
        // and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_tvYes).performClick();
        assertTrue(AppInsta.getInstance().getDatabase().getDownloads().isEmpty());
        assertFalse(new File(picture.getFilePath()).exists());
        assertTrue(AppInsta.getInstance().getPreferences().get("isDeleted", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPostWhoseFileIsGoneIsQueuedAgainAndAMissingItemClosesTheScreen() throws Exception {
        DownloadItem picture = TestSupport.saveItem("image", "lost.jpg", new byte[]{1});
        // Deleting the file before opening makes the screen move the item back to the pending
        // list, so downloads is empty and the first pending entry has the same id.
        new File(picture.getFilePath()).delete();
        open(picture);
        assertEquals(picture.getId(), AppInsta.getInstance().getDatabase().getPending().get(0).getId());
        assertTrue(AppInsta.getInstance().getDatabase().getDownloads().isEmpty());

        assertTrue(open(null).isFinishing());
    }
}
