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
    }
}
