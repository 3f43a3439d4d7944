/*
 * Creates and upgrades the SQLite database "dt.db", which holds a message table and an area table.
 * The area table is filled from a bundled asset script. When the database is first created both
 * tables are made and the area script runs. Any version increase drops and rebuilds both tables,
 * so stored messages are lost each time DATABASE_VERSION rises.
 */
package com.dalrera.dt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalrera.dt.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DbHelper extends SQLiteOpenHelper {
	
	/** 数据库版本*/
	private static final int DATABASE_VERSION = 20;
	
	/** 数据库名称*/
	private static final String DATABASE_NAME = "dt.db";
	
	/** 消息信息表*/
	private static final String CRE_TAB_MSG_INFO = "create table if not exists msg_info "
			+ "(_id integer PRIMARY KEY autoincrement,"
			+ "resultContent varchar,"//消息内容
			+ "userid varchar,"
			+ "type varchar,"
			+ "read varchar,"//是否已读
			+ "remark varchar,"
			+ "receive_date varchar)";

	/** 生成省市等区域表 */
	private static final String CRE_TAB_BASE_AREA_CACHE = "create table if not exists base_area_tab (CODE varchar,"
			+ "PARENT_CODE varchar,"
			+ "TEXT varchar,"
			+ "PIN_YIN varchar,"
			+ "REMARK varchar,"
			+ "SIMPLE_TEXT varchar,"
			+ "PROVINCE varchar,"
			+ "SIMPLE_CITY varchar,"
			+ "LEVEL integer,"
			+ "IS_DIRECTLY_UNDER varchar,"
			+ "FULL_TEXT varchar,"
			+ "CITY_TEXT varchar,"
			+ "LON varchar," + "LAT varchar)";
	/**
	 * Kept so executeAssetsSQL can open the asset script.
	 */
	private Context mContext;
	/**
	 * 初始化SQL文件路径
	 */
    private final static String DB_PATH = "sqlfile";
    /**
     * The script is read from assets/sqlfile/base_area_tab.sql.
     */
    private final static String DB_FILE = "base_area_tab.sql";
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CRE_TAB_BASE_AREA_CACHE);//区域表
		db.execSQL(CRE_TAB_MSG_INFO);//初始化消息表
		//创建省市等数据表
		executeAssetsSQL(db, DB_FILE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, e.g. moving from
        // 19 to 20.
        if(oldVersion < newVersion){
            // The drop must come first because the create statements use "if not exists" and would
            // otherwise keep the old table layout.
            db.execSQL("drop table if exists msg_info");
            db.execSQL("drop table if exists base_area_tab");
            db.execSQL(CRE_TAB_MSG_INFO);//初始化消息表
            db.execSQL(CRE_TAB_BASE_AREA_CACHE);//区域表
            executeAssetsSQL(db, DB_FILE);//省市等数据初始表

        }
	}

	private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(mContext
					.getAssets().open(DB_PATH + "/" + schemaName)));
			String line;
			// The script must hold whole statements on single lines, since one split into several
			// lines becomes separate pieces. A semicolon inside a quoted value also splits a
			// statement.
			while ((line = in.readLine()) != null) {
				line.trim();
				// split discards trailing empty strings, so "A;B;" gives the two pieces A and B.
				String[] lines = line.split(";");
				for (int i = 0; i < lines.length; i++) {
					line = lines[i];
					if (!Utils.isNull(line)) {
						db.execSQL(line);
					}
				}
			}
		} catch (Exception e) {
			// Failures are logged and swallowed. Statements already run remain, the rest of the
			// script is skipped, and creation still completes.
			Log.e("info", e.toString());
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("info", e.toString());
				}
			}
		}
	}

}
