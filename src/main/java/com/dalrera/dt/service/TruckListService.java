/*
 * Caches a user's order rows in the SQLite table truck_list_cache through the shared
 * DatabaseHelper instance. insert copies OrderInfo getters into columns, and deletion and lookup
 * filter on the userid column.
 */
package com.dalrera.dt.service;

import android.content.ContentValues;
import android.content.Context;

import com.dalrera.dt.db.DatabaseHelper;
import com.dalrera.dt.pojo.OrderInfo;

import java.util.List;
import java.util.Map;

public class TruckListService {

	private DatabaseHelper database;

	public TruckListService(Context ctx) {
		this.database = DatabaseHelper.getInstance(ctx);
	}

	public void insert(OrderInfo orederInfo) {
		ContentValues val = new ContentValues();
		val.put("userid", orederInfo.getUserId());
		val.put("receive_code", orederInfo.getReceiveCode());
		val.put("simple", orederInfo.getSimple());
		val.put("orderNo", orederInfo.getOrderNo());
		val.put("cargoName", orederInfo.getCargoName());
		val.put("publisherTel", orederInfo.getPublisherTel());
		val.put("consignorTel", orederInfo.getConsignorTel());
		val.put("consigneeTel", orederInfo.getConsigneeTel());
		val.put("STATUS", orederInfo.getStatus());
		val.put("replyDate", orederInfo.getReplyDate());
		this.database.insert("truck_list_cache", val);
	}

	public void deleteByUserId(String userid) {
		this.database.delete("truck_list_cache", "userid=?",
				new String[] { userid });
	}

	public List<Map<String, String>> queryByUserId(String userid) {
		// The table name is formatted into the SQL while userid is bound through ?, so its value
		// never becomes part of the SQL text. Each row is returned as a column-to-string map.
		String sql = String.format("select * from %1$s a where userid=? ",
				new Object[] { "truck_list_cache" });
		return this.database.query(sql, new String[] { userid });
	}

}
