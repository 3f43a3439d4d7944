/*
 * Counts down the phone-number screen's get-code button. Each tick writes the whole seconds left,
 * and the finish restores the resend label and enables the button again.
 */
package com.dalrera.dt.activity;

import android.os.CountDownTimer;

/**
 * 修改手机号页获取验证码按钮的倒计时
 */
class PhoneSettingCountDownTimer extends CountDownTimer {

	private final PhoneSettingActivity activity;

	PhoneSettingCountDownTimer(PhoneSettingActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (activity.getCodeButton != null) {
			// Integer division truncates, so 59500 ms left shows 59.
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
