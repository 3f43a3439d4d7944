/*
 * Handles the reply to the phone-change SMS request. On any result other than "1" it toasts the
 * server info, cancels the countdown and calls onFinish itself, because cancel does not call it.
 */
package com.dalrera.dt.activity;

import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;

/**
 * driver.sendMsg 的回答：发送失败时提示原因，停止倒计时让按钮可再点
 */
class SendSmsCallback implements ResultCallback {

	private final PhoneSettingActivity activity;

	SendSmsCallback(PhoneSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(HttpResult result) {
		if (!"1".equals(result.getResult())) {
			Toast.makeText(activity, "发送失败，" + result.getInfo(), Toast.LENGTH_SHORT).show();
			activity.countDownTimer.cancel();
			activity.countDownTimer.onFinish();
		}
	}
}
