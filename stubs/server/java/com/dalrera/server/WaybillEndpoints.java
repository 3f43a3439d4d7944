/* Server stand-in: waybill methods (my trips, history, details, start and finish a trip) and the carrier's location. */
package com.dalrera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
