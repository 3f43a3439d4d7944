/*
 * Hosts two pages in a ViewPager, switched by a radio group: the driver authentication fragment at
 * index 0 and the car authentication fragment at index 1. The fragment list is built in onCreate
 * before initViews attaches the adapter, because the adapter reads its size and items from that
 * list. An int extra "index" picks the starting page, and the default -1 leaves the pager on its
 * first page.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.fragment.CarAuthFragment;
import com.dalrera.dt.fragment.DriverAuthFragment;
import com.dalrera.dt.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class MyAuthentication extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


	private FragmentListPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private FragmentManager fragmentManager;
	private List<Fragment> fragments;
	
	RadioGroup tabGroup;
	RadioButton driverAuthTab;
	RadioButton carAuthTab;


	public String pageTitle;

	private int initialIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_authentication);
		UserService.getUser(this);
		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new FragmentListPagerAdapter(fragmentManager);
		// fragments is null on every new instance, so both fragments are created here once per
		// activity instance.
		if(fragments==null){
			fragments = new ArrayList<Fragment>();
			fragments.add(new DriverAuthFragment());
			fragments.add(new CarAuthFragment());
		}
		this.initViews();
	}

	public void initViews() {
		tvTitle.setText(getResources().getString(R.string.my_authentication));
		viewPager = (ViewPager)findViewById(R.id.my_account_viewpager);
		viewPager.setAdapter(pagerAdapter);
		
		tabGroup = (RadioGroup)findViewById(R.id.my_account_radio);
		tabGroup.setOnCheckedChangeListener(MyAuthentication.this);
		
		driverAuthTab = (RadioButton)findViewById(R.id.my_account_basic);
		carAuthTab = (RadioButton)findViewById(R.id.my_account_personal);
		
		driverAuthTab.setText(getResources().getString(R.string.my_account_driver_auth));
		carAuthTab.setText(getResources().getString(R.string.my_account_car_auth));
		
		
		viewPager.setOnPageChangeListener(new AuthPageChangeListener(this));

		initialIndex = getIntent().getIntExtra("index", -1);
		
		if(initialIndex!=-1){
			viewPager.setCurrentItem(initialIndex);
		}
	}
	
	/**
	 * Serves pages straight from the fragments list, so the list order sets the page index each
	 * tab selects.
	 */
	private class FragmentListPagerAdapter extends FragmentPagerAdapter {
		
		public FragmentListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	
	
	

	@Override
	public void onClick(View view) {

	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			// Tab ids map to fixed page indexes: my_account_basic is the driver page 0 and
			// my_account_personal is the car page 1, matching the labels set in initViews.
			case R.id.my_account_basic:
				viewPager.setCurrentItem(0);
				break;
			case R.id.my_account_personal:
				viewPager.setCurrentItem(1);
				break;
		}
		
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
