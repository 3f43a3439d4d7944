/* Server stand-in: start-up and login methods (version check, captcha, SMS code, login by code, auto-login). */
package com.dalrera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.dalrera.server.StandInServer.fail;
import static com.dalrera.server.StandInServer.ok;

class LoginEndpoints {

    static void register(final StandInServer server) {
        /* challenge -> the server status it was issued with */
        final Map<String, String> challenges = new ConcurrentHashMap<>();

        server.on("yunba.carrier.v1.version.get", false, call -> {
            JSONObject version = server.data.getJSONObject("version");
            String apk = "ybsj_" + version.getString("ver_code") + ".apk";
            Map<String, Object> map = StandInServer.toMap(version, "ver_code", "vername", "verdesc", "ismandatory");
            map.put("downSrc", server.storeFile(apk, ("package " + version.getString("vername")).getBytes(StandardCharsets.UTF_8)));
            return ok(map);
        });

        server.on("yunba.common.v1.geetest.register", false, call -> {
            String challenge = UUID.randomUUID().toString().replace("-", "");
            String status = "1";
            challenges.put(challenge, status);
            Map<String, Object> resStr = new HashMap<>();
            resStr.put("success", 1);
            resStr.put("gt", "stand-in");
            resStr.put("challenge", challenge);
            resStr.put("new_captcha", true);
            Map<String, Object> map = new HashMap<>();
            map.put("resStr", resStr);
            map.put("gtServerStatus", status);
            return ok(map);
        });

        // The captcha answer must carry a challenge this server issued, with the status it was
        // issued with; then the code is sent by SMS, or by voice when voice is "0".
        server.on("yunba.common.v1.geetest.validate", false, call -> {
            String challenge = call.get("geetest_challenge");
            String status = challenges.remove(challenge);
            if (status == null || !status.equals(call.get("gt_server_status")) || call.get("geetest_validate").isEmpty()) {
                return fail("验证失败，请重新验证");
            }
            String tel = call.get("tel");
            if (!tel.matches("1[3-9]\\d{9}")) {
                return fail("手机号码无效");
            }
            server.sendCode(tel, "0".equals(call.get("voice")));
            return ok(null);
        });

        server.on("yunba.carrier.v1.user.login.by.code", false, call -> {
            String tel = call.get("tel");
            if (!server.checkCode(tel, call.get("code"))) {
                return fail("验证码错误");
            }
            server.forgetCode(tel);
            JSONObject carrier = server.findBy("carriers", "carrier_phone", tel);
            if (carrier == null) {
                carrier = newCarrier(server, tel);
            }
            carrier.put("validate_key", UUID.randomUUID().toString().replace("-", ""));
            carrier.put("device_mark", call.get("device_mark"));
            return ok(loginAnswer(server, carrier, true));
        });

        server.on("yunba.carrier.v1.user.login.auto", false, call -> {
            JSONObject carrier = server.findBy("carriers", "user_id", call.get("user_id"));
            if (carrier == null || carrier.optString("validate_key").isEmpty()
                    || !carrier.optString("validate_key").equals(call.get("validate_key"))) {
                return fail("登录已失效，请重新登录");
            }
            carrier.put("device_mark", call.get("device_mark"));
            return ok(loginAnswer(server, carrier, false));
        });

        // The push device token of the logged-in carrier's device.
        server.on("yunba.carrier.v1.user.channel.update", true, call -> {
            call.user.put("channel_id", call.get("channel_id"));
            call.user.put("device_type", call.get("device_type"));
            return ok(null);
        });
    }

    private static JSONObject newCarrier(StandInServer server, String tel) throws Exception {
        JSONArray carriers = server.data.getJSONArray("carriers");
        JSONObject carrier = new JSONObject();
        carrier.put("user_id", String.valueOf(10001 + carriers.length()));
        carrier.put("user_code", "C" + tel.substring(7));
        carrier.put("carrier_name", "");
        carrier.put("carrier_phone", tel);
        carrier.put("carrier_status", "");
        carrier.put("is_private", "N");
        carrier.put("carrier_avatar", "");
        carrier.put("is_vip", "N");
        carriers.put(carrier);
        return carrier;
    }

    private static Map<String, Object> loginAnswer(StandInServer server, JSONObject carrier, boolean withKey) {
        Map<String, Object> map = StandInServer.toMap(carrier, "user_id", "user_code", "carrier_name", "carrier_phone",
                "carrier_status", "is_private", "carrier_avatar", "is_vip");
        if (withKey) {
            map.put("validate_key", carrier.optString("validate_key"));
        }
        map.put("token", server.issueToken(carrier.optString("user_id")));
        return map;
    }
}
