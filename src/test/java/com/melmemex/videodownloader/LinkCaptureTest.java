/*
 * Robolectric tests of link capture from the clipboard. setUp starts ClipBoardService and serves
 * the stub posts from a local InstagramServer, whose post links are base + name + "/". Copying
 * such a link must create database items with the post's author, caption, tags and file names.
 * With isautostart off they stay pending and a notification appears; otherwise they are downloaded
 * byte for byte. Other text and unknown posts store nothing.
 */
package com.melmemex.videodownloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melmemex.videodownloader.d.DownloadInfo;
import com.melmemex.videodownloader.d.DownloadManager;
import com.melmemex.videodownloader.f.AppPaths;
import com.melmemex.videodownloader.h.DownloadDatabase;
import com.melmemex.videodownloader.model.DownloadItem;
import com.melmemex.videodownloader.service.ClipBoardService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import instagram.InstagramServer;

import static com.melmemex.videodownloader.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkCaptureTest {

    /**
     * A relative path, resolved against the directory the tests run from.
     */
    private final File posts = new File("stubs/instagram/posts");
    private InstagramServer server;
    private String base;
    private DownloadDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = new InstagramServer(posts);
        base = "http://localhost:" + server.start(0) + "/instagram.com/p/";
        database = AppInsta.getInstance().getDatabase();
        app().startService(new Intent(app(), ClipBoardService.class));
        // The service is run before any test copies text, so it is in place for the first clip.
        TestSupport.runStartedServices();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void copy(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
    }

    private void waitForDownloaded(final DownloadItem item) throws Exception {
        // A null DownloadInfo counts as not done yet, since the download may not be registered
        // when polling starts.
        TestSupport.waitFor(() -> {
            DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(item.getDownloadUrl());
            return info != null && info.getStatus() == DownloadInfo.STATUS_COMPLETE;
        });
    }

    @Test
    public void pictureLinkWithAutoStartOffIsQueuedWithItsNotification() throws Exception {
        AppInsta.getInstance().getPreferences().put("isautostart", false);
        copy(base + "picture/");
        TestSupport.waitFor(() -> database.getPending().size() == 1);

        DownloadItem item = database.getPending().get(0);
        assertEquals("image", item.getFileType());
        assertEquals("@janedoe", item.getTitle());
        assertEquals("Golden hour at the pier #sunset #pier", item.getDescriptions());
        assertEquals("#sunset, #pier", item.getTags());
        assertEquals(base + "picture/", item.getInstaUrl());
        // The saved path comes from the post's media file name, sunset.jpg, inside
        // AppPaths.storageDir.
        assertEquals(AppPaths.storageDir + "/sunset.jpg", item.getFilePath());
        // Queued only: no file exists while auto start is off.
        assertFalse(new File(item.getFilePath()).exists());
        // The queue notification is posted under id 2.
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("1 link added to queue @janedoe", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void videoAndCarouselLinksWithAutoStartOnAreDownloaded() throws Exception {
        // isautostart is not set in this test, and downloads are expected to start on capture.
        copy(base + "video/");
        TestSupport.waitFor(() -> database.getVideos().size() == 1);
        DownloadItem video = database.getVideos().get(0);
        assertEquals("@samlee", video.getTitle());
        assertEquals("#skate, #weekend", video.getTags());
        waitForDownloaded(video);
        assertArrayEquals(Files.readAllBytes(new File(posts, "video/skate.mp4").toPath()), Files.readAllBytes(new File(video.getFilePath()).toPath()));

        copy(base + "carousel/");
        // Three downloads: the earlier video plus the two carousel items.
        TestSupport.waitFor(() -> database.getDownloads().size() == 3);
        // The carousel items come first in getDownloads, b_waves.mp4 ahead of a_beach.jpg, so
        // subList(0, 2) checks only them and the earlier video is third.
        List<DownloadItem> items = database.getDownloads();
        assertEquals("video", items.get(0).getFileType());
        assertEquals(AppPaths.storageDir + "/b_waves.mp4", items.get(0).getFilePath());
        assertEquals("image", items.get(1).getFileType());
        assertEquals(AppPaths.storageDir + "/a_beach.jpg", items.get(1).getFilePath());
        for (DownloadItem item : items.subList(0, 2)) {
            assertEquals("@ana.ruiz", item.getTitle());
            assertEquals("#beach, #waves", item.getTags());
            waitForDownloaded(item);
            assertArrayEquals(Files.readAllBytes(new File(posts, "carousel/" + new File(item.getFilePath()).getName()).toPath()),
                    Files.readAllBytes(new File(item.getFilePath()).toPath()));
        }
    }

    @Test
    public void otherTextIsIgnoredAndAnUnknownPostStoresNothingYetTheNextLinkIsTaken() throws Exception {
        // This text carries an address with /x/ in place of /p/, so it is not a post link and must
        // be ignored.
        copy("see instagram.com/explore " + base.replace("/p/", "/x/"));
        copy(base + "nosuchpost/");
        // For one second the main looper is idled every 20 ms, so any result of the two copies
        // would be posted and stored before the count is read.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, database.getPending().size() + database.getDownloads().size());

        AppInsta.getInstance().getPreferences().put("isautostart", false);
        // A later post link is still captured, so the earlier misses did not stop the service.
        copy(base + "picture/");
        TestSupport.waitFor(() -> database.getPending().size() == 1);
        assertTrue(database.getDownloads().isEmpty());
    }
}
