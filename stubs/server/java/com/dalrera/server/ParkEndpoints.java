/* Server stand-in: parks and merchants of the older screens (the park list near a point with its name and area filters and pages, a park's details, the merchants near a point and a merchant's details). */
package com.dalrera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ParkEndpoints {

    /** Merchants farther than this from the caller are not listed. */
    private static final double MERCHANT_RANGE_KM = 100;

    static void register(final StandInServer server) {
        // Parks whose name holds pName, in areaCode (province, city or county) or else in the
        // caller's city lCity, nearest to lng/lat first; pageNum is the 1-based page, pNum its size.
        server.onOld("/driver/getParkList", call -> {
            if (call.user == null) {
                return StandInServer.oldAnswer("2", "请先登录");
            }
            List<JSONObject> found = new ArrayList<>();
            JSONArray parks = server.data.getJSONArray("parks");
            for (int i = 0; i < parks.length(); i++) {
                JSONObject park = parks.getJSONObject(i);
                boolean inArea = call.get("areaCode").isEmpty()
                        ? call.get("lCity").isEmpty() || call.get("lCity").equals(park.optString("CITY"))
                        : GoodsEndpoints.inPlace(park.optString("AREA_CODE"), call.get("areaCode"));
                if (inArea && park.optString("PNAME").contains(call.get("pName"))) {
                    found.add(park);
                }
            }
            found.sort((a, b) -> Double.compare(km(call, a, "LAT", "LNG"), km(call, b, "LAT", "LNG")));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JSONObject park : page(call, found)) {
                Map<String, Object> row = StandInServer.toMap(park, "PID", "PNAME", "LNG", "LAT", "ISFREE", "PLOT", "ROOMS", "ADDR");
                row.put("parkPic", park.optString("PARKPIC"));
                rows.add(row);
            }
            return StandInServer.oldAnswer("1", rows.isEmpty() ? "没有更多园区" : "查询成功").put("rs", new JSONArray(rows));
        });

        // One park: its keys at the top (the raw-JSON reader) and under rs (ApiClient's readers),
        // with PDISTANCE, the straight distance in km from lng/lat.
        server.onOld("/driver/getParkInfo", call -> {
            JSONObject park = server.findBy("parks", "PID", call.get("pid"));
            if (park == null) {
                return StandInServer.oldAnswer("2", "园区不存在");
            }
            JSONObject info = new JSONObject(park.toString());
            double km = km(call, park, "LAT", "LNG");
            info.put("PDISTANCE", km == Double.MAX_VALUE ? "" : String.format("%.2f", km));
            JSONObject answer = StandInServer.oldAnswer("1", "查询成功").put("rs", info);
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, info.get(key));
            }
            return answer;
        });

        // Merchants within MERCHANT_RANGE_KM of lng/lat, nearest first, paged as the parks.
        server.onOld("/driver/merchantsList", call -> {
            if (call.user == null) {
                return StandInServer.oldAnswer("2", "请先登录");
            }
            List<JSONObject> found = new ArrayList<>();
            JSONArray merchants = server.data.getJSONArray("merchants");
            for (int i = 0; i < merchants.length(); i++) {
                JSONObject merchant = merchants.getJSONObject(i);
                double km = km(call, merchant, "LAT", "LON");
                if (km <= MERCHANT_RANGE_KM || call.get("lat").isEmpty() || call.get("lng").isEmpty()) {
                    found.add(merchant);
                }
            }
            found.sort((a, b) -> Double.compare(km(call, a, "LAT", "LON"), km(call, b, "LAT", "LON")));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JSONObject merchant : page(call, found)) {
                rows.add(StandInServer.toMap(merchant, "MERCHANTID", "MERCHANTNAME", "struts", "LON", "LAT"));
            }
            return StandInServer.oldAnswer("1", rows.isEmpty() ? "没有更多商家" : "查询成功").put("rs", new JSONArray(rows));
        });

        server.onOld("/driver/merchantsInfo", call -> {
            JSONObject merchant = server.findBy("merchants", "MERCHANTID", call.get("merchantsId"));
            if (merchant == null) {
                return StandInServer.oldAnswer("2", "商家不存在");
            }
            Map<String, Object> info = StandInServer.toMap(merchant, "specialInfo", "areaCity", "contactTel", "about", "detailInfo", "PHOTOPATH");
            info.put("merchantsName", merchant.optString("MERCHANTNAME"));
            info.put("lng", merchant.optString("LON"));
            info.put("lat", merchant.optString("LAT"));
            return StandInServer.oldAnswer("1", "查询成功").put("rs", new JSONObject(info));
        });
    }

    /** One page of the rows: pNum rows a page, pageNum the page counted from 1. */
    private static List<JSONObject> page(StandInServer.Call call, List<JSONObject> rows) {
        Map<String, String> paging = new HashMap<>();
        paging.put("page_num", call.get("pNum"));
        paging.put("page_start", call.get("pageNum"));
        return StandInServer.page(new StandInServer.Call(paging, call.user), rows);
    }

    /** Great-circle distance in km from the caller's lng/lat to the place; unknown points are farthest. */
    static double km(StandInServer.Call call, JSONObject place, String latKey, String lngKey) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(call.get("lat")));
            double lat2 = Math.toRadians(Double.parseDouble(place.getString(latKey)));
            double dLng = Math.toRadians(Double.parseDouble(place.getString(lngKey)) - Double.parseDouble(call.get("lng")));
            double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(a));
        } catch (Exception e) {
            return Double.MAX_VALUE;
        }
    }
}
