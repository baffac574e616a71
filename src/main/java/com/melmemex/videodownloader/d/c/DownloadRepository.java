/*
 * Shares one DownloadStore across the process through a lazily created singleton. Each call is
 * forwarded to the store with the same arguments, and the repository adds no checks or caching of
 * its own.
 */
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
     * The store is built from the context given on the first call. Later calls return that same
     * instance and ignore their argument.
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
     * Writes are synchronized on the repository. exists and findByUrl read without taking that
     * lock.
     */
    public synchronized void save(DownloadRecord item)
    {
        store.insert(item);
    }

    public synchronized void remove(String url)
    {
        store.delete(url);
    }

    /**
     * Progress is addressed by url and id together, as in exists, while remove passes only the
     * url.
     */
    public synchronized void updateProgress(String url, int id, long downloaded)
    {
        store.update(url, id, downloaded);
    }

    public boolean exists(String url, int id)
    {
        return store.exists(url, id);
    }

    public List<DownloadRecord> findByUrl(String url)
    {
        return store.query(url);
    }
}
