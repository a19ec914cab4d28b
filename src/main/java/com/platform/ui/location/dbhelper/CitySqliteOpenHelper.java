/*
 * Opens city.db at schema version 1 and creates the recentcity table on first use.
 */
package com.platform.ui.location.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*最近访问城市的数据库*/
public class CitySqliteOpenHelper extends SQLiteOpenHelper {

    public CitySqliteOpenHelper(Context context) {
        super(context, "city.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS recentcity (id integer primary key autoincrement, name varchar(40), date INTEGER)");
    }

    /**
     * Empty, so raising the version runs nothing and leaves the existing table as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
