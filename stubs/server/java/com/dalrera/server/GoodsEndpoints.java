/* Server stand-in: goods methods (the cargo list with its filters and pages, following a cargo, a carrier's frequent routes). */
package com.dalrera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.dalrera.server.StandInServer.fail;
import static com.dalrera.server.StandInServer.ok;

class GoodsEndpoints {

    /** A carrier keeps at most this many frequent routes. */
    private static final int MAX_ROUTES = 5;

    static void register(final StandInServer server) {
        // Cargos matching the place codes (province, city or county) and the vehicle, newest
        // first; page_start is the 1-based page and page_num its size.
        server.on("yunba.carrier.v1.cargos.list.all.get", true, call -> {
            List<JSONObject> found = new ArrayList<>();
            JSONArray cargos = server.data.getJSONArray("cargos");
            for (int i = 0; i < cargos.length(); i++) {
                JSONObject cargo = cargos.getJSONObject(i);
                if (inPlace(cargo.optString("place_from_code"), call.get("s_code"))
                        && inPlace(cargo.optString("place_to_code"), call.get("t_code"))
                        && fits(cargo.optString("vehicle_type"), call.get("vehicle_type"), false)
                        && fits(cargo.optString("vehicle_length"), call.get("vehicle_length"), true)) {
                    found.add(cargo);
                }
            }
            found.sort((a, b) -> b.optString("post_time").compareTo(a.optString("post_time")));
            List<Map<String, Object>> page = new ArrayList<>();
            for (JSONObject cargo : StandInServer.page(call, found)) {
                page.add(StandInServer.toMap(cargo, "cargo_id", "place_from_code", "place_to_code", "estimated_distance",
                        "vehicle_type", "vehicle_length", "cargo_type", "cargo_size", "cargo_unit", "post_time", "shipper_name",
                        "shipper_status", "avatar", "receiver_phone"));
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("list", page);
            return ok(answer);
        });

        server.on("yunba.carrier.v1.cargo.follow", true, call -> {
            if (server.findBy("cargos", "cargo_id", call.get("cargo_id")) == null) {
                return fail("货源不存在");
            }
            server.data.getJSONArray("cargo_follows").put(new JSONObject().put("cargo_id", call.get("cargo_id"))
                    .put("driver_id", call.user.getString("user_id")));
            server.print("follow " + call.get("cargo_id") + " by " + call.user.getString("user_id"));
            return ok(null);
        });

        server.on("yunba.carrier.v1.routes.new.list.get", true, call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JSONObject route : routesOf(server, call)) {
                list.add(StandInServer.toMap(route, "often_id", "to_place_code"));
            }
            return ok(list);
        });

        server.on("yunba.carrier.v1.route.new.add", true, call -> {
            String code = call.get("place_to_code");
            if (!code.matches("\\d{6}")) {
                return fail("请选择地点");
            }
            if (routesOf(server, call).size() >= MAX_ROUTES) {
                return fail("最多可设置" + MAX_ROUTES + "个常跑地点");
            }
            JSONArray routes = server.data.getJSONArray("routes");
            int id = 0;
            for (int i = 0; i < routes.length(); i++) {
                id = Math.max(id, StandInServer.number(routes.getJSONObject(i).optString("often_id"), 0));
            }
            routes.put(new JSONObject().put("often_id", String.valueOf(id + 1)).put("user_id", call.user.getString("user_id"))
                    .put("to_place_code", code));
            return ok(null);
        });

        server.on("yunba.carrier.v1.route.new.del", true, call -> {
            JSONArray routes = server.data.getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                if (route.optString("often_id").equals(call.get("often_id"))
                        && route.optString("user_id").equals(call.user.getString("user_id"))) {
                    routes.remove(i);
                    return ok(null);
                }
            }
            return fail("路线不存在");
        });
    }

    /** A province code XX0000 takes the codes starting XX, a city XXYY00 those starting XXYY; empty takes all. */
    static boolean inPlace(String code, String filter) {
        String prefix = filter.endsWith("0000") ? filter.substring(0, 2) : filter.endsWith("00") ? filter.substring(0, 4) : filter;
        return code.startsWith(prefix);
    }

    /** Empty or "不限" asks for any; a cargo marked "不限" takes any vehicle. Lengths compare as numbers. */
    static boolean fits(String value, String filter, boolean number) {
        if (filter.isEmpty() || "不限".equals(filter) || "不限".equals(value)) {
            return true;
        }
        try {
            return number ? Double.parseDouble(value) == Double.parseDouble(filter) : value.equals(filter);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static List<JSONObject> routesOf(StandInServer server, StandInServer.Call call) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray routes = server.data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            if (routes.getJSONObject(i).optString("user_id").equals(call.user.getString("user_id"))) {
                list.add(routes.getJSONObject(i));
            }
        }
        return list;
    }
}
