/*
 * Keeps three SQLite tables through the shared DatabaseHelper: goods_info_cache holds goods
 * details keyed by gid, goods_collect holds userid–gid pairs marking a user's collected goods, and
 * set_info holds entries keyed by cid and times. A collection stores ids only, so collected-goods
 * queries join back to goods_info_cache for the details.
 */
package com.dalrera.dt.service;

import android.content.ContentValues;
import android.content.Context;

import com.dalrera.dt.db.DatabaseHelper;
import com.dalrera.dt.pojo.GoodsInfo;

import java.util.List;
import java.util.Map;

public class GoodsService {

	private DatabaseHelper database;

	public GoodsService(Context ctx) {
		this.database = DatabaseHelper.getInstance(ctx);
	}

	public void insert(GoodsInfo info) {
		ContentValues val = new ContentValues();
		val.put("gid", info.getGid());
		val.put("gName", info.getGoodsName());
		val.put("gType", info.getGoodsType());
		val.put("gSize", info.getGoodsSize());
		val.put("gFrom", info.getFrom());
		val.put("gTo", info.getTo());
		val.put("releaseDate", info.getReleaseDate());
		val.put("publisher", info.getPublisher());
		val.put("publishDept", info.getPublishDept());
		val.put("tel", info.getTel());
		val.put("addr", info.getAddr());
		val.put("remark", info.getRemark());
		val.put("update_date", info.getUpdateDate());
		val.put("receive_code", info.getReceiveCode());
		val.put("simple", info.getSimple());
		this.database.insert("goods_info_cache", val);
	}

	public void deleteByGid(String gid) {
		this.database.delete("goods_info_cache", "gid=?", new String[] { gid });
	}

	/**
	 * Returns only the first matching row, or null when none matches.
	 */
	public GoodsInfo queryByGid(String gid) {
		List<Map<String, String>> list = this.database.query(
				"select * from goods_info_cache where gid=?",
				new String[] { gid });
		if ((list == null) || (list.isEmpty()))
			return null;
		return new GoodsInfo(list.get(0));
	}

	public void addCollect(String userid, String gid) {
		ContentValues val = new ContentValues();
		val.put("userid", userid);
		val.put("gid", gid);
		this.database.insert("goods_collect", val);
	}

	/**
	 * Input keys are renamed on the way in: time→times, from→setf, to→setto, codefrom→codef. A
	 * missing key stores a null column value.
	 */
	public void insertSet(Map<String, String> gs) {
		ContentValues val = new ContentValues();
		val.put("times", gs.get("time"));
		val.put("cid", gs.get("cid"));
		val.put("setf", gs.get("from"));
		val.put("setto", gs.get("to"));
		val.put("codef", gs.get("codefrom"));
		val.put("codeto", gs.get("codeto"));
		val.put("daystop", gs.get("daystop"));
		val.put("day", gs.get("day"));
		val.put("remark", gs.get("remark"));
		this.database.insert("set_info", val);
	}

	/**
	 * Rows come back newest first, ordered by the times column as stored.
	 */
	public List<Map<String, String>> querySets(String cid) {
		String sql = String.format(
				"select * from %1$s a where cid=? order by times desc",
				new Object[] { "set_info" });
		return this.database.query(sql, new String[] { cid });
	}

	/**
	 * The pair cid and times identifies a single entry, matching the columns that querySets
	 * filters and orders by.
	 */
	public void deleteSet(String cid, String times) {
		this.database.delete("set_info", "cid=? and times=?", new String[] { cid,
				times });
	}

	public void removeCollect(String userid, String gid) {
		this.database.delete("goods_collect", "userid=? and gid=?", new String[] {
				userid, gid });
	}

	/**
	 * count(1) is aliased NUM and returned as text. Any value other than "0" counts as collected,
	 * so two duplicate rows (count 2) still give true.
	 */
	public boolean isCollected(String userid, String gid) {
		String sql = String.format(
				"select count(1) NUM from %1$s where userid=? and gid=?",
				new Object[] { "goods_collect" });
		List<Map<String, String>> list = this.database.query(sql, new String[] { userid, gid });
		if ((list == null) || (list.isEmpty()))
			return false;

		// A missing NUM key gives null, which is not "0", so the method would return true.
		return !"0".equals(list.get(0).get("NUM"));
	}

	/**
	 * Returns the full goods_info_cache rows for the user's collected gids. A collected gid with
	 * no cached detail row is left out.
	 */
	public List<Map<String, String>> queryCollectedGoods(String userid) {
		String sql = String
				.format("select * from %1$s a where gid in (select gid from %2$s where userid=?)",
						new Object[] { "goods_info_cache", "goods_collect" });
		return this.database.query(sql, new String[] { userid });
	}


	/**
	 * Removes every collection of the user (the cached goods details stay).
	 */
	public void clearAllCollect(String userid) {
		this.database.delete("goods_collect", "userid=?", new String[] { userid });
	}

	/**
	 * Removes the user's collections of goods released before today (by the cached detail's
	 * releaseDate, "yyyy-MM-dd..." text).
	 */
	public void deleteOverdueCollect(String userid) {
		// Today's date is taken from the device clock in the default time zone. Zero-padded
		// year-month-day text sorts the same way as the dates themselves, so comparing it with the
		// first 10 characters of releaseDate works as a date test. A row whose releaseDate is null
		// compares as NULL in SQL and is not deleted.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
		this.database.delete("goods_collect",
				"userid=? and gid in (select gid from goods_info_cache where substr(releaseDate,1,10)<?)",
				new String[] { userid, today });
	}
}
