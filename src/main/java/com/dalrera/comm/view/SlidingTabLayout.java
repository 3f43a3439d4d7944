/*
 * Horizontal strip of caller-built tabs linked to a ViewPager. addTab gives each tab an equal
 * share of the width and a click that selects its page. setViewPager fills tab titles from the
 * adapter and listens for page changes. onDraw paints the dividers and the selected tab's
 * indicator in colors from the TabColorizer, and page events are passed on to any listener set
 * with setOnPageChangeListener.
 */
package com.dalrera.comm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横排的页签，和 ViewPager 联动：点页签翻到那一页，翻页时在当前页签下画指示条
 * （颜色由 TabColorizer 给出），页签间画分隔线
 */
public class SlidingTabLayout extends LinearLayout {

	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private final List<View> tabs = new ArrayList<View>();
	private final Paint paint = new Paint();
	/**
	 * Three density-independent pixels, truncated: density 2 gives 6 pixels.
	 */
	private final int indicatorHeight;
	private ViewPager viewPager;
	private TabColorizer colorizer;
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Index of the selected page; it stays 0 until the pager reports a selection.
	 */
	private int selected;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout normally skips onDraw; this turns it on so the indicator and dividers get
		// painted.
		setWillNotDraw(false);
		indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
	}

	/** 加一个页签视图；textViewId 是其中的标题（由 ViewPager 的页标题填） */
	public void addTab(View tab, int textViewId) {
		// The title view's id is kept in the tag so setViewPager can look it up later.
		tab.setTag(textViewId);
		// Read before the tab is added, so the first tab opens page 0, the second page 1, and so
		// on.
		final int position = tabs.size();
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager != null) {
					viewPager.setCurrentItem(position);
				}
			}
		});
		tabs.add(tab);
		// Zero width with weight 1 splits the strip evenly across all tabs.
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public View getCustomTabView(int position) {
		return tabs.get(position);
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		this.colorizer = colorizer;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
		// Only tabs that have a matching page get a title; with 3 tabs and 2 pages, the third tab
		// keeps its own text.
		for (int i = 0; i < tabs.size() && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
			View text = tabs.get(i).findViewById((Integer) tabs.get(i).getTag());
			CharSequence title = pager.getAdapter().getPageTitle(i);
			if (text instanceof TextView && title != null) {
				((TextView) text).setText(title);
			}
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Only the selected page is tracked; scroll offsets do not move the indicator.
				selected = position;
				invalidate();
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a colorizer has been set.
		if (colorizer == null || tabs.isEmpty()) {
			return;
		}
		for (int i = 0; i < tabs.size(); i++) {
			View tab = tabs.get(i);
			if (i > 0) {
				paint.setColor(colorizer.getDividerColor(i));
				// Each divider sits on a tab's left edge, the first tab excepted, and covers the
				// middle half of the height.
				canvas.drawRect(tab.getLeft(), getHeight() / 4f, tab.getLeft() + 1, getHeight() * 3 / 4f, paint);
			}
		}
		// The index is capped at the last tab when there are more pages than tabs, but the color
		// is still requested for the real page.
		View current = tabs.get(Math.min(selected, tabs.size() - 1));
		paint.setColor(colorizer.getIndicatorColor(selected));
		canvas.drawRect(current.getLeft(), getHeight() - indicatorHeight, current.getRight(), getHeight(), paint);
	}
}
