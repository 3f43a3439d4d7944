/*
 * Cancel button of the SMS check popup: it stops the countdown, calls onFinish directly because
 * cancel alone does not call it, then closes the popup.
 */
package com.dalrera.dt.activity;

import android.view.View;

/**
 * 短信验证弹窗的取消：停止倒计时并关闭弹窗
 */
class AuthPopupCancelClickListener implements View.OnClickListener {

	private final NewPassWordActivity activity;

	AuthPopupCancelClickListener(NewPassWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.countDownTimer.cancel();
		activity.countDownTimer.onFinish();
		activity.authPopup.dismiss();
	}
}
