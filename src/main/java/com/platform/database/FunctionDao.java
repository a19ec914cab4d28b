/*
 * Stores and reads message records in NewsTable. addNews writes one EntityUMessage as a new row,
 * updateNews rewrites only the record column of the row with a given _id, and queryNews loads
 * every row back into a list. Each call gets its database from DatabaseHelper, which creates the
 * file and table on first use.
 */
package com.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.platform.entity.EntityUMessage;

import java.util.ArrayList;
import java.util.List;

public class FunctionDao {
    private DatabaseHelper dbOpenHelper;

    public FunctionDao(Context context) {
        this.dbOpenHelper = new DatabaseHelper(context);
    }

    /**
     * 增加消息
     */
    public void addNews(EntityUMessage uMessage) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", uMessage.getType());
        contentValues.put("record", uMessage.getRecord());
        contentValues.put("title", uMessage.getTitle());
        contentValues.put("time", uMessage.getTime());
        contentValues.put("content", uMessage.getContent());
        contentValues.put("order_id", uMessage.getOrderID());
        contentValues.put("status", uMessage.getStatus());

        // _id is left out, so SQLite assigns the next id. The row id, or the -1 that insert
        // returns on failure, is not passed back to the caller.
        db.insert(DatabaseHelper.newsTable, null, contentValues);
        contentValues.clear();
    }

    /**
     * 更新消息的record字段
     */
    public void updateNews(String record, String id) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("record", record);
        // The id is bound as a string. If no row has that _id, nothing changes and the caller gets
        // no signal.
        db.update(DatabaseHelper.newsTable, contentValues, "_id=?", new String[]{id});
        contentValues.clear();
    }

    /**
     * 查询消息
     */
    public List<EntityUMessage> queryNews() {
        List<EntityUMessage> uMessageList = new ArrayList<>();
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.newsTable;
        Cursor result = db.rawQuery(sql, null);

        // The cursor starts before the first row, so the loop visits each row once, and an empty
        // table yields an empty list.
        while (result.moveToNext()) {
            EntityUMessage uMessage = new EntityUMessage();
            uMessage.setId(result.getInt(result.getColumnIndex("_id")));
            uMessage.setRecord(result.getString(result.getColumnIndex("record")));
            uMessage.setTitle(result.getString(result.getColumnIndex("title")));
            uMessage.setTime(result.getString(result.getColumnIndex("time")));
            uMessage.setContent(result.getString(result.getColumnIndex("content")));
            uMessage.setOrderID(result.getString(result.getColumnIndex("order_id")));
            uMessage.setStatus(result.getString(result.getColumnIndex("status")));
            uMessage.setType(result.getString(result.getColumnIndex("type")));
            uMessageList.add(uMessage);
        }
        // The list holds plain objects copied out of the cursor, so the cursor can be closed
        // before returning.
        result.close();

        return uMessageList;
    }
}
