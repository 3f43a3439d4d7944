/* Server stand-in: waybill methods (my trips, history, details, start and finish a trip), the carrier's location, and the older transport orders. */
package com.dalrera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.dalrera.server.StandInServer.fail;
import static com.dalrera.server.StandInServer.ok;

class WaybillEndpoints {

    /** trip_state: "0" waiting to start, "1" under way, "2" finished. */
    static final String FINISHED = "2";

    static void register(final StandInServer server) {
        server.on("yunba.carrier.tms.orders.list.mine.get", true, call -> ok(page(call, trips(server, call, false), "create_time")));

        server.on("yunba.carrier.tms.orders.list.history.get", true, call -> ok(page(call, trips(server, call, true), "finish_time")));

        server.on("yunba.carrier.tms.orders.detail.get", true, call -> {
            JSONObject trip = trip(server, call);
            if (trip == null) {
                return fail("运单不存在");
            }
            JSONObject tripMsg = new JSONObject(trip.toString());
            tripMsg.remove("orders");
            Map<String, Object> map = new HashMap<>();
            map.put("tripMsg", tripMsg);
            map.put("ordersMsg", trip.getJSONArray("orders"));
            return ok(map);
        });

        server.on("yunba.carrier.tms.orders.send", true, call -> changeState(server, call, "0", "1", "start"));

        server.on("yunba.carrier.tms.orders.receive", true, call -> changeState(server, call, "1", FINISHED, "finish"));

        // The latest fix of the caller's device.
        server.on("yunba.carrier.v1.user.location.update", true, call -> {
            call.user.put("location", new JSONObject().put("lat", call.get("lat")).put("lng", call.get("lng"))
                    .put("province", call.get("province")).put("city", call.get("city")).put("county", call.get("county"))
                    .put("addr", call.get("addr")).put("time", now()));
            return ok(null);
        });

        // Old form: the carrier accepts ("Y") or refuses ("N", with a reason) a transport order sent to them.
        server.onOld("/driver/replyTransportOrder", call -> {
            JSONObject order = server.findBy("transport_orders", "orderId", call.get("orderId"));
            if (call.user == null || order == null || !order.optString("userid").equals(call.user.optString("user_id"))) {
                return StandInServer.oldAnswer("2", "运单不存在");
            }
            if (!"0".equals(order.optString("status"))) {
                return StandInServer.oldAnswer("2", "该运单已回复");
            }
            boolean agree = "Y".equals(call.get("agree"));
            order.put("status", agree ? "1" : "2").put("reason", call.get("reason")).put("replyDate", now());
            return StandInServer.oldAnswer("1", agree ? "已接受运单" : "已拒绝运单");
        });

        // Old form: the carrier's transport orders, newest first; STATUS 6 is finished. Optional filters
        // orderStatus (one status) and userName (part of the consignor's or consignee's name).
        server.onOld("/driver/myTransportOrders", call -> {
            if (call.user == null) {
                return StandInServer.oldAnswer("2", "用户不存在");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            JSONArray all = server.data.getJSONArray("transport_orders");
            for (int i = 0; i < all.length(); i++) {
                JSONObject order = all.getJSONObject(i);
                if (order.optString("userid").equals(call.user.optString("user_id"))
                        && (call.get("orderStatus").isEmpty() || call.get("orderStatus").equals(order.optString("status")))
                        && (order.optString("consignor") + " " + order.optString("consignee")).contains(call.get("userName"))) {
                    Map<String, Object> row = StandInServer.toMap(order, "receive_code", "simple", "orderNo", "cargoName", "publisherTel",
                            "consignorTel", "consigneeTel", "replyDate", "picPath1", "picPath2", "picPath3");
                    row.put("id", order.optString("orderId"));
                    row.put("STATUS", Integer.parseInt(order.optString("status")));
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> String.valueOf(b.get("orderNo")).compareTo(String.valueOf(a.get("orderNo"))));
            return StandInServer.oldAnswer("1", "查询成功").put("rs", JSONObject.wrap(rows));
        });

        // Old form: one transport order of the carrier, its status as ORDERSTATUS, with its items.
        server.onOld("/driver/transportOrderDetail", call -> {
            JSONObject order = transportOrder(server, call, "id");
            if (order == null) {
                return StandInServer.oldAnswer("2", "运单不存在");
            }
            JSONObject detail = new JSONObject(order.toString());
            detail.put("ORDERSTATUS", Integer.parseInt(order.optString("status")));
            return StandInServer.oldAnswer("1", "查询成功").put("rs", detail);
        });

        // Old form: progress of an accepted order. status 0 loaded, 1 on the way, 2 arrived, 3 unloaded (the order
        // becomes 3 + status; 6 is finished); never back to an earlier step. Photos pic1..pic3 (base64 of the
        // file parts) are kept and become the order's receipt pictures.
        server.onOld("/driver/reportedTransportOrder", call -> {
            JSONObject order = transportOrder(server, call, "orderId");
            if (order == null) {
                return StandInServer.oldAnswer("2", "运单不存在");
            }
            int step = StandInServer.number(call.get("status"), -1);
            int now = Integer.parseInt(order.optString("status"));
            if (now == 0 || now == 2 || now == 6 || step < 0 || step > 3 || 3 + step < now) {
                return StandInServer.oldAnswer("2", "运单状态已变更，不能反馈");
            }
            JSONObject report = new JSONObject().put("status", call.get("status")).put("title", call.get("title"))
                    .put("lat", call.get("lat")).put("lng", call.get("lng")).put("addr", call.get("addr")).put("time", now());
            JSONArray pics = new JSONArray();
            for (int i = 1; i <= 3; i++) {
                if (!call.get("pic" + i).isEmpty()) {
                    pics.put(server.storeFile(order.optString("orderId") + "-" + System.nanoTime() + ".jpg",
                            Base64.getDecoder().decode(call.get("pic" + i))));
                }
            }
            for (int i = 0; i < 3 && pics.length() > 0; i++) {
                order.put("picPath" + (i + 1), pics.optString(i));
            }
            JSONArray reports = order.has("reports") ? order.getJSONArray("reports") : new JSONArray();
            order.put("status", String.valueOf(3 + step)).put("reports", reports.put(report.put("pics", pics)));
            return StandInServer.oldAnswer("1", "反馈成功");
        });
    }

    /** The caller's transport order named by the given param, or null. */
    private static JSONObject transportOrder(StandInServer server, StandInServer.Call call, String param) {
        JSONObject order = server.findBy("transport_orders", "orderId", call.get(param));
        return call.user != null && order != null && order.optString("userid").equals(call.user.optString("user_id")) ? order : null;
    }

    /** The caller's trips, finished or not, newest first by the given time key. */
    private static List<JSONObject> trips(StandInServer server, StandInServer.Call call, boolean finished) throws Exception {
        List<JSONObject> trips = new ArrayList<>();
        JSONArray all = server.data.getJSONArray("trips");
        for (int i = 0; i < all.length(); i++) {
            JSONObject trip = all.getJSONObject(i);
            if (trip.optString("user_id").equals(call.user.optString("user_id"))
                    && FINISHED.equals(trip.optString("trip_state")) == finished) {
                trips.add(trip);
            }
        }
        return trips;
    }

    /** One page of the trips, newest first by the given time key. */
    private static Map<String, Object> page(StandInServer.Call call, List<JSONObject> trips, String timeKey) {
        trips.sort((a, b) -> b.optString(timeKey).compareTo(a.optString(timeKey)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JSONObject trip : StandInServer.page(call, trips)) {
            rows.add(StandInServer.toMap(trip, "trip_id", "company_id", "is_b2c", "send_area", "arrive_area",
                    "trip_length", "fee", "company_name", "company_logo_url", "user_mobile", "trip_state", "finish_time"));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("list", rows);
        return map;
    }

    /** The caller's trip named by trip_id, or null. */
    private static JSONObject trip(StandInServer server, StandInServer.Call call) {
        JSONObject trip = server.findBy("trips", "trip_id", call.get("trip_id"));
        return trip != null && trip.optString("user_id").equals(call.user.optString("user_id")) ? trip : null;
    }

    /** Moves the trip from one state to the next, keeping when and where it happened. */
    private static StandInServer.Reply changeState(StandInServer server, StandInServer.Call call, String from, String to,
                                                   String event) throws Exception {
        JSONObject trip = trip(server, call);
        if (trip == null) {
            return fail("运单不存在");
        }
        if (!from.equals(trip.optString("trip_state"))) {
            return fail("运单状态已变更，请刷新");
        }
        trip.put("trip_state", to);
        trip.put(event + "_time", now());
        trip.put(event + "_lat", call.get("loc_lat"));
        trip.put(event + "_lng", call.get("loc_lng"));
        trip.put(event + "_addr", call.get("loc_addr"));
        return ok(null);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
