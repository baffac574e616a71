/*
 * Opens the SQLite file download.db at schema version 1 and hands table creation and removal to
 * DownloadStore. onCreate builds the tables for a new file. onUpgrade calls dropTables before
 * createTables, and no step depends on oldVersion or newVersion.
 */
package com.melmemex.videodownloader.d.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper
{
    public DownloadDbHelper(Context context)
    {
        super(context, "download.db", null, 1);
    }

    void createTables(SQLiteDatabase db)
    {
        DownloadStore.createTable(db);
    }

    void dropTables(SQLiteDatabase db)
    {
        DownloadStore.dropTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        dropTables(db);
        createTables(db);
    }
}
