/* Server stand-in: me methods (profile, picture upload, certification and its result). */
package com.dalrera.server;

import org.json.JSONObject;

import java.util.Base64;
import java.util.UUID;

import static com.dalrera.server.StandInServer.fail;
import static com.dalrera.server.StandInServer.ok;

class MeEndpoints {

    /** The certification fields the carrier submits; they are kept on the carrier's record. */
    private static final String[] AUTH_FIELDS = {"real_name", "id_no", "vehicle_type", "vehicle_length", "number_plate",
            "verification_avatar", "id_photo", "driver_license_photo"};

    static void register(final StandInServer server) {
        server.on("yunba.carrier.v1.user.get", true, call -> ok(StandInServer.toMap(call.user,
                "user_id", "carrier_name", "carrier_phone", "carrier_avatar", "carrier_status", "is_vip")));

        // The picture comes as base64 in "img"; it is stored and its URL answered.
        server.on("yunba.common.v1.upload.image.base64", true, call -> {
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(call.get("img"));
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) {
                return fail("图片上传失败");
            }
            String name = call.get("imgname") + "_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            server.print("upload " + name + " " + bytes.length + " bytes");
            return ok(server.storeFile(name, bytes));
        });

        // A submitted certification waits for the certifiers: status "D" (under review). Its real name
        // becomes the carrier's name.
        server.on("yunba.carrier.v1.user.auth.update", true, call -> {
            for (String field : AUTH_FIELDS) {
                call.user.put(field, call.get(field));
            }
            call.user.put("carrier_name", call.get("real_name"));
            call.user.put("carrier_status", "D");
            call.user.put("comment", "");
            return ok(null);
        });

        server.on("yunba.carrier.v1.user.auth.get", true, call -> ok(StandInServer.toMap(call.user, "carrier_status", "comment")));

        // Old form: the carrier answers a fleet's invitation; on "Y" the carrier joins the inviter's fleet.
        server.onOld("/driver/replyTeam", call -> {
            if (call.user == null || call.get("inviter").isEmpty()) {
                return StandInServer.oldAnswer("2", "邀请不存在");
            }
            boolean agree = "Y".equals(call.get("agree"));
            if (agree) {
                call.user.put("team", call.get("inviter"));
            }
            server.print("team reply " + call.user.optString("user_id") + " to " + call.get("inviter") + ": " + call.get("agree") + " " + call.get("reason"));
            return StandInServer.oldAnswer("1", agree ? "已加入车队" : "已拒绝邀请");
        });

        // Old form: a picture (file part "img") is stored; its URL is answered as the info.
        server.onOld("/upload/uploadImage", call -> {
            byte[] bytes = call.bytes("img");
            if (call.user == null || bytes.length == 0) {
                return StandInServer.oldAnswer("2", "图片上传失败");
            }
            String name = "auth_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            server.print("upload " + name + " " + bytes.length + " bytes");
            return StandInServer.oldAnswer("1", server.storeFile(name, bytes));
        });

        // Old form: the driver certification and the vehicle certification (one per truck) are kept on the
        // carrier; a submission waits for the certifiers ("D"), who set "Y" or "N" with a remark.
        server.onOld("/driver/driverauth", call -> submit(call, "driver_auth", "", DRIVER_AUTH_FIELDS));
        server.onOld("/driver/carauth", call -> submit(call, "truck_auths", call.get("truckid"), TRUCK_AUTH_FIELDS));
        server.onOld("/driver/lastAppDriverAuth", call -> last(call, "driver_auth", ""));
        server.onOld("/driver/lastAppTruckAuth", call -> last(call, "truck_auths", call.get("truckid")));
    }

    private static final String[] DRIVER_AUTH_FIELDS = {"name", "idno", "phone", "qualNo", "personalPhoto", "idfrontpic",
            "idbackpic", "driverlicPhoto", "qualPhoto"};
    private static final String[] TRUCK_AUTH_FIELDS = {"truckid", "truckPlate", "truckPlateColor", "roadTransPermitsNo",
            "frontPhotoPath", "sidePhotoPath", "backPhotoPath", "drivinglicPath", "truckPolicyPath", "truckPathNoPic"};

    /** The carrier's record under the key: the driver's one, or (with a truck id) that truck's one; null if none. */
    private static JSONObject record(JSONObject user, String key, String truckId) {
        JSONObject value = user.optJSONObject(key);
        return value == null || key.equals("driver_auth") ? value : value.optJSONObject(truckId);
    }

    private static JSONObject submit(StandInServer.Call call, String key, String truckId, String[] fields) throws Exception {
        if (call.user == null) {
            return StandInServer.oldAnswer("2", "用户不存在");
        }
        JSONObject last = record(call.user, key, truckId);
        if (last != null && "D".equals(last.optString("status"))) {
            return StandInServer.oldAnswer("2", "认证审核中，请勿重复提交");
        }
        for (String field : fields) {
            if (call.get(field).isEmpty()) {
                return StandInServer.oldAnswer("2", "认证资料不完整");
            }
        }
        JSONObject auth = new JSONObject();
        for (String field : fields) {
            auth.put(field, call.get(field));
        }
        auth.put("status", "D").put("remark", "");
        if (key.equals("driver_auth")) {
            call.user.put(key, auth);
        } else {
            if (!call.user.has(key)) {
                call.user.put(key, new JSONObject());
            }
            call.user.getJSONObject(key).put(truckId, auth);
        }
        return StandInServer.oldAnswer("1", "提交成功");
    }

    /** The last certification under "rs" (no fields when none was submitted). */
    private static JSONObject last(StandInServer.Call call, String key, String truckId) throws Exception {
        if (call.user == null) {
            return StandInServer.oldAnswer("2", "用户不存在");
        }
        JSONObject auth = record(call.user, key, truckId);
        return StandInServer.oldAnswer("1", "").put("rs", auth == null ? new JSONObject() : auth);
    }
}
