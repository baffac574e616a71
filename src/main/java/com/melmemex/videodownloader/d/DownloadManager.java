/*
 * download registers a fresh DownloadInfo under the URL and queues a DownloadTask. The task picks
 * a start offset from any saved record, streams the response into the file and keeps the info
 * current, calling the callback at each status change. pauseAll raises the flag that the task's
 * copy loop checks. The repository keeps the byte count when a fetch stops, so the next one
 * resumes from it. The map is only touched under the manager's lock.
 */
package com.melmemex.videodownloader.d;

import android.content.Context;

import com.melmemex.videodownloader.d.c.DownloadRecord;
import com.melmemex.videodownloader.d.c.DownloadRepository;
import com.melmemex.videodownloader.d.d.DownloadLog;
import com.melmemex.videodownloader.d.d.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches each URL into its file on a background thread. A stopped download keeps a record of the
 * bytes saved and resumes from there with a Range request; the record goes once it completes.
 */
public class DownloadManager
{
    public interface Callback
    {
        /**
         * Called on the download's thread at each status change.
         */
        void onStatusChanged(DownloadInfo info);
    }

    private static DownloadManager instance;
    /**
     * Holds the latest info per URL. Finished downloads stay here, so getDownloadInfo still
     * reports their last status.
     */
    private final Map<String, DownloadInfo> infos = new HashMap<>();
    /**
     * At most three fetches run at once; later ones wait in the queue with status CONNECTING.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized DownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized DownloadInfo getDownloadInfo(String url)
    {
        return infos.get(url);
    }

    /**
     * Does nothing while the same URL is already being fetched.
     */
    public synchronized void download(Context context, String url, File file, Callback callback)
    {
        DownloadInfo info = infos.get(url);
        // CONNECTING counts as running, so a URL still waiting for a thread is not queued twice. A
        // paused, failed or complete download starts over with a new info.
        if (info != null && info.isRunning())
            return;
        info = new DownloadInfo();
        info.setStatus(DownloadInfo.STATUS_CONNECTING);
        infos.put(url, info);
        executor.execute(new DownloadTask(DownloadRepository.getInstance(context.getApplicationContext()),
                url, file, info, callback));
    }

    public synchronized void pauseAll()
    {
        for (DownloadInfo info : infos.values())
        {
            if (info.isRunning())
                info.pause();
        }
    }

    private static class DownloadTask implements Runnable
    {
        private final DownloadRepository repository;
        private final String url;
        private final File file;
        private final DownloadInfo info;
        private final Callback callback;

        DownloadTask(DownloadRepository repository, String url, File file, DownloadInfo info, Callback callback)
        {
            this.repository = repository;
            this.url = url;
            this.file = file;
            this.info = info;
            this.callback = callback;
        }

        @Override
        public void run()
        {
            callback.onStatusChanged(info);
            HttpURLConnection connection = null;
            InputStream input = null;
            RandomAccessFile output = null;
            try
            {
                file.getParentFile().mkdirs();
                long start = 0;
                List<DownloadRecord> records = repository.findByUrl(url);
                // The saved count is trusted only up to the file's length; for example, a record
                // of 5000 with 4096 bytes on disk gives 4096. With no file, start stays 0.
                if (!records.isEmpty() && file.exists())
                    start = Math.min(records.get(0).getDownloaded(), file.length());

                connection = (HttpURLConnection) new URL(url).openConnection();
                if (start > 0)
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                int code = connection.getResponseCode();
                // A server that ignores Range answers 200 with the whole body, so writing restarts
                // at 0. Any code other than 200 or 206 fails the download.
                if (code == HttpURLConnection.HTTP_OK)
                    start = 0;
                else if (code != HttpURLConnection.HTTP_PARTIAL)
                    throw new IOException("HTTP " + code + " for " + url);
                // getContentLength counts only this response's bytes, so the start offset is added
                // to get the file's full size.
                long total = start + connection.getContentLength();
                // A new record is saved only on a first fetch, when start is 0, with the total in
                // both total and size.
                if (records.isEmpty())
                    repository.save(new DownloadRecord(0, url, file.getPath(), start, total, total));

                output = new RandomAccessFile(file, "rw");
                // Cutting the file at start drops any bytes beyond it, so the new bytes follow on
                // directly.
                output.setLength(start);
                output.seek(start);
                info.setFinished(start);
                info.setStatus(DownloadInfo.STATUS_DOWNLOADING);
                callback.onStatusChanged(info);
                DownloadLog.logDownload("downloading " + url + " from " + start);

                input = connection.getInputStream();
                byte[] buffer = new byte[8192];
                int read;
                // The flag is checked before each read, so a pause stops the loop after the buffer
                // being written.
                while (!info.isPaused() && (read = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, read);
                    info.setFinished(info.getFinished() + read);
                }
                if (info.isPaused())
                {
                    // Keeps the count so that the next download of this URL sends a Range from it.
                    repository.updateProgress(url, 0, info.getFinished());
                    info.setStatus(DownloadInfo.STATUS_PAUSED);
                }
                else
                {
                    repository.remove(url);
                    info.setStatus(DownloadInfo.STATUS_COMPLETE);
                }
            }
            catch (Exception e)
            {
                DownloadLog.logDownload(e.toString());
                // A failure after some bytes still keeps the count, so a retry resumes. A failure
                // before any byte leaves the record as it was.
                if (info.getFinished() > 0)
                    repository.updateProgress(url, 0, info.getFinished());
                info.setStatus(DownloadInfo.STATUS_FAILED);
            }
            finally
            {
                try
                {
                    IoUtils.closeStream(input);
                    IoUtils.closeStream(output);
                }
                catch (IOException e)
                {
                    DownloadLog.logDownload(e.toString());
                }
                if (connection != null)
                    connection.disconnect();
            }
            // Sent after the streams are closed and the connection dropped, so the receiver finds
            // the file fully written on disk.
            callback.onStatusChanged(info);
        }
    }
}
