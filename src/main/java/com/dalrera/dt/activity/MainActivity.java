/*
 * Hosts three tab screens in one frame and keeps the bottom tab bar, title and right-hand button
 * in step with the chosen tab. Switching goes through setChioceItem, which hides every existing
 * fragment and then shows or lazily adds the chosen one, while a Handler message with the same
 * index restyles the tab bar. On creation it starts the location service, registers a receiver
 * that can resend the push token or jump back to the waybill tab, and sends any stored device
 * token to the server. Each time the window gains focus, the user's carrier status decides whether
 * to show the authentication popup or open the result screen, at most once each.
 */
package com.dalrera.dt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.fragment.GoodsFragment;
import com.dalrera.dt.fragment.MyFragment;
import com.dalrera.dt.fragment.WaybillFragment;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.LocationService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.view.JudgeActhenticationPopuwindow;

import java.util.HashMap;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Non-null once ResultActivity has been started from onWindowFocusChanged; the check there
	 * reads it so later focus gains do not launch that screen again.
	 */
	private Intent							resultIntent;
	private LinearLayout					tabWaybill, tabGoods, tabMy;
	private ImageView						tabWaybillImage, tabGoodsImage, tabMyImage;
	private TextView						tabWaybillText, tabGoodsText, tabMyText;

	/**
	 * The fragment fields are first filled from the FragmentManager by tag in init, so after the
	 * activity is recreated the restored fragments are reused instead of new copies being added on
	 * top of them.
	 */
	protected FragmentManager				fm;
	private WaybillFragment					waybillFragment;
	private GoodsFragment					goodsFragment;
	private MyFragment						myFragment;
	// -----------------判断认证登记-----------------
	private String							isWaybill;
	/**
	 * Set when the authentication popup is created; while it is non-null onWindowFocusChanged will
	 * not show another popup or open ResultActivity.
	 */
	private JudgeActhenticationPopuwindow	judge;
	private BroadcastReceiver				updateTokenReceiver;

	/**
	 * Message what values 0, 1 and 2 match the tab indices of setChioceItem: each case colours one
	 * tab's icon and text as selected (blue) and the other two grey. Only the waybill tab shows
	 * the right-hand button. Any other value is ignored.
	 */
	private Handler	handler	= new Handler() {

								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									case 0:
										tvRight.setVisibility(View.VISIBLE);
										tvRight.setText("历史运单");
										tabWaybillImage.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_icon_waybill_selected));
										tabWaybillText.setTextColor(getResources().getColor(R.color.text_blue));

										tabGoodsImage.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_icon_goods_normal));
										tabGoodsText.setTextColor(getResources().getColor(R.color.text_grey));

										tabMyImage.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_icon_me_normal));
										tabMyText.setTextColor(getResources().getColor(R.color.text_grey));
										break;

									case 1:
										tvRight.setVisibility(View.GONE);
										tabWaybillImage.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_icon_waybill_normal));
										tabWaybillText.setTextColor(getResources().getColor(R.color.text_grey));

										tabGoodsImage.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_icon_goods_selected));
										tabGoodsText.setTextColor(getResources().getColor(R.color.text_blue));

										tabMyImage.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_icon_me_normal));
										tabMyText.setTextColor(getResources().getColor(R.color.text_grey));
										break;

									case 2:
										tvRight.setVisibility(View.GONE);
										tabWaybillImage.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_icon_waybill_normal));
										tabWaybillText.setTextColor(getResources().getColor(R.color.text_grey));

										tabGoodsImage.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_icon_goods_normal));
										tabGoodsText.setTextColor(getResources().getColor(R.color.text_grey));

										tabMyImage.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_icon_me_selected));
										tabMyText.setTextColor(getResources().getColor(R.color.text_blue));
										break;

									default:
										break;
									}

								};
							};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ivReturn.setVisibility(View.GONE);
		// 启动定位服务
		Intent intent = new Intent(MainActivity.this, LocationService.class);
		startService(intent);
		// The right-hand button opens the history waybill screen; it is only visible while the
		// waybill tab is selected (handler case 0).
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, OldWaybillActivity.class);
				startActivity(intent);
			}
		});
		// 广播接收：更新推送令牌、打开运单页
		updateTokenReceiver = new UdateTokenReceiver();
		// One receiver handles both actions and dispatches on the action string in
		// UdateTokenReceiver.
		IntentFilter intentFilter = new IntentFilter("com.weimingfj.dt.updateToken");
		intentFilter.addAction("com.weimingfj.dt.openWaybill");
		registerReceiver(updateTokenReceiver, intentFilter);
		// init must run before setChioceItem, because it sets fm and the tab views that
		// setChioceItem and the handler use.
		init();
		setChioceItem(0);

		judgeToken();
	}

	private void init() {
		fm = getSupportFragmentManager();
		waybillFragment = (WaybillFragment) fm.findFragmentByTag("waybill");
		goodsFragment = (GoodsFragment) fm.findFragmentByTag("goods");
		myFragment = (MyFragment) fm.findFragmentByTag("my");
		tabWaybill = (LinearLayout) findViewById(R.id.button_tab_waybill);
		tabGoods = (LinearLayout) findViewById(R.id.button_tab_goods);
		tabMy = (LinearLayout) findViewById(R.id.button_tab_my);

		tabWaybillImage = (ImageView) findViewById(R.id.button_tab_waybill_image);
		tabGoodsImage = (ImageView) findViewById(R.id.button_tab_goods_image);
		tabMyImage = (ImageView) findViewById(R.id.button_tab_my_image);

		tabWaybillText = (TextView) findViewById(R.id.button_tab_waybill_text);
		tabGoodsText = (TextView) findViewById(R.id.button_tab_goods_text);
		tabMyText = (TextView) findViewById(R.id.button_tab_my_text);

		tabWaybill.setOnClickListener(this);
		tabGoods.setOnClickListener(this);// 设定点击监听
		tabMy.setOnClickListener(this);

	}

	/**
	 * Reads the device token from a private preferences file; the empty default stands for
	 * "nothing stored", and no request is sent when Utils.isNull treats the value as empty.
	 */
	private void judgeToken() {
		SharedPreferences sharedPreferences = getSharedPreferences("com.dalrera.dt.driverowner.deviceToken", MODE_PRIVATE);
		String deviceToken = sharedPreferences.getString("deviceToken", "");

		if (!Utils.isNull(deviceToken)) {
			updateToken(deviceToken);
		}
	}

	/**
	 * 监听切换fragment
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_tab_waybill:
			setChioceItem(0);
			break;

		case R.id.button_tab_goods:
			setChioceItem(1);
			break;
		case R.id.button_tab_my:
			setChioceItem(2);
			break;

		default:
			break;
		}

	}

	/**
	 * Hides every fragment that already exists, then shows the chosen one or creates it with the
	 * tag that init looks up. Example: the first call with 1 while only the waybill fragment
	 * exists hides that fragment, creates GoodsFragment and adds it under "goods". An index
	 * outside 0 to 2 only hides everything before committing.
	 */
	public void setChioceItem(int index) {
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:

			// The tab bar is restyled when the handler processes this message, after this method
			// returns, rather than inline.
			handler.sendEmptyMessage(0);
			tvTitle.setText("我的运单");
			if (null == waybillFragment) {
				waybillFragment = new WaybillFragment();
				transaction.add(R.id.main_frame, waybillFragment, "waybill");
			} else {

				transaction.show(waybillFragment);
			}
			break;

		case 1:
			tvTitle.setText("货源");
			handler.sendEmptyMessage(1);
			if (null == goodsFragment) {
				goodsFragment = new GoodsFragment();
				transaction.add(R.id.main_frame, goodsFragment, "goods");
			} else {
				transaction.show(goodsFragment);
			}
			break;

		case 2:
			tvTitle.setText("我的");
			handler.sendEmptyMessage(2);
			if (null == myFragment) {
				myFragment = new MyFragment();
				transaction.add(R.id.main_frame, myFragment, "my");
			} else {
				transaction.show(myFragment);
			}

			break;

		default:
			break;
		}

		// Unlike commit, this does not throw if the activity state has already been saved (it can
		// be reached from a broadcast). The change may then be lost when state is restored.
		transaction.commitAllowingStateLoss();

	}

	private void hideFragments(FragmentTransaction transaction) {
		if (null != waybillFragment) {
			transaction.hide(waybillFragment);
		}
		if (null != goodsFragment) {
			transaction.hide(goodsFragment);
		}
		if (null != myFragment) {
			transaction.hide(myFragment);
		}
	}

	private void showPopwind() {
		judge = new JudgeActhenticationPopuwindow(MainActivity.this);
		judge.showJudge();
	}

	/**
	 * Posts the user id, the push channel token and the device type. A reply whose result is not
	 * "1" shows the server's info text as a toast; a null reply is ignored.
	 */
	private void updateToken(String token) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", UserService.getUser(MainActivity.this).getUserId());
		params.put("channel_id", token);
		params.put("device_type", "android");
		DefaultHttpUtils.executePostByStream(MainActivity.this, "yunba.carrier.v1.user.channel.update", params, new ICallBack() {

			@Override
			public void execute(HttpResult httpResult) {
				if (httpResult != null && !"1".equals(httpResult.getResult())) {
					Utils.toast(MainActivity.this, httpResult.getInfo());
				}
			}
		});
	}

	private class UdateTokenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.weimingfj.dt.updateToken".equals(action)) {
				judgeToken();
			} else if ("com.weimingfj.dt.openWaybill".equals(action)) {
				setChioceItem(0);
			}

		}
	}

	/**
	 * Runs on every focus change, so the guard limits it to focus gains before either the popup or
	 * ResultActivity has been shown. An empty carrier status shows the popup. Status "Y" opens
	 * ResultActivity unless the per-user preferences file, named by the user id, holds "N" under
	 * "ispassFirst".
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SharedPreferences sp = getSharedPreferences(UserService.getUser(MainActivity.this).getUserId(), Context.MODE_APPEND);
		if (hasFocus && null == judge && resultIntent == null) {
			if (Utils.isNull(UserService.getUser(MainActivity.this).getCarrierStatus())) {
				showPopwind();
			} else if (UserService.getUser(MainActivity.this).getCarrierStatus().equals("Y")
					&& !sp.getString("ispassFirst", "").equals("N")) {
				resultIntent = new Intent(MainActivity.this, ResultActivity.class);
				startActivity(resultIntent);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		if (updateTokenReceiver != null) {
			unregisterReceiver(updateTokenReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the inherited exit() and is reported as not handled; all other keys keep
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
