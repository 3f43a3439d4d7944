/* Server stand-in: truck methods of the old form (looking a plate up, binding a truck with or without its GPS
   terminal, editing it and its photos, the carrier's bound trucks and current truck, seeking goods, GPS state,
   outage and faults). Each carrier's trucks are in trucks.json. */
package com.dalrera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.dalrera.server.StandInServer.oldAnswer;

class TruckEndpoints {

    /** What only the server keeps about a truck; the rest of its record is what the app is answered. */
    private static final String[] PRIVATE_KEYS = {"TERMINAL_NO", "OWNER", "OWNER_TEL", "OPERATE_STATUS", "gps", "alarms", "bound"};
    /** editTruck: the app's field name -> the truck's key. */
    private static final Map<String, String> EDITABLE = new HashMap<>();
    static {
        EDITABLE.put("model", "TRUCK_TYPE");
        EDITABLE.put("truckPlateColor", "TRUCK_PLATE_COLOR");
        EDITABLE.put("cLength", "TRUCK_LENGTH");
        EDITABLE.put("cWeight", "TRUCK_TON");
        EDITABLE.put("cVolume", "TRUCK_CUNE");
        EDITABLE.put("carColor", "TRUCK_COLOR");
        EDITABLE.put("brand", "TRUCK_BRAND");
        EDITABLE.put("contacts", "CONTACTS");
        EDITABLE.put("contactTel", "CONTACT_TEL");
        EDITABLE.put("oftenRunArea", "OFTEN_RUN_AREA");
    }
    private static final List<String> NUMBERS = Arrays.asList("cLength", "cWeight", "cVolume");
    private static final String[] SEEKING_KEYS = {"YL_SOURCE", "YL_DEST", "YL_START_DATE", "YL_DATE", "YL_REMARK",
            "YL_PUB_USER", "YL_PUB_TEL", "PUB_USER_ID"};

