/*
 * Shared helpers used by every test: reset before each test, saveItem to create items, and waitFor
 * or waitForIdle after actions that hand work to the looper or to a service. Robolectric only
 * records the services the app starts, so runStartedServices picks them up and runs them. It keeps
 * one controller per service class in a static map that reset clears. waitFor alternates looper
 * steps with service runs until a condition holds.
 */
package com.melmemex.videodownloader;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.melmemex.videodownloader.f.AppPaths;
import com.melmemex.videodownloader.model.DownloadItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the system does around the app in the tests: it creates and starts the services the app
 * asks for, runs the main looper while background work ends, and serves Instagram from the
 * stand-in.
 */
public class TestSupport {

    /**
     * Holds one controller per service class, so repeated starts reach the same created instance,
     * as on a device; reset clears it.
     */
    private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh state for each test: the engine's singletons are dropped, as in a new process, and
     * the storage folder, fixed once per process, is this test's external storage and empty.
     */
    public static void reset() throws Exception {
        services.clear();
        File storage = new File(AppPaths.storageDir);
        // The external storage root is set to the folder's parent so that the app's storage folder
        // lies inside it.
        ShadowEnvironment.setExternalStorageDirectory(storage.getParentFile().toPath());
        File[] files = storage.listFiles();
        // Only entries directly in the folder are deleted; a subfolder that still has contents
        // stays, because File.delete fails on it.
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
        // Setting each class's static instance field to null drops that singleton; if either class
        // or field is renamed, Class.forName or getDeclaredField throws, and every test fails in
        // setUp.
        for (String name : new String[]{"com.melmemex.videodownloader.d.DownloadManager",
                "com.melmemex.videodownloader.d.c.DownloadRepository"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Creates (once) and starts each service the app has asked to start since the last call.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        // Each call returns and removes the next recorded service start, so the loop drains the
        // queue and runs each start exactly once.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<?> controller = services.get(type);
            if (controller == null) {
                // Only the first start of a class creates the service; later starts reuse its
                // controller.
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            // Every start is delivered with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    public static void waitForIdle() throws Exception {
        waitFor(() -> true);
    }

    /**
     * Runs the main looper and the started services until the condition holds (10 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10,000 ms of wall-clock time; each round advances the looper clock by 10
        // ms and then sleeps 10 ms of real time so that background threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The clock moves on too, for work that background loopers delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            runStartedServices();
            // The condition is checked only after a looper step and a service run, so even
            // waitForIdle always performs at least one round.
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /**
     * Stores a downloaded item whose file holds the given bytes, and returns it with its id.
     */
    public static DownloadItem saveItem(String type, String name, byte[] content) throws IOException {
        // Files go straight into the storage folder, so reusing a name within one test overwrites
        // the earlier file.
        File file = new File(AppPaths.storageDir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        DownloadItem item = new DownloadItem();
        item.setFileType(type);
        // Title, caption and tags are all built from the name; for example, v1.mp4 gives the title
        // @owner_v1.mp4, and the repost tests compare screen text against these getters.
        item.setTitle("@owner_" + name);
        item.setDescriptions("caption of " + name + " #one #two");
        item.setTags("#one, #two");
        item.setImageUrl("http://localhost:1/media/x/" + name);
        // Only videos get a video URL; pictures get an empty string.
        item.setVideoUrl(type.equals("video") ? "http://localhost:1/media/x/" + name : "");
        item.setFilePath(file.getPath());
        item.setStatus(1);
        // The id is the database insert's return value turned into a string, so it is only known
        // after the insert.
        item.setId(AppInsta.getInstance().getDatabase().insertVideo(item) + "");
        return item;
    }
}
