/*
 * Handles the server's answer to the reset-password code check. A result other than "1" shows the
 * server info in an error dialog. A result of "1" stops the countdown, drops the SMS receiver and
 * passes a UserInfo that holds only the checked phone number to the new-password step.
 */
package com.dalrera.dt.activity;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;

import java.util.HashMap;

/**
 * driver.verifyCode 的回答：验证码正确时停止短信监听并进入设置新密码页（带上手机号）；
 * 否则弹出错误对话框
 */
class ResetVerifyCallback implements ResultCallback {

    private final ResetPassWordActivity activity;
    private final HashMap<String, String> params;

    ResetVerifyCallback(ResetPassWordActivity activity, HashMap<String, String> params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onResult(HttpResult result) {
        if (!"1".equals(result.getResult())) {
            activity.showErrorDialog(result.getInfo());
            return;
        }
        activity.countDownTimer.cancel();
        // Clearing the field after unregistering keeps a later check from unregistering the same
        // receiver a second time.
        if (activity.smsReceiver != null) {
            activity.unregisterReceiver(activity.smsReceiver);
            activity.smsReceiver = null;
        }
        UserInfo user = new UserInfo();
        user.setTel(params.get("phone"));
        activity.navigateToNewPassword(user);
    }
}
