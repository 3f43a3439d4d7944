/*
 * Builds the four-tab main screen: a ViewPager whose pages are child fragments created in
 * onCreate, linked to a SlidingTabLayout of custom icon tabs. MenuPagerAdapter reads fragmentList
 * and titles by the same index, so the two must stay in the same order. A page listener swaps each
 * tab icon between its checked and unchecked drawable as the selection moves. Results from
 * area-selection activities are passed on to the pages as broadcasts chosen by request code.
 */
package com.dalrera.dt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrera.comm.view.SlidingTabLayout;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
	/**
	 * Filled once in onCreate; its order sets the page order and must match titles and the icon
	 * switches in the page listener.
	 */
	private List<Fragment> fragmentList;

	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;

	/**
	 * Read by getPageTitle with the page position; its four entries line up with the four
	 * fragments.
	 */
	private final static String[] titles = { "车载状态", "货源", "园区", "更多" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentList = new ArrayList<>();
		fragmentList.add(new CarStatusFragment());
		fragmentList.add(new GoodsSourceFragment());
		fragmentList.add(new ParkFragment());
		fragmentList.add(new MoreSetFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.main_tab, container, false);
		init(view, inflater);
		return view;
	}

	private void init(View v, LayoutInflater inflater) {
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		// The child fragment manager is used because the pages are nested inside this fragment.
		mViewPager.setAdapter(new MenuPagerAdapter(getChildFragmentManager()));
		mSlidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);

		// design tab layout
		View view;
		ImageView img;
		// Tabs are added in page order, and only the first gets its checked icon because page 0 is
		// shown first.
		view = inflater.inflate(R.layout.menu_item, null, false);
		img = (ImageView) view.findViewById(R.id.image);
		img.setImageDrawable(getResources().getDrawable(
				R.drawable.car_status_checked));
		mSlidingTabLayout.addTab(view, R.id.text);

		view = inflater.inflate(R.layout.menu_item, null, false);
		img = (ImageView) view.findViewById(R.id.image);
		img.setImageDrawable(getResources().getDrawable(
				R.drawable.source_unchecked));
		mSlidingTabLayout.addTab(view, R.id.text);

		view = inflater.inflate(R.layout.menu_item, null, false);
		img = (ImageView) view.findViewById(R.id.image);
		img.setImageDrawable(getResources().getDrawable(
				R.drawable.park_unchecked));
		mSlidingTabLayout.addTab(view, R.id.text);

		view = inflater.inflate(R.layout.menu_item, null, false);
		img = (ImageView) view.findViewById(R.id.image);
		img.setImageDrawable(getResources().getDrawable(
				R.drawable.more_unchecked));
		mSlidingTabLayout.addTab(view, R.id.text);

		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(
				android.R.color.black));
		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.green_stroke_color);
			}

			@Override
			public int getDividerColor(int position) {
				return getResources().getColor(android.R.color.black);
			}
		});

		mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Holds the page current at the last onPageScrolled call and starts at 0, matching the
			// initially checked first tab.
			private int oldPosition;

			@Override
			public void onPageSelected(int position) {
				ImageView img;
				// Nothing changes when the selected page equals oldPosition; otherwise, for
				// example moving from page 0 to page 2, all four icons are reset to unchecked and
				// then tab 2 alone is switched to checked.
				if (position != oldPosition) {
					// The bound 4 matches the four tabs added in init.
					for (int i = 0; i < 4; i++) {
						View view = mSlidingTabLayout.getCustomTabView(i);
						img = (ImageView) view.findViewById(R.id.image);
						switch (i) {
						case 0:
							img.setImageDrawable(getResources().getDrawable(
									R.drawable.car_status_unchecked));
							break;
						case 1:
							img.setImageDrawable(getResources().getDrawable(
									R.drawable.source_unchecked));
							break;
						case 2:
							img.setImageDrawable(getResources().getDrawable(
									R.drawable.park_unchecked));
							break;
						case 3:
							img.setImageDrawable(getResources().getDrawable(
									R.drawable.more_unchecked));
							break;
						}
					}
					// After the reset, only the selected tab gets its checked drawable.
					View view = mSlidingTabLayout
							.getCustomTabView(position);
					img = (ImageView) view.findViewById(R.id.image);
					switch (position) {
					case 0:
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.car_status_checked));
						break;
					case 1:
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.source_checked));
						break;
					case 2:
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.park_checked));
						break;
					case 3:
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.more_checked));
						break;
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Recording the current item on every scroll gives onPageSelected the page it is
				// moving away from.
				oldPosition = mViewPager.getCurrentItem();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	private class MenuPagerAdapter extends FragmentPagerAdapter {

		public MenuPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

	}
	
	/**
	 * Request codes matched in onActivityResult to decide which broadcast to send.
	 */
	public static final int PARK_SELECT_AREA = 100;
	public static final int GOODSSOURCE_SELECT_AREA = 200;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The area code from the result's "code" extra is broadcast with action "park_code" under
		// the key "codes".
		case PARK_SELECT_AREA:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String code = bundle.getString("code");
				Intent intent = new Intent("park_code");
				intent.putExtra("codes", code);
				getActivity().sendBroadcast(intent);
			}
			break;
		// The whole result Intent is forwarded unchanged as the "data" extra of a "goods_data"
		// broadcast.
		case GOODSSOURCE_SELECT_AREA:
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent("goods_data");
				intent.putExtra("data", data);
				getActivity().sendBroadcast(intent);
			}
			break;
		}
		// The superclass is called for every request code, including ones neither case matches.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
