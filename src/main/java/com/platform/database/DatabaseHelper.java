/*
 * Creates and opens the SQLite file platform.db at version 1 and builds NewsTable when the file is
 * first created. onUpgrade has an empty body, so raising the version alone leaves an existing
 * table unchanged.
 */
package com.platform.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "platform.db";
    public static final String newsTable = "NewsTable";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLite fills in _id on insert. The seven other columns are text and match the keys that
        // FunctionDao writes.
        String sql_news = "create table " + newsTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "record text," +
                "title text," +
                "time text," +
                "content text," +
                "order_id text," +
                "status text," +
                "type text" + ")";
        sqLiteDatabase.execSQL(sql_news);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
