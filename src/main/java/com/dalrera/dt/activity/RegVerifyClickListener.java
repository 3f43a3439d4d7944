/*
 * Requests a registration code by SMS for the typed phone. Once the phone passes the empty and
 * format checks, it registers the SMS receiver, starts the countdown and disables the button
 * before the request goes out. A failed send stops the countdown and re-enables the button at
 * once.
 */
package com.dalrera.dt.activity;

import android.content.IntentFilter;
import android.view.View;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.SmsReciver;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.utils.Verfy;

import java.util.HashMap;

/**
 * 获取注册验证码：向填写的手机号发短信，开始 120 秒倒计时，并监听短信自动填入验证码
 */
class RegVerifyClickListener implements View.OnClickListener {

    private final RegActivity activity;

    RegVerifyClickListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String phone = activity.phoneEdit.getText().toString().trim();
        if ("".equals(phone)) {
            Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Verfy.checkPhone(phone)) {
            Toast.makeText(activity, "输入的手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        // The null check keeps repeated clicks from registering a second receiver;
        // RegSubmitCallback unregisters it and sets the field back to null.
        if (activity.smsReceiver == null) {
            activity.smsReceiver = new SmsReciver(activity.handler);
            activity.registerReceiver(activity.smsReceiver, new IntentFilter(SmsReciver.ACTION));
        }
        // The countdown starts before any answer arrives, and with the button disabled a second
        // request cannot be sent while one is pending.
        activity.countDownTimer.start();
        activity.getVerifyCodeButton.setEnabled(false);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        ApiClient.requestQuietly(activity, "driver.sendMsg", params, new ResultCallback() {
            @Override
            public void onResult(HttpResult result) {
                if (!"1".equals(result.getResult())) {
                    Toast.makeText(activity, "发送失败，" + result.getInfo(), Toast.LENGTH_SHORT).show();
                    activity.countDownTimer.cancel();
                    // cancel does not run onFinish, so it is called directly to restore the label
                    // and enable the button.
                    activity.countDownTimer.onFinish();
                }
            }
        });
    }
}
