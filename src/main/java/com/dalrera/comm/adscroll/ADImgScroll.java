/*
 * A ViewPager that shows ad images in an endless loop. setData builds the image views, attaches
 * click targets, starts loading, starts auto-scroll and installs the adapter. initIndicators then
 * adds one dot per image. When more than one view exists, the inner adapter reports
 * Integer.MAX_VALUE pages and maps each position to a view by modulo. startAutoScroll swaps in a
 * FixedSpeedScroller and schedules a repeating timer task, and stopAutoScroll cancels that timer.
 */
package com.dalrera.comm.adscroll;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class ADImgScroll extends ViewPager {
	List<ImageView> imageViews;
	private ImagePagerAdapter pagerAdapter;
	Activity activity;
	private Timer timer;
	private int interval = 0;
	LinearLayout indicatorContainer;
	int scrollIndex = 0;
	int currentIndex = 0;
	/** The number of images, and of indicators; two images have two views each. */
	int imageCount = 0;

	public ADImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(Activity activity,
			LinearLayout indicatorContainer, String[] data,
			String[] clickTarget) {
	
		this.activity = activity;
		this.indicatorContainer = indicatorContainer;
		imageViews = new ArrayList<ImageView>();
		// imageCount stays the number of images even when four views are built for two, so the
		// indicators match the images.
		imageCount = data.length;
		// With two images the pages on both sides of the current one show the same image, and
		// one view can't stand in both places: each image then gets a second view.
		int viewCount = data.length == 2 ? 4 : data.length;
		for (int n = 0; n < viewCount; n++) {
			// Views wrap back over the images, e.g. with two images n = 0,1,2,3 gives i = 0,1,0,1.
			// clickTarget must be at least as long as data.
			int i = n % data.length;
			ImageView im = new ImageView(this.activity);
			im.setScaleType(ImageView.ScaleType.FIT_XY);
			if (!StringUtil.isEmpty(clickTarget[i])) {
				String target = "";
				if (clickTarget[i].toLowerCase(Locale.CHINA).startsWith(
						"http://") || clickTarget[i].toLowerCase(Locale.CHINA).startsWith("https://")) {
					target = clickTarget[i];
				} else {
					target = "http://" + clickTarget[i];
				}
				im.setOnClickListener(new AdClickListener(this, target));
			}
			imageViews.add(im);
			com.dalrera.dt.base.ImageLoader.displayImage(data[i], im);
			// Auto-scroll starts only after the last view is added, so its size check counts every
			// view.
			if (n == viewCount - 1) {
				startAutoScroll(5000);
			}
		}
		pagerAdapter = new ImagePagerAdapter();

		setAdapter(pagerAdapter);
	}

	/**
	 * 初始化图标
	 */
	public void initIndicators() {
		// Must run after setData, since imageViews is created there. The first dot is highlighted
		// before the page listener is attached.
		if (indicatorContainer != null && !imageViews.isEmpty()) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (int i = 0; i < imageCount; i++) {
				indicatorContainer.addView(inflater.inflate(
						R.layout.ad_bottom_item, null));
			}
			indicatorContainer
					.getChildAt(0)
					.findViewById(R.id.ad_item_v)
					.setBackgroundResource(
							R.drawable.dot_focused);
			setOnPageChangeListener(new AdPageChangeListener(this));
		}
	}

	public int getCurIndex() {
		return currentIndex;
	}

	private class ImagePagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			// Zero or one view reports the real count, so a single image cannot be swiped.
			// Otherwise the count is effectively unbounded so the pager never reaches an end.
			return imageViews.size() <= 1 ? imageViews.size()
					: Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * The same ImageView serves many positions, so it is detached before being re-added. For
		 * example, with 3 views, position 7 uses view 1.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).removeView((View) imageViews.get(position
					% imageViews.size()));
			((ViewPager) container).addView(
					(View) imageViews.get(position % imageViews.size()), 0);

			return imageViews.get(position % imageViews.size());
		}

		/**
		 * Nothing is removed here. Views stay attached until a later instantiateItem moves them.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

	}

	/**
	 * 开始广告滚动
	 */
	public void startAutoScroll(int interval) {
		this.interval = interval;
		// An interval of 0, or only one view, installs no scroller or timer, but the pager is
		// still moved to page 0.
		if (interval == 0 || imageViews.size() <= 1) {
		} else {
			FixedSpeedScroller scroller = new FixedSpeedScroller(activity);
			// 替换ViewPager的属性mScroller
			scroller.attachToPager(this, 700);
			startTimer();
			setOnTouchListener(new AdTouchListener(this));
		}
		setCurrentItem(0);
	}

	/**
	 * 停止广告滚动
	 */
	public void stopAutoScroll() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 开启计时器
	 */
	public void startTimer() {
		try {
			// Cancelling first keeps repeated calls from leaving two timers running.
			stopAutoScroll();
			timer = new Timer();
			// The first tick comes after one interval, and ticks then repeat every interval
			// milliseconds.
			timer.schedule(new AdTimerTask(this), interval, interval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
