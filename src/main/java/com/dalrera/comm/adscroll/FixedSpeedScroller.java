/*
 * A Scroller that ignores the duration callers ask for and always animates over scrollDuration,
 * which is 500 ms unless changed. attachToPager sets that duration and then writes this object
 * into ViewPager's private mScroller field by reflection. If the field cannot be found or set, the
 * exception is swallowed and the pager keeps its own scroller.
 */
package com.dalrera.comm.adscroll;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixedSpeedScroller extends Scroller {
	private int scrollDuration = 500;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void attachToPager(ViewPager viewPager, int duration) {
		try {
			Field scroller_field = ViewPager.class.getDeclaredField("mScroller");
			scroller_field.setAccessible(true);
			// 重新设置自定义属性mScroller为自己重写的Scrollr
			setScrollDuration(duration);
			// The duration is set before the swap, so the pager's first scroll after this line
			// already uses it.
			scroller_field.set(viewPager, this);
		} catch (Exception e) {
		}
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is discarded, so every page change takes the same time.
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	/**
	 * 设置scroll durationTime 时间
	 * 
	 * @param scrollDuration
	 */
	public void setScrollDuration(int scrollDuration) {
		this.scrollDuration = scrollDuration;
	}

	public int getScrollDuration() {
		return this.scrollDuration;
	}
}
