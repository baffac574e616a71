/*
 * Robolectric tests of the queued-downloads screen. Each test writes media into a temporary folder
 * served by a local InstagramServer and inserts DownloadItem rows that point at it. It then opens
 * MainActivity and taps its download button to reach the DownloadListFragment. Results are checked
 * through the row's status text, the database lists and the saved bytes. Resumed downloads are
 * also checked through their DownloadManager status and DownloadRepository record.
 */
package com.melmemex.videodownloader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmemex.videodownloader.activity.MainActivity;
import com.melmemex.videodownloader.d.DownloadInfo;
import com.melmemex.videodownloader.d.DownloadManager;
import com.melmemex.videodownloader.d.c.DownloadRepository;
import com.melmemex.videodownloader.f.AppPaths;
import com.melmemex.videodownloader.h.DownloadDatabase;
import com.melmemex.videodownloader.model.DownloadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import instagram.InstagramServer;

import static com.melmemex.videodownloader.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    @Rule
    public TemporaryFolder posts = new TemporaryFolder();
    private InstagramServer server;
    private String media;
    private DownloadDatabase database;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = new InstagramServer(posts.getRoot());
        // The port that start returns goes into the address; files written under big/ in the
        // folder are fetched as media + name.
        media = "http://localhost:" + server.start(0) + "/media/big/";
        database = AppInsta.getInstance().getDatabase();
        posts.newFolder("big");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private byte[] serve(String name, int size) throws Exception {
        byte[] content = new byte[size];
        // Seeding with the size makes the bytes repeatable for a given size; the returned copy is
        // what the saved file must equal.
        new Random(size).nextBytes(content);
        Files.write(new File(posts.getRoot(), "big/" + name).toPath(), content);
        return content;
    }

    private DownloadItem queue(String type, String name) {
        DownloadItem item = new DownloadItem();
        item.setFileType(type);
        item.setTitle("@" + name);
        item.setImageUrl(media + name);
        item.setVideoUrl(type.equals("video") ? media + name : "");
        item.setFilePath(AppPaths.storageDir + "/" + name);
        // The row id returned by insertVideo becomes the item's id.
        item.setId(database.insertVideo(item) + "");
        return item;
    }

    private View openQueue() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.download).performClick();
        TestSupport.waitForIdle();
        // The fragment is found by a tag equal to DownloadListFragment's full class name.
        return activity.getSupportFragmentManager().findFragmentByTag("com.melmemex.videodownloader.e.DownloadListFragment").getView();
    }

    private boolean complete(DownloadItem item) {
        return DownloadManager.getInstance().getDownloadInfo(item.getDownloadUrl()).getStatus() == DownloadInfo.STATUS_COMPLETE;
    }

    private String rowStatus(View queue, int row) {
        RecyclerView list = queue.findViewById(R.id.recyclerView);
        // row indexes the RecyclerView's visible children, so row 0 is the first row on screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvdownloadstatus)).getText().toString();
    }

    @Test
    public void rowTapSavesTheFileAndMovesTheItemToTheMediaLists() throws Exception {
        byte[] content = serve("photo.jpg", 50000);
        DownloadItem item = queue("image", "photo.jpg");
        final View queue = openQueue();
        assertEquals("Pending", rowStatus(queue, 0));
        ((RecyclerView) queue.findViewById(R.id.recyclerView)).getChildAt(0).performClick();

        // Success means the item is listed with the images and its row reads Downloaded; the empty
        // pending list then shows it was moved, not copied.
        TestSupport.waitFor(() -> database.getImages().size() == 1 && rowStatus(queue, 0).equals("Downloaded"));
        assertArrayEquals(content, Files.readAllBytes(new File(item.getFilePath()).toPath()));
        assertTrue(database.getPending().isEmpty());
    }

    @Test
    public void downloadAllSavesEveryItemAndPauseAllLeavesAPartThatResumesWithARange() throws Exception {
        byte[] content = serve("clip.mp4", 600000);
        // A nonzero throttleMillis stays set while the pause must land partway through clip.mp4,
        // and it is cleared before the resume.
        server.throttleMillis = 5;
        byte[] small = serve("small.jpg", 20000);
        final DownloadItem other = queue("image", "small.jpg");
        final DownloadItem item = queue("video", "clip.mp4");
        final File file = new File(item.getFilePath());
        View queue = openQueue();
        TextView button = queue.findViewById(R.id.btndownloadall);
        button.performClick();
        assertEquals("Pause all", button.getText().toString());
        // The pause is pressed only once more than 100000 of the 600000 bytes are on disk.
        TestSupport.waitFor(() -> file.length() > 100000);
        button.performClick();
        assertEquals("Download all", button.getText().toString());
        final DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(item.getDownloadUrl());
        TestSupport.waitFor(() -> info.getStatus() == DownloadInfo.STATUS_PAUSED);
        long part = file.length();
        assertTrue(part < content.length);
        // The repository's downloaded count must equal the partial file's length, because the
        // resume continues from there.
        assertEquals(part, DownloadRepository.getInstance(app()).findByUrl(item.getDownloadUrl()).get(0).getDownloaded());

        // The served head changes: only a Range request for the rest keeps the saved head as it was.
        byte[] changed = content.clone();
        // If part were 150000, bytes 0..149999 on the server become 7; a full fetch would write
        // them into the file, but a Range from 150000 adds only the untouched tail, so the file
        // still equals content.
        java.util.Arrays.fill(changed, 0, (int) part, (byte) 7);
        Files.write(new File(posts.getRoot(), "big/clip.mp4").toPath(), changed);
        server.throttleMillis = 0;
        button.performClick();
        // Download all starts every listed row again, the one done already too.
        TestSupport.waitFor(() -> complete(item) && complete(other));
        assertEquals(2, database.getDownloads().size());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertArrayEquals(small, Files.readAllBytes(new File(other.getFilePath()).toPath()));
        // The clip's resume record is gone once the clip completes.
        assertTrue(DownloadRepository.getInstance(app()).findByUrl(item.getDownloadUrl()).isEmpty());
    }

    @Test
    public void anAddressThatAnswers404EndsFailedWithNothingMarkedDownloaded() throws Exception {
        queue("image", "gone.jpg");
        final View queue = openQueue();
        ((RecyclerView) queue.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // gone.jpg is never written, so the server answers 404; the item stays pending and nothing
        // reaches the downloads list.
        TestSupport.waitFor(() -> rowStatus(queue, 0).equals("Failed"));
        assertEquals(1, database.getPending().size());
        assertTrue(database.getDownloads().isEmpty());
    }

    @Test
    public void anEmptyQueueShowsTheEmptyView() throws Exception {
        View queue = openQueue();
        assertEquals(View.VISIBLE, queue.findViewById(R.id.tvnodownloadedpending).getVisibility());
        assertEquals(View.GONE, queue.findViewById(R.id.btndownloadall).getVisibility());
        assertFalse(((RecyclerView) queue.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
    }
}
