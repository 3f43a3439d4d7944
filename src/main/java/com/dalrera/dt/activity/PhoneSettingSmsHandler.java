/*
 * Fills the phone-number screen's code box with the code that SmsReciver posts to this Handler.
 */
package com.dalrera.dt.activity;

import android.os.Handler;
import android.os.Message;

import com.dalrera.comm.util.SmsReciver;

/**
 * 修改手机号页的短信 Handler：SmsReciver 取出的验证码填入验证码框
 */
class PhoneSettingSmsHandler extends Handler {

	private final PhoneSettingActivity activity;

	PhoneSettingSmsHandler(PhoneSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message kinds, and a message with no code, are ignored, so the box keeps what the
		// user typed.
		if (msg.what == SmsReciver.MSG_CODE && msg.obj != null) {
			activity.verifyCodeInput.setText((String) msg.obj);
		}
	}
}
