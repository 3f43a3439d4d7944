/*
 * Handles the registration answer. On success it builds the user from the server's map, fills an
 * empty phone or name from the submitted form and saves the user. It then stops the countdown and
 * SMS listening and goes to the car status screen. A failure shows the server's info in the error
 * dialog.
 */
package com.dalrera.dt.activity;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * driver.regUser 的回答：成功时保存新用户（服务器回的用户数据，缺的手机号、姓名取自提交的表单），
 * 停止短信监听并进入车辆状态页；失败时弹出错误对话框
 */
@SuppressWarnings("unchecked")
class RegSubmitCallback implements ResultCallback {

    private final RegActivity activity;
    private final HashMap<String, String> params;

    RegSubmitCallback(RegActivity activity, HashMap<String, String> params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onResult(HttpResult result) {
        if (!"1".equals(result.getResult())) {
            activity.showErrorDialog(result.getInfo());
            return;
        }
        // A rsObj that is not a map, including null, yields an empty UserInfo, so the phone and
        // name then come only from the form.
        UserInfo user = result.getRsObj() instanceof Map
                ? new UserInfo((Map<String, ?>) result.getRsObj()) : new UserInfo();
        if (user.getTel() == null || "".equals(user.getTel())) {
            user.setTel(params.get("phone"));
        }
        if (user.getUserName() == null || "".equals(user.getUserName())) {
            user.setUserName(params.get("userName"));
        }
        UserService.saveUserInfo(activity, user);

        // The receiver is unregistered at most once: the field is nulled afterwards, so a later
        // null check skips it.
        activity.countDownTimer.cancel();
        if (activity.smsReceiver != null) {
            activity.unregisterReceiver(activity.smsReceiver);
            activity.smsReceiver = null;
        }
        activity.navigateToCarStatus(user);
    }
}
