/*
 * Acts only on SmsReciver.MSG_CODE messages that carry an object, and only while authCodeInput
 * exists. Any other message is ignored.
 */
package com.dalrera.dt.activity;

import android.os.Handler;
import android.os.Message;

import com.dalrera.comm.util.SmsReciver;

/**
 * 短信验证弹窗的 Handler：SmsReciver 取出的验证码填入弹窗的验证码框
 */
class NewPassWordSmsHandler extends Handler {

	private final NewPassWordActivity activity;

	NewPassWordSmsHandler(NewPassWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == SmsReciver.MSG_CODE && msg.obj != null && activity.authCodeInput != null) {
			activity.authCodeInput.setText((String) msg.obj);
		}
	}
}
