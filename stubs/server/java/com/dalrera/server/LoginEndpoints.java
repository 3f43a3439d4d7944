/*
 * Server stand-in: start-up and login methods (version check, captcha, SMS code, login by code, auto-login),
 * and the older screens' register, SMS code, code check, password reset and password login (old form).
 */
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

/**
 * Registers handlers on the given server for the version check, captcha, SMS code and login
 * methods, both in the JSON form (server.on) and in the older form (onOld), which answers through
 * oldAnswer with "1" for success, "2" for failure and "3" for a login from a new device. A captcha
 * challenge is kept in a map local to register and is removed by the first validate call that
 * names it, so each challenge can be answered at most once. A code that passes checkCode is
 * dropped with forgetCode. /driver/verifyCode also marks the phone in the verified_phones object
 * of server.data, and resetPwd and userLogin remove that mark when they use it. A new carrier gets
 * a user_id of 10001 plus the current number of carriers, and a user_code of "C" followed by the
 * phone from its eighth character.
 */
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

        // Old form: a crash report from the app (its user "uid" and the report "e"), kept with its time.
        server.onOld("/driver/reportError", call -> {
            if (call.get("e").isEmpty()) {
                return StandInServer.oldAnswer("2", "报告为空");
            }
            server.data.getJSONArray("error_reports").put(new JSONObject().put("uid", call.get("uid"))
                    .put("e", call.get("e")).put("time", System.currentTimeMillis()));
            server.print("error report from " + call.get("uid"));
            return StandInServer.oldAnswer("1", "已收到");
        });

        // ---- old form ----

        server.onOld("/driver/sendMsg", call -> {
            String tel = call.get("phone");
            if (!tel.matches(PHONE)) {
                return StandInServer.oldAnswer("2", "手机号码无效");
            }
            server.sendCode(tel, false);
            return StandInServer.oldAnswer("1", "验证码已发送");
        });

        // A right code is used up; the phone counts as verified until a password reset, phone change or login uses it.
        server.onOld("/driver/verifyCode", call -> {
            String tel = call.get("phone");
            if (!server.checkCode(tel, call.get("code"))) {
                return StandInServer.oldAnswer("2", "验证码错误");
            }
            server.forgetCode(tel);
            verified(server).put(tel, true);
            return StandInServer.oldAnswer("1", "验证成功");
        });

        // A new carrier with the password as the app sends it (its MD5) and the device it registered on.
        server.onOld("/driver/regUser", call -> {
            String tel = call.get("phone");
            if (!tel.matches(PHONE)) {
                return StandInServer.oldAnswer("2", "手机号码无效");
            }
            if (server.findBy("carriers", "carrier_phone", tel) != null) {
                return StandInServer.oldAnswer("2", "该手机号已注册");
            }
            if (!server.checkCode(tel, call.get("code"))) {
                return StandInServer.oldAnswer("2", "验证码错误");
            }
            server.forgetCode(tel);
            JSONObject carrier = newCarrier(server, tel);
            carrier.put("carrier_name", call.get("userName"));
            carrier.put("pwd", call.get("pwd"));
            carrier.put("device_mark", call.get("mark"));
            carrier.put("channel", call.get("channel"));
            return StandInServer.oldAnswer("1", "注册成功").put("rs", oldUser(server, carrier));
        });

        server.onOld("/driver/resetPwd", call -> {
            String tel = call.get("phone");
            JSONObject carrier = server.findBy("carriers", "carrier_phone", tel);
            if (carrier == null) {
                return StandInServer.oldAnswer("2", "该手机号未注册");
            }
            if (call.get("pwd").isEmpty() || verified(server).remove(tel) == null) {
                return StandInServer.oldAnswer("2", "请先验证手机号");
            }
            carrier.put("pwd", call.get("pwd"));
            return StandInServer.oldAnswer("1", "密码已重置");
        });

        // Phone and password; a device other than the carrier's last one needs the phone verified first.
        server.onOld("/driver/userLogin", call -> {
            String tel = call.get("name");
            JSONObject carrier = server.findBy("carriers", "carrier_phone", tel);
            if (carrier == null || carrier.optString("pwd").isEmpty() || !carrier.optString("pwd").equals(call.get("pwd"))) {
                return StandInServer.oldAnswer("2", "用户名或密码错误");
            }
            String device = carrier.optString("device_mark");
            if (!device.isEmpty() && !device.equals(call.get("mark")) && verified(server).remove(tel) == null) {
                return StandInServer.oldAnswer("3", "您在新的设备上登录，请先进行短信验证");
            }
            verified(server).remove(tel);
            carrier.put("device_mark", call.get("mark"));
            return StandInServer.oldAnswer("1", "登录成功").put("rs", oldUser(server, carrier));
        });
    }

    static final String PHONE = "1[3-9]\\d{9}";

    /** Phones whose SMS code was checked by /driver/verifyCode (kept with the data, so a reset forgets them). */
    static JSONObject verified(StandInServer server) throws Exception {
        if (!server.data.has("verified_phones")) {
            server.data.put("verified_phones", new JSONObject());
        }
        return server.data.getJSONObject("verified_phones");
    }

    /** A carrier as the older screens keep it (the keys of UserInfo), with a login token. */
    static JSONObject oldUser(StandInServer server, JSONObject carrier) throws Exception {
        return new JSONObject().put("userid", carrier.optString("user_id")).put("code", carrier.optString("user_code"))
                .put("userName", carrier.optString("carrier_name")).put("tel", carrier.optString("carrier_phone"))
                .put("img", carrier.optString("carrier_avatar")).put("carrierStatus", carrier.optString("carrier_status"))
                .put("isPrivate", carrier.optString("is_private")).put("isVIP", carrier.optString("is_vip"))
                .put("addr", carrier.optString("id_addr")).put("realName", carrier.optString("real_name")).put("token", server.issueToken(carrier.optString("user_id")));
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
