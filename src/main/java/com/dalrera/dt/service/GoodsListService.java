/*
 * Caches goods-list rows per user in the SQLite table goods_list_cache through the shared
 * DatabaseHelper instance. insert copies GoodsListInfo getters into the table's columns, and
 * deletion and lookup both filter on the userid column.
 */
package com.dalrera.dt.service;

import android.content.ContentValues;
import android.content.Context;

import com.dalrera.dt.db.DatabaseHelper;
import com.dalrera.dt.pojo.GoodsListInfo;

import java.util.List;
import java.util.Map;

public class GoodsListService {

	private DatabaseHelper database;

	public GoodsListService(Context ctx) {
		this.database = DatabaseHelper.getInstance(ctx);
	}

	public void insert(GoodsListInfo goodsListInfo) {
		ContentValues val = new ContentValues();
		val.put("userid", goodsListInfo.getUserId());
		val.put("gid", goodsListInfo.getGid());
		val.put("G_TYPE", goodsListInfo.getGoodsType());
		val.put("G_SIZE",goodsListInfo.getGoodsSize());
		val.put("G_SIZE_TYPE", goodsListInfo.getSizeType());
		val.put("GFROM", goodsListInfo.getFrom());
		val.put("GTO", goodsListInfo.getTo());
		val.put("C_LENGTH", goodsListInfo.getCarLength());
		val.put("C_TYPE", goodsListInfo.getCarType());
		val.put("tel", goodsListInfo.getTel());
		val.put("simple", goodsListInfo.getSimple());
		val.put("RELEASE_DATE", goodsListInfo.getReleaseDate());
		val.put("receive_code", goodsListInfo.getReceiveCode());
		this.database.insert("goods_list_cache", val);
	}

	public void deleteByUserId(String userid) {
		this.database.delete("goods_list_cache", "userid=?",
				new String[] { userid });
	}

	public List<Map<String, String>> queryByUserId(String userid) {
		// Only the table name is formatted into the SQL. userid is bound through the ?
		// placeholder, and each returned row is a map from column name to string value.
		String sql = String.format("select * from %1$s a where userid=? ",
				new Object[] { "goods_list_cache" });
		return this.database.query(sql, new String[] { userid });
	}

}
