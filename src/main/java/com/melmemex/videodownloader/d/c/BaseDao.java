/*
 * Gives subclasses SQLite handles through one DownloadDbHelper per instance, built from the
 * constructor's context. Both getters delegate to SQLiteOpenHelper, which opens or creates the
 * database when first asked.
 */
package com.melmemex.videodownloader.d.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao<T>
{
    private DownloadDbHelper dbHelper;

    public BaseDao(Context context)
    {
        dbHelper = new DownloadDbHelper(context);
    }

    protected SQLiteDatabase getWritableDb()
    {
        return dbHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDb()
    {
        return dbHelper.getReadableDatabase();
    }
}
