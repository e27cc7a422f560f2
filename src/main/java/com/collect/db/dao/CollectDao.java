/*
 * Stores collect records in one SQLite table, in database file collect.db at version 1, reached
 * through a single static helper shared by every CollectDao. insert and update write all record
 * fields except id, which the table assigns. delete removes one row by id, and query turns each
 * result row back into a CollectRecord.
 */
package com.collect.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.collect.db.CollectRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local collect table in SQLite. Values always travel as parameters.
 */
public class CollectDao {
    private static final String TABLE = "collect";
    /**
     * Shared by all instances and replaced only when a dao is built with a different application
     * context, so every dao works on the same open database.
     */
    private static DbHelper helper;
    private static Context helperContext;

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Version 1 with a null cursor factory, so onCreate runs once, when the file is first
            // created.
            super(context, "collect.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is AUTOINCREMENT, so ids of deleted rows are not handed out again.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " type INTEGER, channelId TEXT, userId TEXT, content TEXT, typeId TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public CollectDao(Context context) {
        // Daos are built on worker threads, one per collect action, so the check-and-create is
        // locked to stop two threads from each building a helper.
        synchronized (CollectDao.class) {
            // One open helper per application.
            if (helper == null || helperContext != context.getApplicationContext()) {
                helperContext = context.getApplicationContext();
                helper = new DbHelper(helperContext);
            }
        }
    }

    /**
     * @return the new row's id, or -1 on failure
     */
    public long insert(CollectRecord record) {
        // toValues leaves out id, so the record's own id field is ignored and the table assigns a
        // new one.
        return helper.getWritableDatabase().insert(TABLE, null, toValues(record));
    }

    public int delete(int id) {
        // The id is bound as a string argument; the result is the number of rows removed, 0 when
        // none has that id.
        return helper.getWritableDatabase().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    public int update(CollectRecord record, String whereClause, String[] whereArgs) {
        // Every field but id is written, nulls included. A null whereClause updates every row in
        // the table.
        return helper.getWritableDatabase().update(TABLE, toValues(record), whereClause, whereArgs);
    }

    public List<CollectRecord> query(String[] columns, String selection, String[] selectionArgs,
                                     String groupBy, String having, String orderBy, String limit) {
        List<CollectRecord> records = new ArrayList<>();
        // A null columns array returns all six columns, which the loop below needs because it
        // reads each one by name.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                CollectRecord record = new CollectRecord();
                record.id = cursor.getInt(cursor.getColumnIndex("id"));
                record.type = cursor.getInt(cursor.getColumnIndex("type"));
                record.channelId = cursor.getString(cursor.getColumnIndex("channelId"));
                record.userId = cursor.getString(cursor.getColumnIndex("userId"));
                record.content = cursor.getString(cursor.getColumnIndex("content"));
                record.typeId = cursor.getString(cursor.getColumnIndex("typeId"));
                records.add(record);
            }
        } finally {
            // In finally, so the cursor is closed even when reading a row throws.
            cursor.close();
        }
        return records;
    }

    private static ContentValues toValues(CollectRecord record) {
        ContentValues values = new ContentValues();
        values.put("type", record.type);
        values.put("channelId", record.channelId);
        values.put("userId", record.userId);
        values.put("content", record.content);
        values.put("typeId", record.typeId);
        return values;
    }
}
