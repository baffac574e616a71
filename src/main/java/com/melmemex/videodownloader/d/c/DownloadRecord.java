/*
 * Holds one download entry as plain mutable fields with getters and setters: an int id, the url,
 * the file path, downloaded and total counters, and a separate size. Nothing here checks or
 * relates the values. DownloadRepository passes these records to DownloadStore and returns them
 * from it.
 */
package com.melmemex.videodownloader.d.c;

public class DownloadRecord
{
    private int id;
    private String url;
    private String filePath;
    private long downloaded;
    private long total;
    private long size;

    /**
     * Leaves every field at its default for filling through setters: id, downloaded, total and
     * size are 0, and url and filePath are null.
     */
    public DownloadRecord()
    {

    }

    /**
     * Sets size but not downloaded or total, which both stay 0 until setDownloaded and setTotal
     * are called.
     */
    public DownloadRecord(int id, String url, String filePath, long size)
    {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.size = size;
    }

    /**
     * size is a separate field, independent of total.
     */
    public DownloadRecord(int id, String url, String filePath, long downloaded, long total, long size)
    {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.downloaded = downloaded;
        this.total = total;
        this.size = size;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setDownloaded(long downloaded)
    {
        this.downloaded = downloaded;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public void setTotal(long total)
    {
        this.total = total;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public long getDownloaded()
    {
        return downloaded;
    }

    public long getTotal()
    {
        return total;
    }

    public long getSize()
    {
        return size;
    }
}
