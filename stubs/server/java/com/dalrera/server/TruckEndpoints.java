/* Server stand-in: truck methods of the old form (looking a plate up, binding a truck with or without its GPS
   terminal, editing it and its photos, the carrier's bound trucks and current truck, seeking goods, GPS state,
   outage and faults). Each carrier's trucks are in trucks.json. */
package com.dalrera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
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
