/*
 * Server stand-in: me methods (profile, picture upload, certification and its result), and the older
 * screens' profile edits, avatar upload and ID verification (old form).
 */
package com.dalrera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Iterator;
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

        // Old form: the carrier answers a fleet's invitation to it (seed "team_invitations") once; on "Y"
        // the carrier joins the inviter's fleet.
        server.onOld("/driver/replyTeam", call -> {
            JSONObject invitation = null;
            JSONArray invitations = server.data.getJSONArray("team_invitations");
            for (int i = 0; call.user != null && i < invitations.length(); i++) {
                JSONObject one = invitations.getJSONObject(i);
                if (one.optString("inviter").equals(call.get("inviter")) && one.optString("userid").equals(call.user.optString("user_id"))) {
                    invitation = one;
                }
            }
            if (invitation == null) {
                return StandInServer.oldAnswer("2", "邀请不存在");
            }
            if (!"0".equals(invitation.optString("status"))) {
                return StandInServer.oldAnswer("2", "该邀请已回复");
            }
            boolean agree = "Y".equals(call.get("agree"));
            invitation.put("status", agree ? "1" : "2").put("reason", call.get("reason"));
            if (agree) {
                call.user.put("team", call.get("inviter"));
            }
            server.print("team reply " + call.user.optString("user_id") + " to " + call.get("inviter") + ": " + call.get("agree") + " " + call.get("reason"));
            return StandInServer.oldAnswer("1", agree ? "已加入车队" : "已拒绝邀请");
        });

        // Name, ID address, or a new phone: that one only once the current phone's SMS code was checked.
        server.onOld("/driver/editUser", call -> {
            if (call.user == null) {
                return StandInServer.oldAnswer("2", "用户不存在");
            }
            if (call.params.containsKey("tel")) {
                String tel = call.get("tel");
                String current = call.user.optString("carrier_phone");
                if (!tel.matches(LoginEndpoints.PHONE)) {
                    return StandInServer.oldAnswer("2", "手机号码无效");
                }
                if (!tel.equals(current) && server.findBy("carriers", "carrier_phone", tel) != null) {
                    return StandInServer.oldAnswer("2", "该手机号已被使用");
                }
                if (LoginEndpoints.verified(server).remove(current) == null) {
                    return StandInServer.oldAnswer("2", "请先验证原手机号");
                }
                call.user.put("carrier_phone", tel);
            }
            if (call.params.containsKey("name")) {
                if (call.get("name").trim().isEmpty()) {
                    return StandInServer.oldAnswer("2", "姓名不能为空");
                }
                call.user.put("carrier_name", call.get("name"));
            }
            if (call.params.containsKey("addr")) {
                call.user.put("id_addr", call.get("addr"));
            }
            return StandInServer.oldAnswer("1", "修改成功");
        });

        // The picture is stored; its URL is the answer's info (the callers keep it as the avatar).
        server.onOld("/driver/uploadUserPhoto", call -> {
            byte[] pic = call.bytes("pic");
            if (call.user == null || pic == null || pic.length == 0) {
                return StandInServer.oldAnswer("2", "图片上传失败");
            }
            String url = server.storeFile("user_" + call.user.optString("user_id") + "_" + UUID.randomUUID().toString().replace("-", "") + ".jpg", pic);
            call.user.put("carrier_avatar", url);
            return StandInServer.oldAnswer("1", url);
        });

        // The last ID verification: the older page reads the keys at the top, ApiClient callers under rs.
        server.onOld("/driver/lastAppUserAuth", call -> {
            if (call.user == null) {
                return StandInServer.oldAnswer("2", "用户不存在");
            }
            JSONObject record = new JSONObject().put("name", call.user.optString("real_name"))
                    .put("idno", call.user.optString("id_no")).put("idaddress", call.user.optString("id_addr"))
                    .put("idfrontpic", call.user.optString("id_front_pic")).put("idbackpic", call.user.optString("id_back_pic"))
                    .put("remark", call.user.optString("comment")).put("status", call.user.optString("carrier_status"));
            JSONObject answer = StandInServer.oldAnswer("1", "查询成功").put("rs", record);
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, record.get(key));
            }
            return answer;
        });

        // An ID verification with both photos waits for review ("D"), as the main form's certification does.
        server.onOld("/driver/appUserAuth", call -> {
            byte[] front = call.bytes("frontPic");
            byte[] back = call.bytes("backPic");
            if (call.user == null) {
                return StandInServer.oldAnswer("2", "用户不存在");
            }
            if (front == null || back == null || front.length == 0 || back.length == 0) {
                return StandInServer.oldAnswer("2", "请上传身份证正反面照片");
            }
            if (call.get("name").isEmpty() || call.get("idNo").isEmpty() || call.get("addr").isEmpty()) {
                return StandInServer.oldAnswer("2", "请填写完整的身份信息");
            }
            String id = call.user.optString("user_id") + "_" + UUID.randomUUID().toString().replace("-", "");
            call.user.put("id_front_pic", server.storeFile("idfront_" + id + ".jpg", front));
            call.user.put("id_back_pic", server.storeFile("idback_" + id + ".jpg", back));
            call.user.put("real_name", call.get("name"));
            call.user.put("id_no", call.get("idNo"));
            call.user.put("id_addr", call.get("addr"));
            call.user.put("carrier_name", call.get("name"));
            call.user.put("carrier_status", "D");
            call.user.put("comment", "");
            return StandInServer.oldAnswer("1", "已提交审核");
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
