/*
 * Keeps the radio tabs of MyAccountNumberActivity in step with the ViewPager. The selected page
 * checks basicRadio or personalRadio, and the scroll callbacks do nothing.
 */
package com.dalrera.dt.activity;

import android.support.v4.view.ViewPager;

/**
 * 我的账户页左右滑动时，选中对应的页签（0 基本信息，1 个人认证）
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final MyAccountNumberActivity activity;

	PageChangeListener(MyAccountNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			activity.basicRadio.setChecked(true);
			break;
		case 1:
			activity.personalRadio.setChecked(true);
			break;
		// A page beyond 1 leaves both radios as they are.
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
