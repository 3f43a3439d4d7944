/*
 * Caches park-list rows per user in the SQLite table park_list_cache through the shared
 * DatabaseHelper instance. insert maps ParkInfo getters onto columns, and deletion and lookup
 * filter on userid.
 */
package com.dalrera.dt.service;

import android.content.ContentValues;
import android.content.Context;

import com.dalrera.dt.db.DatabaseHelper;
import com.dalrera.dt.pojo.ParkInfo;

import java.util.List;
import java.util.Map;

public class ParkListService {
	private DatabaseHelper database;

	public ParkListService(Context ctx) {
		this.database = DatabaseHelper.getInstance(ctx);
	}

	public void insert(ParkInfo parkinfo) {
		ContentValues val = new ContentValues();
		val.put("userid", parkinfo.getUserId());
		val.put("parkPic", parkinfo.getParkPic());
		val.put("PNAME", parkinfo.getParkName());
		val.put("DISTANCE", parkinfo.getParkDistance());
		val.put("PLOT", parkinfo.getParkLot());
		val.put("ROOMS", parkinfo.getRoomNum());
		val.put("ADDR", parkinfo.getAddress());
		val.put("ISFREE", parkinfo.getIsFree());
		this.database.insert("park_list_cache", val);
	}

	public void deleteByUserId(String userid) {
		this.database.delete("park_list_cache", "userid=?",
				new String[] { userid });
	}

	public List<Map<String, String>> queryByUserId(String userid) {
		// The table name is formatted into the SQL and userid is bound as a parameter. The result
		// is every column of each matching row, as a map from column name to string.
		String sql = String.format("select * from %1$s a where userid=? ",
				new Object[] { "park_list_cache" });
		return this.database.query(sql, new String[] { userid });
	}

}
