/*
 * Moves the ad pager on by one page per tick, posting the change to the UI thread because timer
 * tasks run on a background thread.
 */
package com.dalrera.comm.adscroll;

import java.util.TimerTask;

/**
 * 每个间隔翻到下一张广告（在界面线程上）
 */
class AdTimerTask extends TimerTask {

	private final ADImgScroll scroll;

	AdTimerTask(ADImgScroll scroll) {
		this.scroll = scroll;
	}

	@Override
	public void run() {
		scroll.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scroll.setCurrentItem(scroll.getCurrentItem() + 1);
			}
		});
	}
}
