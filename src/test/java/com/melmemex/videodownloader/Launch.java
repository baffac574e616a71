/*
 * Runs the app's first start for a person to watch, not to assert. Splash is created and storage
 * is granted, and the activity Splash starts is built from that same intent. The services the app
 * asked for are then run. If -Dlink is set, that text goes on the clipboard and the database is
 * polled until its items stop downloading. Each item is then printed with its file size and state.
 */
package com.melmemex.videodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melmemex.videodownloader.activity.Splash;
import com.melmemex.videodownloader.d.DownloadInfo;
import com.melmemex.videodownloader.d.DownloadManager;
import com.melmemex.videodownloader.model.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.melmemex.videodownloader.TestSupport.app;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app in its host, as a user first opens it (mvn test -Dtest=Launch), then copies
 * the link given as -Dlink, if any. Prints what the app shows and what it saved.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The user grants storage at the prompt.
        shadowOf(app()).grantPermissions(storage);
        // Both results are 0, the value of PackageManager.PERMISSION_GRANTED, which matches the
        // grant made just above.
        splash.onRequestPermissionsResult(124, storage, new int[]{0, 0});
        // Lets a second of main-looper time pass, so whatever Splash posts runs before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        TestSupport.runStartedServices();
        System.out.println("Splash routed to " + next.getComponent().getShortClassName());

        String link = System.getProperty("link");
        if (link == null || link.isEmpty())
            return;
        System.out.println("Copying " + link);
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
        final List<DownloadItem> items = new ArrayList<>();
        try {
            // Each poll rebuilds the list from the pending and downloaded items. It keeps waiting
            // while any item is connecting or downloading, and treats items with no DownloadInfo
            // as settled. It ends only once at least one item exists.
            TestSupport.waitFor(() -> {
                items.clear();
                items.addAll(AppInsta.getInstance().getDatabase().getPending());
                items.addAll(AppInsta.getInstance().getDatabase().getDownloads());
                for (DownloadItem item : items) {
                    DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(item.getDownloadUrl());
                    if (info != null && (info.getStatus() == DownloadInfo.STATUS_CONNECTING || info.getStatus() == DownloadInfo.STATUS_DOWNLOADING))
                        return false;
                }
                return !items.isEmpty();
            });
        } catch (AssertionError timedOut) {
            System.out.println("Nothing saved from " + link);
        }
        for (DownloadItem item : items) {
            File file = new File(item.getFilePath());
            System.out.println(item.getFileType() + " " + item.getTitle() + " " + file + " " + file.length() + " bytes, "
                    + (item.getStatus() == 1 ? "downloaded" : "pending"));
        }
    }
}
