/*
 * SQLite helper for one table, tbldownloadHistory, that records each download. An isdownloaded
 * value of 0 marks a pending row and 1 marks a finished one. Rows are added with insertVideo, and
 * updateFilePath later sets their file path and status. The list queries read rows back as
 * DownloadItem objects, filtered by status and fileType and ordered by highest id first, and all
 * of them map columns to fields the same way. Insert and delete close the database handle
 * afterwards, while the read methods and updateFilePath close only their cursor.
 */
package com.melmemex.videodownloader.h;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melmemex.videodownloader.model.DownloadItem;

import java.util.ArrayList;

public class DownloadDatabase  extends SQLiteOpenHelper
{

    public DownloadDatabase(Context context) {
        // Opens or creates a database named "InstaSave" at schema version 1; raising the version
        // runs onUpgrade, which deletes all saved rows.
        super(context, "InstaSave", null, 1);
    }


    /**
     * The item's id is not written, so SQLite assigns one. The return value is that new id, or -1
     * if the insert fails.
     */
    public long insertVideo(DownloadItem downloadItem)
    {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", downloadItem.getTitle());
        values.put("descriptions", downloadItem.getDescriptions());
        values.put("tags", downloadItem.getTags());
        values.put("imageUrl", downloadItem.getImageUrl());
        values.put("videoUrl", downloadItem.getVideoUrl());
        values.put("filePath", downloadItem.getFilePath());
        values.put("fileType",downloadItem.getFileType());
        values.put("dates",downloadItem.getDates());
        values.put("instaurl",downloadItem.getInstaUrl());
        values.put("isdownloaded",downloadItem.getStatus());
        long id = sqLiteDatabase.insert("tbldownloadHistory", null, values);
        sqLiteDatabase.close();
        return id;
    }


