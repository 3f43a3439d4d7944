/*
 * Keeps the dot indicator in step with the ad pager: each selected page is saved as the scroll
 * index, the previous dot is reset and the new one is focused.
 */
package com.dalrera.comm.adscroll;

import android.support.v4.view.ViewPager;

import com.dalrera.dt.R;

/**
 * 翻页时记下当前图片并把圆点移到它下面
 */
class AdPageChangeListener implements ViewPager.OnPageChangeListener {

	private final ADImgScroll scroll;

	AdPageChangeListener(ADImgScroll scroll) {
		this.scroll = scroll;
	}

	@Override
	public void onPageSelected(int position) {
		int count = scroll.imageCount;
		if (count == 0) {
			return;
		}
		scroll.scrollIndex = position;
		// Page positions can run past the image count, so the dot is the remainder; with 3 images,
		// page 7 lights dot 1.
		int index = position % count;
		scroll.indicatorContainer.getChildAt(scroll.currentIndex).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.dot_normal);
		scroll.indicatorContainer.getChildAt(index).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.dot_focused);
		scroll.currentIndex = index;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
