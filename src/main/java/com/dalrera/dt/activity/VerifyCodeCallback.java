/*
 * Handles the code check for a phone change. A result of "1" hands over to the activity's
 * updatePhone; any other result toasts the server's reason after a fixed prefix.
 */
package com.dalrera.dt.activity;

import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;

/**
 * driver.verifyCode 的回答：验证码正确时提交新手机号；否则提示原因
 */
class VerifyCodeCallback implements ResultCallback {

	private final PhoneSettingActivity activity;

	VerifyCodeCallback(PhoneSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(HttpResult result) {
		if ("1".equals(result.getResult())) {
			activity.updatePhone();
		} else {
			Toast.makeText(activity, "修改失败，" + result.getInfo(), Toast.LENGTH_SHORT).show();
		}
	}
}