    static void register(final StandInServer server) {
        // A plate the server knows answers its truck (cid, whether it carries a GPS terminal, its details); an
        // unknown plate is a new truck, bound without GPS.
        server.onOld("/driver/existsTruck", call -> {
            JSONObject user = user(server, call);
            if (user == null) {
                return oldAnswer("2", "用户不存在");
            }
            JSONObject truck = server.findBy("trucks", "TRUCK_PLATE", call.get("carNo").toUpperCase());
            if (truck != null && isBound(truck, user)) {
                return oldAnswer("2", "您已绑定该车辆");
            }
            JSONObject found = new JSONObject();
            found.put("cid", truck == null ? "" : truck.optString("TRUCK_ID"));
            found.put("bindingGps", truck == null ? "N" : truck.optString("HAS_GPS"));
            found.put("brand", truck == null ? "" : truck.optString("TRUCK_BRAND"));
            found.put("model", truck == null ? "" : truck.optString("TRUCK_TYPE"));
            found.put("cLength", truck == null ? "" : truck.optString("TRUCK_LENGTH"));
            found.put("cWeight", truck == null ? "" : truck.optString("TRUCK_TON"));
            found.put("contacts", truck == null ? "" : truck.optString("CONTACTS"));
            found.put("contactTel", truck == null ? "" : truck.optString("CONTACT_TEL"));
            return oldAnswer("1", truck == null ? "新车辆" : "车辆已存在").put("rs", found).put("resultMap", found);
        });

        // A GPS truck is bound by its terminal number: it must be the one fitted to the truck.
        server.onOld("/driver/bindingGpsTruck", call -> {
            JSONObject user = user(server, call);
            JSONObject truck = server.findBy("trucks", "TRUCK_ID", call.get("cid"));
            if (user == null || truck == null || !"Y".equals(truck.optString("HAS_GPS"))) {
                return oldAnswer("2", "车辆不存在");
            }
            if (!truck.optString("TERMINAL_NO").equals(call.get("terminalNo").trim())) {
                return oldAnswer("2", "GPS终端号与车辆不符");
            }
            truck.put("IS_BINDING_GPS", "Y").put("OWNER", call.get("egalPerson")).put("OWNER_TEL", call.get("egalPersonPhone"));
            return bind(server, user, truck, call);
        });

        // A plain truck: a known plate is bound with the details given, an unknown one is added.
        server.onOld("/driver/bindingNormalTruck", call -> {
            JSONObject user = user(server, call);
            if (user == null) {
                return oldAnswer("2", "用户不存在");
            }
            if (!isNumber(call.get("cLength")) || !isNumber(call.get("cWeight"))) {
                return oldAnswer("2", "车长和载重须为数字");
            }
            JSONObject truck = truckByPlate(server, call.get("carNo"), call.get("color"));
            truck.put("TRUCK_BRAND", call.get("brand")).put("TRUCK_TYPE", call.get("model"))
                    .put("TRUCK_LENGTH", call.get("cLength")).put("TRUCK_TON", call.get("cWeight"));
            return bind(server, user, truck, call);
        });

        // The one-form binding of a GPS truck: plate, terminal, owner and owner phone, plate colour.
        server.onOld("/driver/addUserTruck", call -> {
            JSONObject user = user(server, call);
            if (user == null) {
                return oldAnswer("2", "用户不存在");
            }
            JSONObject known = server.findBy("trucks", "TRUCK_PLATE", call.get("carNo").toUpperCase());
            if (known != null && isBound(known, user)) {
                return oldAnswer("2", "您已绑定该车辆");
            }
            if (known != null && !known.optString("TERMINAL_NO").isEmpty() && !known.optString("TERMINAL_NO").equals(call.get("terminalNo"))) {
                return oldAnswer("2", "GPS终端号与车辆不符");
            }
            JSONObject truck = truckByPlate(server, call.get("carNo"), call.get("color"));
            truck.put("HAS_GPS", "Y").put("IS_BINDING_GPS", "Y").put("TERMINAL_NO", call.get("terminalNo"))
                    .put("OWNER", call.get("lgalPerson")).put("OWNER_TEL", call.get("lgalPersonPhone"));
            if (truck.optJSONObject("gps").length() == 0) {
                truck.put("gps", new JSONObject().put("deviceStatus", "1").put("gpsStatus", "1").put("commStatus", "1").put("gpsDataValidate", "1"));
            }
            return bind(server, user, truck, call);
        });

        // One field of a bound truck; lengths, loads and volumes must be numbers.
        server.onOld("/driver/editTruck", call -> {
            JSONObject truck = boundTruck(server, call);
            if (truck == null) {
                return oldAnswer("2", "车辆不存在或未绑定");
            }
            Map<String, String> changes = new HashMap<>();
            for (Map.Entry<String, String> field : EDITABLE.entrySet()) {
                if (call.params.containsKey(field.getKey())) {
                    String value = call.get(field.getKey());
                    if (NUMBERS.contains(field.getKey()) && !isNumber(value)) {
                        return oldAnswer("2", "请输入正确的数字");
                    }
                    changes.put(field.getValue(), value);
                }
            }
            if (changes.isEmpty()) {
                return oldAnswer("2", "没有要修改的内容");
            }
            for (Map.Entry<String, String> change : changes.entrySet()) {
                truck.put(change.getKey(), change.getValue());
            }
            return oldAnswer("1", "修改成功");
        });

        // One photo (front, side or back) of a bound truck: it is stored and its URL answered as the info.
        server.onOld("/driver/uploadTruckPhoto", call -> {
            JSONObject truck = boundTruck(server, call);
            if (truck == null) {
                return oldAnswer("2", "车辆不存在或未绑定");
            }
            for (String side : new String[]{"front", "side", "back"}) {
                String photo = call.params.get(side + "Photo");
                if (photo != null && !photo.isEmpty()) {
                    String name = truck.optString("TRUCK_ID") + "_" + side + "_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                    String url = server.storeFile(name, call.bytes(side + "Photo"));
                    truck.put(side.toUpperCase() + "_PHOTO_PATH", url);
                    return oldAnswer("1", url);
                }
            }
            return oldAnswer("2", "请选择照片");
        });

        // The carrier's bound trucks. Asked by "uid" (the oldest callers) the answer is the bare list of rows;
        // asked by "userid" it is the list under rs.
        server.onOld("/driver/getUserBindingTrucks", call -> {
            JSONObject user = user(server, call);
            JSONArray rows = new JSONArray();
            JSONArray trucks = server.data.getJSONArray("trucks");
            for (int i = 0; user != null && i < trucks.length(); i++) {
                if (isBound(trucks.getJSONObject(i), user)) {
                    rows.put(shown(trucks.getJSONObject(i)));
                }
            }
            if (!call.params.containsKey("userid")) {
                return new BareList(rows);
            }
            if (user == null) {
                return oldAnswer("2", "用户不存在");
            }
            // no bound truck: rs is null, as the old server answers an empty query
            return rows.length() == 0 ? oldAnswer("1", "暂无绑定车辆").put("rs", JSONObject.NULL) : oldAnswer("1", "查询成功").put("rs", rows);
        });

        // One of the carrier's bound trucks becomes the current one; its record is answered at the top and under rs.
        server.onOld("/driver/setUserTruck", call -> {
            JSONObject truck = boundTruck(server, call);
            if (truck == null) {
                return oldAnswer("2", "车辆不存在或未绑定");
            }
            server.data.getJSONObject("current_trucks").put(user(server, call).optString("user_id"), truck.optString("TRUCK_ID"));
            JSONObject answer = oldAnswer("1", "切换成功");
            JSONObject shown = shown(truck);
            for (Iterator<String> keys = shown.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, shown.get(key));
            }
            return answer.put("rs", shown);
        });

