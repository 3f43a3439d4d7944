/*
 * Runs read-only queries on the base_area_tab region table through the shared DBManager and
 * returns rows as string maps: provinces at level 1, cities by code prefix at level 2, districts
 * by parent-code prefix at level 3, and single rows by code or by name. Each caller-supplied value
 * goes through escapeSql before it is placed inside a quoted SQL literal.
 */
package com.dalrera.dt.service;

import android.content.Context;

import com.dalrera.dt.db.DBManager;
import com.dalrera.dt.utils.MapUtils;

import java.util.List;
import java.util.Map;

/**
 * 地区数据库查询服务
 *
 *
 */

public class DbAreaService {
    private DBManager dbManager = null;

    public DbAreaService(Context context){
        dbManager = DBManager.getInstance(context);
    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside its literal, e.g. a'b becomes a''b;
        // null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 查询所有的省份
     * @return List
     */
	 public List<Map<String, String>> queryAllPro() {
		 String sql = "SELECT * FROM base_area_tab WHERE level=1";
		 return dbManager.queryData(sql);
	 }

     /**
      * 根据省份查询所有的城市
      * @param simpleProCode
      * @return
      */
	 public List<Map<String, String>> queryByProCode(String simpleProCode) {
		 String sql="select * from base_area_tab where code like '"+escapeSql(simpleProCode)+"%' and level=2 order by code";
		 return dbManager.queryData(sql);

	 }

     public List<Map<String, String>> queryByCityCode(String simpleCityCode){
         String sql="select * from base_area_tab where PARENT_CODE like '"+escapeSql(simpleCityCode)+"%' and level=3 order by code";
         return dbManager.queryData(sql);
     }

     public Map<String, String> queryAreaByCode(String code) {
         String sql = "SELECT * FROM base_area_tab WHERE CODE = '" + escapeSql(code) + "'";
         return dbManager.queryMap(sql);
     }

     public Map<String, String> queryAreaByAddr(String addr) {
         // The city suffix 市 is stripped before the exact TEXT match, so an input ending in 市
         // matches a row stored without it.
         String sql = "SELECT * FROM base_area_tab WHERE TEXT = '" + escapeSql(addr.replace("市","")) + "'";
         return dbManager.queryMap(sql);
     }

     public boolean isDirectlyUnder(String code){
         // Looks up the province row, built from the first two code digits plus 0000, e.g. 350102
         // becomes 350000; code needs at least two characters or substring throws.
         Map<String, String> map= dbManager.queryMap("select * from base_area_tab where code='"+escapeSql(code.substring(0,2))+"0000'");

         return "Y".equals(MapUtils.getString(map,"IS_DIRECTLY_UNDER"));
     }

	public String getAddrByArea(String code) {
		String addr="";
        Map<String, String> AreaInfo = queryAreaByCode(code);
        // When queryMap finds no row, the empty string set above is returned.
        if( AreaInfo!=null)  addr= MapUtils.getString(AreaInfo,"TEXT");
		return addr;
	}
 
}
