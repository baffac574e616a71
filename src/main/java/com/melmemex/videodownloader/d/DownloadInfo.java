/*
 * Holds one download's status, its count of bytes written and a pause flag in volatile fields. The
 * download thread writes them and other threads read them; only code in this package can change
 * them.
 */
package com.melmemex.videodownloader.d;

/**
 * The live state of one download, kept by DownloadManager under its URL. COMPLETE is 1, the stored
 * value of a downloaded item, so an item given this status is marked downloaded.
 */
public class DownloadInfo
{
    public static final int STATUS_NOT_DOWNLOAD = 0;
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_FAILED = 5;

    private volatile int status = STATUS_NOT_DOWNLOAD;
    private volatile long finished;
    /**
     * Set by pause and never cleared here; a new download of the same URL gets a fresh
     * DownloadInfo.
     */
    private volatile boolean paused;

    public int getStatus()
    {
        return status;
    }

    void setStatus(int status)
    {
        this.status = status;
    }

    long getFinished()
    {
        return finished;
    }

    void setFinished(long finished)
    {
        this.finished = finished;
    }

    boolean isPaused()
    {
        return paused;
    }

    void pause()
    {
        paused = true;
    }

    boolean isRunning()
    {
        return status == STATUS_CONNECTING || status == STATUS_DOWNLOADING;
    }
}
