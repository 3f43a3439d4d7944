/*
 * Hosts two order-list fragments in a ViewPager inside this fragment, with a RadioGroup kept in
 * step with the pager. onCreate builds the page list, and onCreateView builds one only if none
 * exists, then attaches the pager adapter to the child fragment manager. A swipe checks the
 * matching radio button and a radio check moves the pager, so either control drives the other.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.fragment.WorkOrderNFrament;
import com.dalrera.dt.fragment.WorkOrderYFrament;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderActivity extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener {

	private View rootView;

	RadioGroup orderRadio;
	RadioButton firstRadio, secondRadio;
	private ViewPager viewPager;
	private OrderPagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private FragmentManager childManager;
	/**
	 * Page titles, read by position; getCount follows fragments, so only the first two are
	 * reached.
	 */
	private static final String[] titles = new String[] { "车载状态", "货源", "园区",
			"更多" };
	
private UserInfo userInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		rootView = inflater.inflate(R.layout.work_order_activity, container,
				false);
		userInfo=UserService.getUser(getActivity());

		// The child manager is used because the pages live inside this fragment rather than
		// directly in the activity.
		childManager = getChildFragmentManager();
		pagerAdapter = new OrderPagerAdapter(childManager);
		// onCreate runs before onCreateView and fills fragments, so this branch builds the list
		// only if it is still null.
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			fragments.add(new WorkOrderYFrament());
			fragments.add(new WorkOrderNFrament());
		}
		initViews();
		return rootView;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new ArrayList<Fragment>();
		fragments.add(new WorkOrderYFrament());
		fragments.add(new WorkOrderNFrament());
	}

	private void initViews() {
		viewPager = (ViewPager) rootView.findViewById(R.id.order_viewpager);
		viewPager.setAdapter(pagerAdapter);
		orderRadio = (RadioGroup) rootView.findViewById(R.id.order_radio);
		orderRadio.setOnCheckedChangeListener(this);
		firstRadio = (RadioButton) rootView.findViewById(R.id.order_radio1);
		secondRadio = (RadioButton) rootView.findViewById(R.id.order_radio2);
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(final int state) {
					}

					@Override
					public void onPageScrolled(final int position,
							final float offset, final int offsetPixels) {
					}

					@Override
					public void onPageSelected(final int pos) {
						// Each selection shows the pager and checks the radio button for page 0 or
						// 1; other positions change nothing.
						viewPager.setVisibility(View.VISIBLE);
						switch (pos) {
						case 0:
							firstRadio.setChecked(true);
							viewPager.setCurrentItem(0);
							break;
						case 1:
							secondRadio.setChecked(true);
							viewPager.setCurrentItem(1);
							break;
						}

					}
				});

	}

	/**
	 * Pages are the fragments list in order. The adapter reads it at call time, so the list must
	 * be filled before the pager asks for items.
	 */
	private class OrderPagerAdapter extends FragmentPagerAdapter {

		public OrderPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
 
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(final int position) {
			return fragments.get(position);
		}

	}
 

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the two radio buttons leave the page as it is.
		switch (checkedId) {
		case R.id.order_radio1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.order_radio2:
			viewPager.setCurrentItem(1);
			break;
		}

	}

}