    /**
     * Returns finished video rows, with the highest id first. If there are no matching rows,
     * moveToFirst is false and the result is an empty list.
     */
    public ArrayList<DownloadItem> getVideos()
    {

        ArrayList<DownloadItem> arrayList = new ArrayList<DownloadItem>();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Every placeholder gets a constant, so the query is always SELECT  * FROM
        // tbldownloadHistory where fileType='video' and isdownloaded=1 order by id DESC.
        String query = String.format("SELECT  * FROM %s where %s='%s' and %s=1 order by %s DESC", "tbldownloadHistory", "fileType","video","isdownloaded", "id");
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DownloadItem df = new DownloadItem();
                // The id is read as text because the same string is later passed as the where
                // argument to updateFilePath and deleteVideo.
                df.setId(cursor.getString(cursor.getColumnIndex("id")));
                df.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                df.setDescriptions(cursor.getString(cursor.getColumnIndex("descriptions")));
                df.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                df.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                df.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
                df.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                df.setFileType(cursor.getString(cursor.getColumnIndex("fileType")));
                df.setDates(cursor.getString(cursor.getColumnIndex("dates")));
                df.setInstaUrl(cursor.getString(cursor.getColumnIndex("instaurl")));
                // The status is read as an int, 0 for pending and 1 for downloaded, matching the
                // filters used by the queries.
                df.setStatus(cursor.getInt(cursor.getColumnIndex("isdownloaded")));
                arrayList.add(df);

            } while (cursor.moveToNext());
        }
        // Only the cursor is closed here; the helper keeps the database handle open.
        cursor.close();

        return arrayList;
    }

    /**
     * Like getVideos, but with no fileType filter, so finished images and videos come back
     * together, highest id first.
     */
    public ArrayList<DownloadItem> getDownloads()
    {

        ArrayList<DownloadItem> arrayList = new ArrayList<DownloadItem>();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        String query = String.format("SELECT  * FROM %s where %s=1 order by %s DESC ", "tbldownloadHistory", "isdownloaded", "id");
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DownloadItem df = new DownloadItem();
                df.setId(cursor.getString(cursor.getColumnIndex("id")));
                df.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                df.setDescriptions(cursor.getString(cursor.getColumnIndex("descriptions")));
                df.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                df.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                df.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
                df.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                df.setFileType(cursor.getString(cursor.getColumnIndex("fileType")));
                df.setDates(cursor.getString(cursor.getColumnIndex("dates")));
                df.setInstaUrl(cursor.getString(cursor.getColumnIndex("instaurl")));
                df.setStatus(cursor.getInt(cursor.getColumnIndex("isdownloaded")));

                arrayList.add(df);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return arrayList;
    }

    /**
     * Updates only filePath and isdownloaded on the row whose id matches the item's id. It returns
     * the number of rows changed, which is 0 when no row has that id.
     */
    public int updateFilePath(DownloadItem downloadItem)
    {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("filePath", downloadItem.getFilePath());
        values.put("isdownloaded",downloadItem.getStatus());
        return sqLiteDatabase.update("tbldownloadHistory", values,"id = ?",new String[] { downloadItem.getId()});
    }

    /**
     * Same query and mapping as getVideos, except that it matches fileType 'image'.
     */
    public ArrayList<DownloadItem> getImages()
    {

        ArrayList<DownloadItem> arrayList = new ArrayList<DownloadItem>();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        String query = String.format("SELECT  * FROM %s where %s='%s' and %s=1 order by %s DESC", "tbldownloadHistory", "fileType","image","isdownloaded", "id");


        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DownloadItem df = new DownloadItem();
                df.setId(cursor.getString(cursor.getColumnIndex("id")));
                df.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                df.setDescriptions(cursor.getString(cursor.getColumnIndex("descriptions")));
                df.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                df.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                df.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
                df.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                df.setFileType(cursor.getString(cursor.getColumnIndex("fileType")));
                df.setDates(cursor.getString(cursor.getColumnIndex("dates")));
                df.setInstaUrl(cursor.getString(cursor.getColumnIndex("instaurl")));
                df.setStatus(cursor.getInt(cursor.getColumnIndex("isdownloaded")));
                arrayList.add(df);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Counts pending rows by selecting only the id column and taking the cursor's row count, which
     * saves building any DownloadItem objects.
     */
    public int countPending()
    {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        String query = String.format("SELECT  %s FROM %s where %s = 0 ", "id","tbldownloadHistory", "isdownloaded");
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        int size = cursor.getCount();

        cursor.close();
        return size;
    }

    /**
     * Deletes by id whatever the file type; the file on disk is not touched here, so callers such
     * as the fragment's deleteSelected remove it themselves.
     */
    public void deleteVideo(DownloadItem df)
    {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete("tbldownloadHistory", "id = ?",new String[] { df.getId()});
        sqLiteDatabase.close();
    }

    /**
     * Returns rows still marked 0, highest id first; these are the same rows that countPending
     * counts.
     */
    public ArrayList<DownloadItem> getPending()
    {

        ArrayList<DownloadItem> arrayList = new ArrayList<DownloadItem>();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        String query = String.format("SELECT  * FROM %s where %s=0 order by %s DESC ", "tbldownloadHistory", "isdownloaded", "id");
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DownloadItem df = new DownloadItem();
                df.setId(cursor.getString(cursor.getColumnIndex("id")));
                df.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                df.setDescriptions(cursor.getString(cursor.getColumnIndex("descriptions")));
                df.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                df.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                df.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
                df.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                df.setFileType(cursor.getString(cursor.getColumnIndex("fileType")));
                df.setDates(cursor.getString(cursor.getColumnIndex("dates")));
                df.setInstaUrl(cursor.getString(cursor.getColumnIndex("instaurl")));
                df.setStatus(cursor.getInt(cursor.getColumnIndex("isdownloaded")));

                arrayList.add(df);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return arrayList;
    }

    /**
     * Runs only when the database file is first created. Because id is declared INTEGER PRIMARY
     * KEY, it aliases the rowid and is filled in on insert.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE tbldownloadHistory(id INTEGER PRIMARY KEY,imageUrl TEXT,title TEXT," +
                "descriptions TEXT,tags TEXT,videoUrl TEXT,filePath TEXT,fileType TEXT,dates TEXT,instaurl TEXT,isdownloaded INTEGER)");
    }

    /**
     * Any version change drops the table and recreates it empty, so all download history and
     * pending rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbldownloadHistory");
        onCreate(sqLiteDatabase);

    }
}
