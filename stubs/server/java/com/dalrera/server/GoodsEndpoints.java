/* Server stand-in: goods methods (the cargo list with its filters and pages, following a cargo, a carrier's frequent routes;
   old form: the truck-type dictionary, areas, cargo list and detail, publishing a truck's route, overdue and recommended cargos). */
package com.dalrera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

        server.onOld("/dict/getTruckType", call -> truckTypes(server));

        // Old form: the children of parentCode ("" gives the provinces), as rows of CODE and TEXT.
        server.onOld("/driver/getArea", call -> {
            String parent = call.get("parentCode").isEmpty() ? "0" : call.get("parentCode");
            JSONArray rows = new JSONArray();
            JSONArray areas = server.data.getJSONArray("areas");
            for (int i = 0; i < areas.length(); i++) {
                if (areas.getJSONObject(i).optString("parent").equals(parent)) {
                    rows.put(new JSONObject().put("CODE", areas.getJSONObject(i).optString("code"))
                            .put("TEXT", areas.getJSONObject(i).optString("name")));
                }
            }
            return StandInServer.oldAnswer("1", "查询成功").put("rs", rows);
        });

        // Old form: the areas named areaName ("福州市" finds "福州"); the first code also as ajaxObject.
        server.onOld("/driver/getAreaCode", call -> {
            String name = call.get("areaName").replaceAll("[市省]$", "");
            JSONArray rows = new JSONArray();
            JSONArray areas = server.data.getJSONArray("areas");
            for (int i = 0; i < areas.length() && !name.isEmpty(); i++) {
                JSONObject area = areas.getJSONObject(i);
                if (area.optString("name").equals(name) && !area.optString("parent").equals("0")) {
                    rows.put(new JSONObject().put("CODE", area.optString("code")).put("TEXT", area.optString("name")));
                }
            }
            return StandInServer.oldAnswer("1", "查询成功").put("rs", rows)
                    .put("ajaxObject", rows.length() > 0 ? rows.getJSONObject(0).getString("CODE") : "");
        });

        // Old form: cargos from source to dest (codes; dest may list several, comma separated), at most
        // "size" in size, fitting truck_type and truck_length, released within date_duration days;
        // newest first, page pageNum of pNum rows.
        server.onOld("/driver/getCargoList", call -> {
            List<JSONObject> found = new ArrayList<>();
            JSONArray cargos = server.data.getJSONArray("cargos");
            for (int i = 0; i < cargos.length(); i++) {
                JSONObject cargo = cargos.getJSONObject(i);
                if (inPlace(cargo.optString("place_from_code"), call.get("source"))
                        && inAny(cargo.optString("place_to_code"), call.get("dest"))
                        && (call.get("size").isEmpty() || number(cargo.optString("cargo_size")) <= number(call.get("size")))
                        && fits(cargo.optString("vehicle_type"), call.get("truck_type"), false)
                        && fits(cargo.optString("vehicle_length"), call.get("truck_length"), true)
                        && (call.get("date_duration").isEmpty() || !LocalDate.parse(cargo.optString("post_time").substring(0, 10))
                                .isBefore(LocalDate.now().minusDays(StandInServer.number(call.get("date_duration"), 1) - 1)))) {
                    found.add(cargo);
                }
            }
            found.sort((a, b) -> b.optString("post_time").compareTo(a.optString("post_time")));
            int size = Math.max(1, StandInServer.number(call.get("pNum"), 20));
            int from = (Math.max(1, StandInServer.number(call.get("pageNum"), 1)) - 1) * size;
            JSONArray rows = new JSONArray();
            for (JSONObject cargo : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
                rows.put(oldCargo(server, cargo));
            }
            return StandInServer.oldAnswer("1", "查询成功").put("rs", rows);
        });

        // Old form: one cargo, under "rs" for ApiClient and its keys at the top for the raw callers.
        server.onOld("/driver/getCargoInfo", call -> {
            JSONObject cargo = server.findBy("cargos", "cargo_id", call.get("gid"));
            if (cargo == null) {
                return StandInServer.oldAnswer("2", "货源不存在");
            }
            JSONObject row = oldCargo(server, cargo);
            JSONObject answer = StandInServer.oldAnswer("1", "查询成功").put("rs", row);
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, row.get(key));
            }
            return answer;
        });

        // Old form: a carrier's truck offers its route (source to dest codes) from date for
        // effectiveDays days; it is kept under a new ylid, which recommendCargo takes.
        server.onOld("/driver/publishTruck", call -> {
            if (call.user == null) {
                return StandInServer.oldAnswer("2", "用户不存在");
            }
            if (call.get("cid").isEmpty() || !call.get("source").matches("\\d{6}") || !call.get("dest").matches("\\d{6}(,\\d{6})*")) {
                return StandInServer.oldAnswer("2", "请选择车辆、出发地和目的地");
            }
            if (StandInServer.number(call.get("effectiveDays"), 0) <= 0) {
                return StandInServer.oldAnswer("2", "截止时间不能低于当前时间");
            }
            JSONArray published = server.data.getJSONArray("truck_publications");
            String ylid = String.valueOf(published.length() + 1);
            published.put(new JSONObject().put("ylid", ylid).put("user_id", call.user.getString("user_id")).put("cid", call.get("cid"))
                    .put("source", call.get("source")).put("dest", call.get("dest")).put("date", call.get("date"))
                    .put("effective_days", call.get("effectiveDays")).put("remark", call.get("remark")));
            server.print("truck " + call.get("cid") + " published " + call.get("source") + " -> " + call.get("dest") + " as " + ylid);
            // The truck now seeks goods on this route, as the home screens show it (TruckEndpoints).
            JSONObject truck = server.findBy("trucks", "TRUCK_ID", call.get("cid"));
            if (truck != null) {
                List<String> dests = new ArrayList<>();
                for (String code : call.get("dest").split(",")) {
                    dests.add(placeName(server, code));
                }
                truck.put("YL_SOURCE", placeName(server, call.get("source"))).put("YL_DEST", String.join(",", dests))
                        .put("YL_START_DATE", call.get("date")).put("YL_DATE", call.get("effectiveDays")).put("YL_REMARK", call.get("remark"))
                        .put("YL_PUB_USER", call.user.optString("carrier_name")).put("YL_PUB_TEL", call.user.optString("carrier_phone"))
                        .put("PUB_USER_ID", call.user.optString("user_id"));
            }
            return StandInServer.oldAnswer("1", "发布成功").put("ylid", ylid);
        });

        // Old form: of the gids given, those no longer offered (gone, or past their end_date).
        server.onOld("/driver/checkCargos", call -> {
            List<String> overdue = new ArrayList<>();
            for (String gid : call.get("gids").split(",")) {
                JSONObject cargo = server.findBy("cargos", "cargo_id", gid);
                if (!gid.isEmpty() && (cargo == null || LocalDate.parse(cargo.optString("end_date")).isBefore(LocalDate.now()))) {
                    overdue.add(gid);
                }
            }
            return StandInServer.oldAnswer("1", "查询成功").put("gids", String.join(",", overdue));
        });

        // Old form: the cargos going the way of the published route ylid, under "resultList".
        server.onOld("/driver/recommendCargo", call -> {
            JSONObject route = server.findBy("truck_publications", "ylid", call.get("ylid"));
            if (route == null) {
                return StandInServer.oldAnswer("2", "车源不存在");
            }
            JSONArray rows = new JSONArray();
            JSONArray cargos = server.data.getJSONArray("cargos");
            for (int i = 0; i < cargos.length(); i++) {
                JSONObject cargo = cargos.getJSONObject(i);
                if (inPlace(cargo.optString("place_from_code"), route.optString("source"))
                        && inAny(cargo.optString("place_to_code"), route.optString("dest"))) {
                    rows.put(oldCargo(server, cargo));
                }
            }
            return StandInServer.oldAnswer("1", "查询成功").put("resultList", rows);
        });
    }

    /** The truck-type dictionary, in its seed order; each row's type is under "text" and "OPTION". */
    static JSONObject truckTypes(StandInServer server) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray types = server.data.getJSONArray("truck_types");
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            rows.put(new JSONObject().put("value", type.optString("value")).put("text", type.optString("text"))
                    .put("OPTION", type.optString("text")));
        }
        // ApiClient callers read "rs"; the raw callers of /dict/getTruckType read "rsobj".
        return StandInServer.oldAnswer("1", "操作成功").put("rs", rows).put("rsobj", rows);
    }

    /** A cargo as the older screens read it. */
    static JSONObject oldCargo(StandInServer server, JSONObject cargo) throws Exception {
        String to = cargo.optString("place_to_code");
        JSONObject city = server.findBy("areas", "code", to.substring(0, 4) + "00");
        return new JSONObject().put("GID", cargo.optString("cargo_id"))
                .put("GFROM", placeName(server, cargo.optString("place_from_code"))).put("GTO", placeName(server, to))
                .put("G_TYPE", cargo.optString("cargo_type")).put("G_SIZE", cargo.optString("cargo_size"))
                .put("G_SIZE_TYPE", cargo.optString("cargo_unit")).put("C_TYPE", cargo.optString("vehicle_type"))
                .put("C_LENGTH", cargo.optString("vehicle_length")).put("RELEASE_DATE", cargo.optString("post_time"))
                .put("TEL", cargo.optString("receiver_phone")).put("PUBLISHER", cargo.optString("contact"))
                .put("PUB_COMPANY", cargo.optString("shipper_name")).put("ADDR", cargo.optString("addr"))
                .put("receive_code", to).put("RECEIVE_CODE", to)
                .put("simple", city == null ? "" : city.optString("name")).put("SIMPLE", city == null ? "" : city.optString("name"));
    }

    /** Province, city and county names of a code, a city named as its province given once: "福建福州鼓楼区". */
    static String placeName(StandInServer server, String code) {
        StringBuilder name = new StringBuilder();
        for (String level : new String[]{code.substring(0, 2) + "0000", code.substring(0, 4) + "00", code}) {
            JSONObject area = server.findBy("areas", "code", level);
            if (area != null && name.indexOf(area.optString("name")) < 0) {
                name.append(area.optString("name"));
            }
        }
        return name.toString();
    }

    /** Any of the comma-separated codes takes the code; empty takes all. */
    static boolean inAny(String code, String filters) {
        for (String filter : filters.split(",")) {
            if (inPlace(code, filter)) {
                return true;
            }
        }
        return false;
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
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