        // The carrier lets go of a truck; a current truck stops being current.
        server.onOld("/driver/unbindingTruck", call -> {
            JSONObject truck = boundTruck(server, call);
            if (truck == null) {
                return oldAnswer("2", "车辆不存在或未绑定");
            }
            String userId = user(server, call).optString("user_id");
            JSONArray bound = truck.getJSONArray("bound");
            for (int i = bound.length() - 1; i >= 0; i--) {
                if (userId.equals(bound.optString(i))) {
                    bound.remove(i);
                }
            }
            JSONObject current = server.data.getJSONObject("current_trucks");
            if (truck.optString("TRUCK_ID").equals(current.optString(userId))) {
                current.remove(userId);
            }
            return oldAnswer("1", "解绑成功");
        });

        // Seeking goods ends: what the carrier published for the truck is cleared. It also serves right after
        // an unbinding, so the truck need not be bound any more.
        server.onOld("/driver/cancelTruck", call -> {
            JSONObject user = user(server, call);
            JSONObject truck = server.findBy("trucks", "TRUCK_ID", call.get("cid"));
            if (user == null || truck == null) {
                return oldAnswer("2", "车辆不存在");
            }
            if (!truck.optString("YL_SOURCE").isEmpty() && !user.optString("user_id").equals(truck.optString("PUB_USER_ID"))) {
                return oldAnswer("2", "该找货信息不是您发布的");
            }
            for (String key : SEEKING_KEYS) {
                truck.put(key, "");
            }
            return oldAnswer("1", "已取消");
        });

        // The GPS terminal's state: device (1 normal, 2 low voltage, 3 power off), position (1 normal, 2 inexact,
        // 3 none), communication (1 normal, 2 none), data (1 valid, 2 invalid).
        server.onOld("/driver/getTruckStatusByGps", call -> {
            JSONObject truck = boundTruck(server, call);
            if (truck == null || !"Y".equals(truck.optString("HAS_GPS"))) {
                return oldAnswer("2", "车辆未安装GPS");
            }
            JSONObject answer = oldAnswer("1", "查询成功");
            JSONObject gps = truck.getJSONObject("gps");
            for (String key : new String[]{"deviceStatus", "gpsStatus", "commStatus", "gpsDataValidate"}) {
                answer.put(key, gps.optString(key));
            }
            return answer;
        });

        // A fault reported for the terminal (1 position, 2 communication, 3 data); once per fault until mended.
        server.onOld("/driver/setTruckAlarm", call -> {
            JSONObject truck = boundTruck(server, call);
            String code = call.get("alarmCode");
            if (truck == null || !code.matches("[123]")) {
                return oldAnswer("2", "申报失败");
            }
            JSONArray alarms = truck.getJSONArray("alarms");
            for (int i = 0; i < alarms.length(); i++) {
                if (code.equals(alarms.optString(i))) {
                    return oldAnswer("2", "该故障已申报");
                }
            }
            alarms.put(code);
            server.print("truck " + truck.optString("TRUCK_ID") + " fault " + code);
            return oldAnswer("1", "申报成功");
        });

