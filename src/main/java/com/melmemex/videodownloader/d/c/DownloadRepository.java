package com.melmemex.videodownloader.d.c;

import android.content.Context;

import java.util.List;

public class DownloadRepository
{
    private static DownloadRepository instance;
    private final DownloadStore store;

    private DownloadRepository(Context context)
    {
        store = new DownloadStore(context);
    }

    /**
     * Only the first call's Context is used. Later calls return the same instance whatever Context
     * they pass.
     */
    public static DownloadRepository getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DownloadRepository(context);
        }
        return instance;
    }

    /**
     * Writes are synchronized on the repository. exists and findByType read without taking that
     * lock.
     */
    public synchronized void save(DownloadRecord item)
    {
        store.insert(item);
    }

    public synchronized void remove(String uniqueKey)
    {
        store.delete(uniqueKey);
    }

    public synchronized void updateProgress(String uniqueKey, int currentSize, long totalSize)
    {
        store.update(uniqueKey, currentSize, totalSize);
    }

    public boolean exists(String downloadUrl, int currentSize)
    {
        return store.exists(downloadUrl, currentSize);
    }

    public List<DownloadRecord> findByType(String type)
    {
        return store.query(type);
    }
}
