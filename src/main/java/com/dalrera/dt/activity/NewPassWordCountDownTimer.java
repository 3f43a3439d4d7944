/*
 * Drives the get-code button of NewPassWordActivity. Each tick shows the seconds left, and the
 * finish shows a resend label and enables the button again. Both callbacks skip the update when
 * getCodeButton is null.
 */
package com.dalrera.dt.activity;

import android.os.CountDownTimer;

/**
 * 短信验证弹窗中获取验证码按钮的倒计时
 */
class NewPassWordCountDownTimer extends CountDownTimer {

	private final NewPassWordActivity activity;

	NewPassWordCountDownTimer(NewPassWordActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (activity.getCodeButton != null) {
			// Integer division truncates, so 59,999 ms left shows 59 seconds.
			activity.getCodeButton.setText("重新获取" + millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onFinish() {
		if (activity.getCodeButton != null) {
			activity.getCodeButton.setText("重新发送");
			activity.getCodeButton.setEnabled(true);
		}
	}
}
