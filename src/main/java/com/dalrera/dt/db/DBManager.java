/*
 * Process-wide singleton over a DbHelper built from the application context, so an activity passed
 * to getInstance is not held. Writes go straight to the writable database, through insert/update
 * helpers or through raw SQL via execSQL. Queries turn each cursor row into a map from column name
 * to string value.
 */
package com.dalrera.dt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作，查询结果每行为 列名 -> 值 的 Map
 */
public class DBManager {
    private static DBManager instance;
    private final DbHelper dbHelper;

    private DBManager(Context context) {
        dbHelper = new DbHelper(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances; only the first
     * caller's context is used.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    public long add(String table, ContentValues values) {
        return dbHelper.getWritableDatabase().insert(table, null, values);
    }

    /**
     * Runs whatever SQL it is given, not only DELETE, and returns no row count.
     */
    public void delete(String sql, Object[] args) {
        dbHelper.getWritableDatabase().execSQL(sql, args);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return dbHelper.getWritableDatabase().update(table, values, where, args);
    }

    public void update(String sql, Object[] args) {
        dbHelper.getWritableDatabase().execSQL(sql, args);
    }

    public List<Map<String, String>> queryData(String sql) {
        return query(sql, null);
    }

    public List<Map<String, String>> query(String sql, String[] args) {
        List<Map<String, String>> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(row);
            }
        }
        return list;
    }

    /**
     * 第一行，没有数据时为 null
     */
    public Map<String, String> queryMap(String sql) {
        List<Map<String, String>> list = queryData(sql);
        // Returns the first row of the full result; for example, three matching rows give only the
        // first.
        return list.isEmpty() ? null : list.get(0);
    }
}
