/*
 * Stops automatic ad scrolling while a finger is down or moving, and starts the timer again when
 * the finger lifts or the touch is cancelled.
 */
package com.dalrera.comm.adscroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * 手指按住广告时停止自动滚动，松开后重新开始
 */
class AdTouchListener implements View.OnTouchListener {

	private final ADImgScroll scroll;

	AdTouchListener(ADImgScroll scroll) {
		this.scroll = scroll;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			scroll.stopAutoScroll();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scroll.stopAutoScroll();
			scroll.startTimer();
			break;
		default:
			break;
		}
		// Returning false leaves the event to the pager, so swipes and clicks still work.
		return false;
	}
}
