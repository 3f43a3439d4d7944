/* Server stand-in: wallet methods (balance, withdrawal accounts, payment password, transactions). */
package com.dalrera.server;

import org.json.JSONObject;

import static com.dalrera.server.StandInServer.ok;

class WalletEndpoints {

    static void register(final StandInServer server) {
        server.on("yunba.carrier.v1.wallet.get", true, call -> ok(StandInServer.toMap(wallet(server, call),
                "balance", "wx_acc", "alipay_acc", "is_wx_bind", "is_ali_bind")));
    }

    /** The caller's wallet; a carrier without one gets an empty wallet. */
    static JSONObject wallet(StandInServer server, StandInServer.Call call) throws Exception {
        String userId = call.user.getString("user_id");
        JSONObject wallet = server.findBy("wallets", "user_id", userId);
        if (wallet == null) {
            wallet = new JSONObject().put("user_id", userId).put("balance", "0.0").put("wx_acc", "").put("alipay_acc", "")
                    .put("is_wx_bind", "N").put("is_ali_bind", "N").put("payment_pwd", "");
            server.data.getJSONArray("wallets").put(wallet);
        }
        return wallet;
    }
}
