/*
 * SQLiteOpenHelper for the local cache file. onCreate builds six tables whose columns are all
 * text, and insert, delete and query work on them through the writable or readable database.
 * getInstance keeps one helper and replaces it when called with a different application context.
 */
package com.dalrera.dt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 旧版的本地缓存库 "dt_cache.db"：货源详情、收藏、常用线路（GoodsService），货源列表（GoodsListService），
 * 园区列表（ParkListService），运单列表（TruckListService）。查询结果每行一个 Map，值都是字符串。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dt_cache.db";
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance;

	private final Context context;

	/** One helper per application (a new application, e.g. a new test run, gets a new one) */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			// Only the application context is stored, never the one passed in, so the static
			// instance does not keep an activity alive.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		// A null factory selects the default cursor factory; SQLiteOpenHelper compares DB_VERSION
		// with the file's version to decide whether to call onUpgrade.
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Runs only when the database file does not exist yet, so an installed app keeps its existing
	 * tables even if these statements change.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table goods_info_cache (gid text, gName text, gType text, gSize text, gFrom text, gTo text, releaseDate text,"
				+ " publisher text, publishDept text, tel text, addr text, remark text, update_date text, receive_code text, simple text)");
		db.execSQL("create table goods_collect (userid text, gid text)");
		db.execSQL("create table set_info (times text, cid text, setf text, setto text, codef text, codeto text, daystop text, day text, remark text)");
		db.execSQL("create table goods_list_cache (userid text, gid text, G_TYPE text, G_SIZE text, G_SIZE_TYPE text, GFROM text, GTO text,"
				+ " C_LENGTH text, C_TYPE text, tel text, simple text, RELEASE_DATE text, receive_code text)");
		db.execSQL("create table park_list_cache (userid text, parkPic text, PNAME text, DISTANCE text, PLOT text, ROOMS text, ADDR text, ISFREE text)");
		db.execSQL("create table truck_list_cache (userid text, receive_code text, simple text, orderNo text, cargoName text, publisherTel text,"
				+ " consignorTel text, consigneeTel text, STATUS text, replyDate text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int delete(String table, String where, String[] args) {
		// A null where clause deletes every row of the table; the return value is the number of
		// rows removed.
		return getWritableDatabase().delete(table, where, args);
	}

	public List<Map<String, String>> query(String sql, String[] args) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// rawQuery binds args to the ? placeholders in order; null args is allowed when the SQL
		// has no placeholders.
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// getString also reads numeric columns as text, which keeps every map value a
					// string.
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			// Closed in finally so that an exception while reading still releases the cursor.
			cursor.close();
		}
		return rows;
	}
}
