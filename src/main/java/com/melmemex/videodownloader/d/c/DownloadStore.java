/*
 * Keeps one row per download record. Inserts, deletes, updates and queries go through BaseDao's
 * writable or readable database, while the static createTable and dropTable act on the database
 * passed in.
 */
package com.melmemex.videodownloader.d.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The download_record table of download.db: how far each URL's file has been saved.
 */
public class DownloadStore extends BaseDao<DownloadRecord>
{
    private static final String TABLE = "download_record";

    public DownloadStore(Context context)
    {
        super(context);
    }

    public static void createTable(SQLiteDatabase db)
    {
        // IF NOT EXISTS makes a repeat call harmless. _id is the row key, while id is stored as
        // given, so several rows may share a url and id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, "
                + "url TEXT, filePath TEXT, downloaded INTEGER, total INTEGER, size INTEGER)");
    }

    public static void dropTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    public void insert(DownloadRecord record)
    {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("url", record.getUrl());
        values.put("filePath", record.getFilePath());
        values.put("downloaded", record.getDownloaded());
        values.put("total", record.getTotal());
        values.put("size", record.getSize());
        getWritableDb().insert(TABLE, null, values);
    }

    public void delete(String url)
    {
        // Removes every row for the URL, whatever its id.
        getWritableDb().delete(TABLE, "url = ?", new String[]{url});
    }

    public void update(String url, int id, long downloaded)
    {
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded);
        // Changes only downloaded. If no row matches both url and id, nothing is written and no
        // row is added.
        getWritableDb().update(TABLE, values, "url = ? AND id = ?", new String[]{url, String.valueOf(id)});
    }

    public boolean exists(String url, int id)
    {
        Cursor cursor = getReadableDb().query(TABLE, new String[]{"_id"}, "url = ? AND id = ?",
                new String[]{url, String.valueOf(id)}, null, null, null);
        // moveToFirst is false on an empty result, so this tells whether any row matched.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    public List<DownloadRecord> query(String url)
    {
        List<DownloadRecord> records = new ArrayList<>();
        // No sort order is given, so several records for one URL come back in whatever order
        // SQLite returns.
        Cursor cursor = getReadableDb().query(TABLE, null, "url = ?", new String[]{url}, null, null, null);
        while (cursor.moveToNext())
        {
            // Columns are found by name, so the column order of the full-row result doesn't
            // matter.
            records.add(new DownloadRecord(cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getString(cursor.getColumnIndex("filePath")),
                    cursor.getLong(cursor.getColumnIndex("downloaded")),
                    cursor.getLong(cursor.getColumnIndex("total")),
                    cursor.getLong(cursor.getColumnIndex("size"))));
        }
        cursor.close();
        return records;
    }
}
