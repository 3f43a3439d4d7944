/*
 * Collects an Alipay account and posts it, with payment_type "ali" and the stored user's token, to
 * the wallet-binding endpoint. Input that Utils.isNull rejects is refused with a toast before any
 * request is made. On result "1" the screen finishes with code 2001 and the account in
 * "result_value". A server failure toasts its info and a null result toasts a connection error; in
 * both cases the screen stays open.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.common.Constant;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;

/**
 * 绑定支付宝：成功后以 2001 返回，"result_value" 为绑定的账号
 */
public class WeChatOrAliPayBindingActivity extends BaseActivity {

    private EditText bindingAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_or_alipay_binding);
        tvTitle.setText("绑定支付宝");
        bindingAccount = (EditText) findViewById(R.id.binding_account);
        findViewById(R.id.binding_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = bindingAccount.getText().toString().trim();
                if (Utils.isNull(account)) {
                    Utils.toast(WeChatOrAliPayBindingActivity.this, "请输入支付宝账号");
                } else {
                    aliBinding(account);
                }
            }
        });
    }

    /**
     * 绑定支付宝，与 WXUtil 绑定微信同一接口
     */
    private void aliBinding(final String account) {
        // account is final because the callback puts it into the returned intent.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("payment_type", "ali");
        map.put("alipay_acc", account);
        map.put("token", UserService.getUser(this).getToken());
        DefaultHttpUtils.executePostByStream(this, Constant.ADD_BINGDING_WALLET, map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        Intent data = new Intent();
                        data.putExtra("result_value", account);
                        // The caller has to test for code 2001 rather than RESULT_OK, and
                        // setResult must run before finish for the data to reach the caller.
                        setResult(2001, data);
                        finish();
                    } else {
                        Utils.toast(WeChatOrAliPayBindingActivity.this, result.getInfo());
                    }
                } else {
                    Utils.toast(WeChatOrAliPayBindingActivity.this, "连接异常");
                }
            }
        });
    }
}
