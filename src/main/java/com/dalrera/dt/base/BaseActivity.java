/*
 * Base screen for the app. On creation it replaces the action bar with a custom inflated layout
 * and hands its title, back and right-side views to subclasses. It also registers two broadcast
 * receivers that stay active until onDestroy. The exit receiver lets a double press in any one
 * screen close every open screen that extends this class. The review-result receiver opens
 * ResultActivity with the status and message carried by the broadcast. The protected view fields
 * are null until super.onCreate has run.
 */
package com.dalrera.dt.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.ResultActivity;
import com.dalrera.dt.common.Constant;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Time in milliseconds of the last first press accepted by exit(). Its start value of 0 makes
	 * the first call always show the prompt.
	 */
	protected long exitTime = 0;

	protected ActionBar actionBar;
	protected ImageView ivReturn;// 返回按钮
	protected TextView tvTitle;// 标题
	protected ImageView ivRight;
	protected TextView tvRight;
	protected TextView tvMultiSelect;//多选

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getSupportActionBar returns null when the theme has no action bar, and every line below
		// uses it, so a screen extending this class needs an action-bar theme.
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

        // 去除阴影
        getSupportActionBar().setElevation(0);

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		// With a null parent the layout root's own size attributes are dropped, so layoutParams
		// above supplies centered WRAP_CONTENT sizing instead.
		View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_maintab, null);

		ivReturn = (ImageView) actionBarView
				.findViewById(R.id.action_function_iv_return);
		tvTitle = (TextView) actionBarView
				.findViewById(R.id.action_function_tv_title);
		ivRight = (ImageView) actionBarView
				.findViewById(R.id.action_function_iv_right);
		tvRight = (TextView) actionBarView
				.findViewById(R.id.action_function_tv_right);
		tvMultiSelect = (TextView) actionBarView.findViewById(R.id.action_function_tv_multiselect);
		
		ivReturn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		actionBar.setCustomView(actionBarView, layoutParams);
		
		
		// Each registration here is paired with an unregisterReceiver in onDestroy, and both
		// halves must change together.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.ACTION_EXIT);
		registerReceiver(exitBroadcastReceiver, intentFilter);

		//接收审核是否通过的信息
		IntentFilter ispassFilter = new IntentFilter();
		ispassFilter.addAction(Constant.DRIVER_AUTH_ISPASS);
		registerReceiver(isPassReceiver, ispassFilter);

		// 统计应用启动数据
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * 重复按,退出程序
	 */
	protected void exit() {
		long temp = System.currentTimeMillis();
		// Example: a first press at 10000 ms stores exitTime 10000 and shows the toast. A second
		// press at 11500 is 1500 ms later, not over 2000, so the app exits. A second press at
		// 12500 instead shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			exitTime = temp;
		} else {
			// The broadcast goes out before System.exit so that every screen still registered for
			// ACTION_EXIT gets the chance to finish.
			Intent intent = new Intent(Constant.ACTION_EXIT);
			sendBroadcast(intent);
			this.finish();
			System.exit(0);
		}
	}

	private BroadcastReceiver exitBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	//接收审核通过与否的信息
	private BroadcastReceiver isPassReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			// Each open screen registers its own copy of this receiver, so one broadcast reaches
			// every registered instance.
			if (Constant.DRIVER_AUTH_ISPASS.equals(actionString)) {
				String ispass=intent.getStringExtra("ispass");
				String info=intent.getStringExtra("info");
				// Both extras are passed on unchanged. getStringExtra yields null when the
				// broadcast lacks a string under that name.
				Intent intent1 = new Intent(getApplication(),
						ResultActivity.class);
				intent1.putExtra("ispass",ispass);
				intent1.putExtra("info",info);
				startActivity(intent1);

			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(exitBroadcastReceiver);
		// This must match the pair registered in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(isPassReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


}
