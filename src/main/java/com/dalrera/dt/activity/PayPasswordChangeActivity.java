package com.dalrera.dt.activity;

import android.content.Intent;

import com.dalrera.dt.common.Constant;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;

/**
 * 修改支付密码：与 PayPasswordActivity 同样输入六位（标题、提示取自 extras），六位输完即校验原支付密码，
 * 通过后到 PayPasswordActivity 输入新密码（type 沿用 extras 的 "reset"）。
 */
public class PayPasswordChangeActivity extends PayPasswordActivity {

    /**
     * Checks the old password, encoded as PayPasswordAgainActivity sends it. A pass opens the
     * new-password step with the old password; a failure shows the server's info and clears the
     * boxes for another try.
     */
    @Override
    protected void onPasswordEntered(final String oldPayPassword) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("old_payment_pwd", Utils.encode(oldPayPassword));
        DefaultHttpUtils.executePostByStream(PayPasswordChangeActivity.this, Constant.CHECK_PAY_PASSWORD, map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if ("1".equals(result.getResult())) {
                    Intent intent = new Intent(PayPasswordChangeActivity.this, PayPasswordActivity.class);
                    intent.putExtra("title", "新支付密码");
                    intent.putExtra("hint", "请输入新支付密码");
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    intent.putExtra("oldPayPassword", oldPayPassword);
                    startActivity(intent);
                    finish();
                } else {
                    Utils.toast(PayPasswordChangeActivity.this, result.getInfo());
                    payPassword.setText("");
                }
            }
        });
    }
}
