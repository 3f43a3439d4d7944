/*
 * Shows the account screen as two swipeable pages, basic and personal, whose fragments are held in
 * a list and served by a FragmentPagerAdapter. Checking a radio button moves the pager, and page
 * swipes are reported to PageChangeListener. While the activity exists, it listens for the
 * auth-status broadcast and forwards the broadcast's "ispass" value to ResultHandler through a
 * Message.
 */
package com.dalrera.dt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrera.comm.Constant;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.fragment.MyAccountNumberBasicFragment;
import com.dalrera.dt.fragment.MyAccountNumberPersonalFragment;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账户主界面 Activity。
 */
public class MyAccountNumberActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ViewPager viewPager;
	private List<Fragment> fragments;
	RadioGroup tabGroup;
	RadioButton basicRadio;
	RadioButton personalRadio;
	private static final String[] pageTitles = { "车载状态", "货源", "园区",
			"更多" };
	UserService userService;
	UserInfo userInfo;
	private TabPagerAdapter pagerAdapter;
	public String accountId;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_number_new);
		userInfo = UserService.getUser(this);
		fragmentManager=getSupportFragmentManager();
		// The adapter reads the fragments list only when the pager asks for items. Building the
		// adapter before the list is filled therefore works, as long as setAdapter in initView
		// comes after the list is filled.
		pagerAdapter = new TabPagerAdapter(
				fragmentManager);
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			fragments.add(new MyAccountNumberBasicFragment());
			fragments.add(new MyAccountNumberPersonalFragment());
		}

		initView();
		// resultReceiver and handler are set by field initialisers, so both exist before this
		// call; the registration is undone in onDestroy.
		registerReceiver(resultReceiver, new IntentFilter(Constant.MSG_AUTH_STATUS));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	public void initView() {
		tvTitle.setText(getResources().getString(
				R.string.my_account_number));
		viewPager = (ViewPager) this.findViewById(R.id.my_account_viewpager);
		viewPager.setAdapter(pagerAdapter);

		tabGroup = (RadioGroup) this.findViewById(R.id.my_account_radio);
		tabGroup.setOnCheckedChangeListener(this);
		basicRadio = (RadioButton) this.findViewById(R.id.my_account_basic);
		personalRadio = (RadioButton) this
				.findViewById(R.id.my_account_personal);

		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	private AuditResultReceiver resultReceiver = new AuditResultReceiver();

	private Handler handler = new ResultHandler(this);

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the basic button to page 0 and personal to page 1, the order in which onCreate
		// added the fragments; other ids are ignored.
		switch (checkedId) {
		case R.id.my_account_basic:
			viewPager.setCurrentItem(0);
			break;
		case R.id.my_account_personal:
			viewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 自定义的ViewPager适配器
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount()
		{
			return fragments.size();
		}
		@Override
		public CharSequence getPageTitle(int position)
		{
			return pageTitles[position];
		}
		@Override
		public Fragment getItem(int position)
		{
			// Returns the same fragment instances held in the list rather than creating new ones.
			return fragments.get(position);
		}
	}

	private class AuditResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ispass = intent.getStringExtra("ispass");
			intent.getStringExtra("remark");
			// Only the ispass string is forwarded, as msg.obj of a Message sent to handler.
			Message msg = handler.obtainMessage();
			msg.obj = ispass;
			handler.sendMessage(msg);
		}
	}
	
}