        // Outage ("0") or back in service ("1"); an outage also ends seeking goods.
        server.onOld("/driver/setTruckOutageOrResume", call -> {
            JSONObject truck = boundTruck(server, call);
            String status = call.get("status");
            if (truck == null || !status.matches("[01]")) {
                return oldAnswer("2", "操作失败");
            }
            if (status.equals(truck.optString("OPERATE_STATUS"))) {
                return oldAnswer("2", "0".equals(status) ? "车辆已停运" : "车辆正在营运");
            }
            truck.put("OPERATE_STATUS", status);
            if ("0".equals(status)) {
                for (String key : SEEKING_KEYS) {
                    truck.put(key, "");
                }
            }
            return oldAnswer("1", "0".equals(status) ? "已停运" : "已恢复");
        });
    }

    /** An answer that is a bare JSON list (the old callers read the whole body as the list). */
    static class BareList extends JSONObject {
        final JSONArray rows;

        BareList(JSONArray rows) {
            this.rows = rows;
        }

        @Override
        public String toString() {
            return rows.toString();
        }
    }

    /** The carrier named by "userid", or by "uid" in the oldest calls. */
    private static JSONObject user(StandInServer server, StandInServer.Call call) {
        return call.user != null ? call.user : server.findBy("carriers", "user_id", call.get("uid"));
    }

    private static boolean isBound(JSONObject truck, JSONObject user) {
        JSONArray bound = truck.optJSONArray("bound");
        for (int i = 0; bound != null && i < bound.length(); i++) {
            if (user.optString("user_id").equals(bound.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The truck named by "cid" if the caller has it bound, else null. */
    private static JSONObject boundTruck(StandInServer server, StandInServer.Call call) {
        JSONObject user = user(server, call);
        JSONObject truck = server.findBy("trucks", "TRUCK_ID", call.get("cid"));
        return user != null && truck != null && isBound(truck, user) ? truck : null;
    }

    /** The truck under the plate, added (without GPS) when the server does not know it. */
    private static JSONObject truckByPlate(StandInServer server, String plate, String color) throws Exception {
        JSONObject truck = server.findBy("trucks", "TRUCK_PLATE", plate.toUpperCase());
        if (truck == null) {
            truck = new JSONObject();
            truck.put("TRUCK_ID", "TK" + (1001 + server.data.getJSONArray("trucks").length())).put("TRUCK_PLATE", plate.toUpperCase());
            for (String key : new String[]{"TRUCK_BRAND", "TRUCK_TYPE", "TRUCK_LENGTH", "TRUCK_TON", "TRUCK_CUNE", "TRUCK_COLOR",
                    "TERMINAL_NO", "OWNER", "OWNER_TEL", "CONTACTS", "CONTACT_TEL", "OFTEN_RUN_AREA",
                    "FRONT_PHOTO_PATH", "SIDE_PHOTO_PATH", "BACK_PHOTO_PATH"}) {
                truck.put(key, "");
            }
            for (String key : SEEKING_KEYS) {
                truck.put(key, "");
            }
            truck.put("HAS_GPS", "N").put("IS_BINDING_GPS", "N").put("OPERATE_STATUS", "1")
                    .put("gps", new JSONObject()).put("alarms", new JSONArray()).put("bound", new JSONArray());
            server.data.getJSONArray("trucks").put(truck);
        }
        if (!color.isEmpty()) {
            truck.put("TRUCK_PLATE_COLOR", color);
        }
        return truck;
    }

    /** Binds the truck to the carrier as the current truck, with the contact and usual area given; answers the truck. */
    private static JSONObject bind(StandInServer server, JSONObject user, JSONObject truck, StandInServer.Call call) throws Exception {
        if (isBound(truck, user)) {
            return oldAnswer("2", "您已绑定该车辆");
        }
        truck.put("CONTACTS", call.get("contacts")).put("CONTACT_TEL", call.get("contactTel"));
        if (call.params.containsKey("oftenRunArea")) {
            truck.put("OFTEN_RUN_AREA", call.get("oftenRunArea"));
        }
        truck.getJSONArray("bound").put(user.optString("user_id"));
        server.data.getJSONObject("current_trucks").put(user.optString("user_id"), truck.optString("TRUCK_ID"));
        server.print("truck " + truck.optString("TRUCK_ID") + " bound to " + user.optString("user_id"));
        JSONObject shown = shown(truck);
        return oldAnswer("1", "绑定成功").put("rs", shown).put("resultMap", shown);
    }

    /** The truck as the app is answered: its record without what only the server keeps. */
    private static JSONObject shown(JSONObject truck) throws Exception {
        JSONObject shown = new JSONObject(truck.toString());
        for (String key : PRIVATE_KEYS) {
            shown.remove(key);
        }
        return shown;
    }

    private static boolean isNumber(String value) {
        try {
            new BigDecimal(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
