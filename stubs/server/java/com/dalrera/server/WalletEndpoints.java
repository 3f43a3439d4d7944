/* Server stand-in: wallet methods (balance, withdrawal accounts, payment password, transactions). */
package com.dalrera.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import static com.dalrera.server.StandInServer.fail;
import static com.dalrera.server.StandInServer.ok;

class WalletEndpoints {

    static void register(final StandInServer server) {
        // is_set_pwd: whether the carrier has a payment password yet (Y / N).
        server.on("yunba.carrier.v1.wallet.get", true, call -> {
            JSONObject wallet = wallet(server, call);
            Map<String, Object> answer = StandInServer.toMap(wallet, "balance", "wx_acc", "alipay_acc", "is_wx_bind", "is_ali_bind");
            answer.put("is_set_pwd", wallet.optString("payment_pwd").isEmpty() ? "N" : "Y");
            return ok(answer);
        });

        server.on("yunba.carrier.v1.wallet.transactions.list.get", true, call -> ok(wallet(server, call).getJSONArray("transactions")));

        // The payment password is kept as the app sends it (MD5 hex of the six digits).
        server.on("yunba.carrier.v1.account.password.add", true, call -> {
            JSONObject wallet = wallet(server, call);
            if (!wallet.optString("payment_pwd").isEmpty()) {
                return fail("已设置支付密码");
            }
            return setPassword(wallet, call.get("payment_pwd"));
        });

        server.on("yunba.carrier.v1.wallet.password.old.validate", true, call ->
                oldPasswordMatches(wallet(server, call), call) ? ok(null) : fail("原支付密码错误"));

        server.on("yunba.carrier.v1.wallet.password.update", true, call -> {
            JSONObject wallet = wallet(server, call);
            if (!oldPasswordMatches(wallet, call)) {
                return fail("原支付密码错误");
            }
            return setPassword(wallet, call.get("new_payment_pwd"));
        });

        // Forgotten password: a code goes to the carrier's own phone; validate checks it and reset
        // checks it again before it is used up.
        server.on("yunba.carrier.v1.smscode.send", true, call -> {
            server.sendCode(call.user.getString("carrier_phone"), false);
            return ok(null);
        });

        server.on("yunba.carrier.v1.wallet.password.code.validate", true, call ->
                server.checkCode(call.user.getString("carrier_phone"), call.get("code")) ? ok(null) : fail("验证码错误"));

        server.on("yunba.carrier.v1.wallet.password.reset", true, call -> {
            String tel = call.user.getString("carrier_phone");
            if (!server.checkCode(tel, call.get("code"))) {
                return fail("验证码错误");
            }
            server.forgetCode(tel);
            return setPassword(wallet(server, call), call.get("payment_pwd"));
        });

        // Binds a withdrawal account: WeChat by its unionid, Alipay by the account.
        server.on("yunba.carrier.v1.wallet.category.add", true, call -> {
            JSONObject wallet = wallet(server, call);
            String type = call.get("payment_type");
            String account = call.get("wx".equals(type) ? "wx_unionid" : "alipay_acc");
            if (!("wx".equals(type) || "ali".equals(type)) || account.isEmpty()) {
                return fail("绑定失败");
            }
            wallet.put(type.equals("wx") ? "wx_acc" : "alipay_acc", account);
            wallet.put(type.equals("wx") ? "is_wx_bind" : "is_ali_bind", "Y");
            return ok(null);
        });
    }

    private static boolean oldPasswordMatches(JSONObject wallet, StandInServer.Call call) {
        return !wallet.optString("payment_pwd").isEmpty() && wallet.optString("payment_pwd").equals(call.get("old_payment_pwd"));
    }

    private static StandInServer.Reply setPassword(JSONObject wallet, String password) throws Exception {
        if (password.isEmpty()) {
            return fail("支付密码不能为空");
        }
        wallet.put("payment_pwd", password);
        return ok(null);
    }

    /** The caller's wallet; a carrier without one gets an empty wallet. */
    static JSONObject wallet(StandInServer server, StandInServer.Call call) throws Exception {
        String userId = call.user.getString("user_id");
        JSONObject wallet = server.findBy("wallets", "user_id", userId);
        if (wallet == null) {
            wallet = new JSONObject().put("user_id", userId).put("balance", "0.0").put("wx_acc", "").put("alipay_acc", "")
                    .put("is_wx_bind", "N").put("is_ali_bind", "N").put("payment_pwd", "").put("transactions", new JSONArray());
            server.data.getJSONArray("wallets").put(wallet);
        }
        return wallet;
    }
}
