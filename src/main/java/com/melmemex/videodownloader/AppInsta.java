/*
 * Builds the preferences helper, the download database and the tracker once in onCreate, and keeps
 * the application in a static field. Any code can then reach them through getInstance once the app
 * has started.
 */
package com.melmemex.videodownloader;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.android.gms.analytics.Tracker;
import com.melmemex.videodownloader.h.DownloadDatabase;
import com.melmemex.videodownloader.h.PreferencesHelper;

/**
 * The application: hands out the one preferences helper, download database and tracker.
 */
public class AppInsta extends Application {

    /**
     * Null until onCreate runs, which happens before any screen or service of the app is created.
     */
    private static AppInsta instance;
    private PreferencesHelper preferences;
    private DownloadDatabase database;
    private Tracker tracker;

    public static AppInsta getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new PreferencesHelper(this);
        database = new DownloadDatabase(this);
        tracker = new Tracker();
        // The notification builders name the package as their channel, which O and above require.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with these values does nothing, so running
            // this at every start is harmless.
            NotificationChannel channel = new NotificationChannel(getPackageName(),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public PreferencesHelper getPreferences() {
        return preferences;
    }

    public DownloadDatabase getDatabase() {
        return database;
    }

    public Tracker getTracker() {
        return tracker;
    }
}
