/*
 * Countdown that marks an AnimationView load as failed when time runs out; ticks are ignored.
 */
package com.dalrera.dt.view;

import android.os.CountDownTimer;

/**
 * 上传图片的加载超时：时间到了还在加载就显示失败
 */
class TimeoutTimer extends CountDownTimer {

	private final AnimationView view;

	TimeoutTimer(AnimationView view, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.view = view;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		// If the progress bar is no longer visible at the end, nothing happens.
		if (view.progressBar.getVisibility() == android.view.View.VISIBLE) {
			view.showFailure();
		}
	}
}
