package com.dalrera.dt.activity;

import android.support.v4.view.ViewPager;

/**
 * Keeps MyAuthentication's radio tabs in step with the page swiped to: page 0 driver, page 1 car.
 */
public class AuthPageChangeListener implements ViewPager.OnPageChangeListener {

	private MyAuthentication activity;

	public AuthPageChangeListener(MyAuthentication activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			activity.driverAuthTab.setChecked(true);
		} else if (position == 1) {
			activity.carAuthTab.setChecked(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
