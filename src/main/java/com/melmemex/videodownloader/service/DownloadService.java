/*
 * Screens call download or pauseAll, which start the service with an intent. onStartCommand passes
 * the item's URL and file path to DownloadManager, or the pause request to its pauseAll. The
 * callback runs on the download thread: it copies each status into the item and hands completed
 * items to the database's updateFilePath. It also returns the caller's position in every
 * broadcast, so a list can update that row.
 */
package com.melmemex.videodownloader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.d.DownloadInfo;
import com.melmemex.videodownloader.d.DownloadManager;
import com.melmemex.videodownloader.d.d.DownloadLog;
import com.melmemex.videodownloader.model.DownloadItem;

import java.io.File;

/**
 * Runs the downloads through DownloadManager and tells each change to the screens by a local
 * broadcast carrying the position and the item with its status. A completed item is marked
 * downloaded in the database.
 */
public class DownloadService extends Service {

    /**
     * Receivers registered with LocalBroadcastManager for this action get every status change of
     * every download.
     */
    public static final String ACTION_DOWNLOAD_BROAD_CAST = "com.melmemex.multithreaddownload.demo:action_download_broad_cast";
    private static final String ACTION_DOWNLOAD = "action_download";
    private static final String ACTION_PAUSE_ALL = "action_pause_all";

    /**
     * tag only appears in the log; position is not used here and comes back unchanged in each
     * broadcast.
     */
    public static void download(Context context, int position, String tag, DownloadItem item) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra("extra_position", position);
        intent.putExtra("extra_tag", tag);
        intent.putExtra("extra_app_info", item);
        context.startService(intent);
    }

    public static void pauseAll(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_PAUSE_ALL);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_DOWNLOAD.equals(intent.getAction())) {
                DownloadItem item = intent.getParcelableExtra("extra_app_info");
                DownloadLog.logDownload("start " + intent.getStringExtra("extra_tag"));
                // A missing position arrives as -1.
                download(intent.getIntExtra("extra_position", -1), item);
            } else if (ACTION_PAUSE_ALL.equals(intent.getAction())) {
                DownloadManager.getInstance().pauseAll();
            }
        }
        // The system does not restart the service or redeliver these intents after killing it.
        return START_NOT_STICKY;
    }

    private void download(final int position, final DownloadItem item) {
        DownloadManager.getInstance().download(this, item.getDownloadUrl(), new File(item.getFilePath()),
                new DownloadManager.Callback() {
                    @Override
                    public void onStatusChanged(DownloadInfo info) {
                        // The same item object is changed on each call and parcelled into each
                        // broadcast, so receivers get a copy taken at that moment.
                        item.setStatus(info.getStatus());
                        if (info.getStatus() == DownloadInfo.STATUS_COMPLETE) {
                            AppInsta.getInstance().getDatabase().updateFilePath(item);
                        }
                        Intent intent = new Intent(ACTION_DOWNLOAD_BROAD_CAST);
                        intent.putExtra("extra_position", position);
                        intent.putExtra("extra_app_info", item);
                        LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
