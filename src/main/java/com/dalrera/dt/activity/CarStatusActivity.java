/*
 * Shows the driver's home screen for the current car: car number in the title, a cargo panel that
 * is either "seek goods" or "cancel goods", a GPS status panel or an ad banner, and a grid of
 * shortcuts. The user and car stored by UserService are re-read on each resume, and
 * refreshCarStatus rebuilds the screen from them. Button tags carry the mode ("0" seek, "1"
 * cancel), and onClick reads them. A push broadcast can change the stored car's route and trigger
 * a refresh, and a connectivity receiver toggles an offline banner. Switching cars, GPS loading
 * and long-click handling go to helper classes that are given references to the same views.
 */
package com.dalrera.dt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.dalrera.comm.adscroll.ADImgScroll;
import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.task.StartupTask;
import com.dalrera.comm.view.RoundedImageView;
import com.dalrera.dt.R;
import com.dalrera.dt.adapter.MainGridViewAdapter;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.GridItem;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆状态
 */
public class CarStatusActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Re-read from UserService in refreshCarStatus and in CancelTruckCallback, so it follows
	 * whatever is stored.
	 */
	UserInfo userInfo;
	/**
	 * Null when no car is bound; each branch of refreshCarStatus and the onClick checks test for
	 * this first.
	 */
	public CarInfo carInfo;
	/**
	 * Per-car preferences file named by the car id; it is replaced whenever refreshCarStatus runs
	 * with a car.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	PopupWindow popupWindow;
	AlertDialog alertDialog;

	private GridView gridView;
	ADImgScroll adScroll;
	LinearLayout bindingLayout;
	RelativeLayout gpsLayout;
	TextView bindButton;
	RelativeLayout goodsLayout;
	RelativeLayout cancelGoodsLayout;
	private TextView cancelGoodsButton;
	TextView goodsDepartureText;
	TextView goodsDestText;
	TextView goodsRemarkText;

	TextView carLocationText;
	TextView carLocationUnnormalText;
	TextView communicationSignalText;
	TextView gpsVerifyText;
	TextView carLocationButton;
	TextView carLocationSignalButton;
	TextView communicationSignalButton;
	TextView gpsVerifyButton;

	RoundedImageView picView;
	private TextView cityText;
	private TextView networkStatusText;
	private static final int REQUEST_SET_FROM_TO = 10;
	/**
	 * Starts at -1 and is passed by value to BindingTrucksCallback on each switch request.
	 */
	int selectedIndex = -1;

	private BroadcastReceiver messageReceiver;
	private IntentFilter intentFilter;
	private NetworkChangeReceiver networkReceiver;

	private String[] gridItemNames;

	/**
	 * Paired by index with the grid_view_item string array in initGridView, so both must have the
	 * same order and the array at least this many entries.
	 */
	private int[] gridIconIds = { R.drawable.goodsourse, R.drawable.truck, // 此处顺序要与strings.xml中的grid_view_item数组的顺序对应
			R.drawable.message, R.drawable.park, R.drawable.discovery,
			R.drawable.collect, R.drawable.help, R.drawable.my };

	private List<GridItem> gridItems;
	private MainGridViewAdapter gridAdapter;
	/**
	 * When true, a successful cancel also removes the stored car.
	 */
	private boolean unbindPending = false;
	/**
	 * "0" means online and "1" offline; set by refreshCarStatus and NetworkChangeReceiver.
	 */
	String networkState = "0"; // 网络状态, 0为联网, 1为断网
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ivReturn.setVisibility(View.GONE);
		setContentView(R.layout.activity_car_status);

		userInfo = UserService.getUser(this);

		// Tags the push channel with the user id minus hyphens, e.g. "ab-12-c" becomes "ab12c".
		PushManager.setTags(getApplicationContext(), Arrays.asList(userInfo.getUserId()
				.replaceAll("-", "")));

		messageReceiver = new MessageReceiver();
		networkReceiver = new NetworkChangeReceiver();
		intentFilter = new IntentFilter();
		// The network receiver is registered before the message receiver because both share
		// intentFilter, which only gains "msgReferch" in the second call.
		registerNetworkReceiver();
		registerMessageReceiver();
		initViews();
		initGridView();

	}

	@SuppressLint("NewApi")
	private void initViews() {
		gridView = (GridView) findViewById(R.id.cs_gv_item);
		adScroll = (ADImgScroll) findViewById(R.id.cs_ad_scroll);
		bindingLayout = (LinearLayout) findViewById(R.id.cs_vb);
		gpsLayout = (RelativeLayout) findViewById(R.id.cs_rl_gps);
		bindButton = (TextView) findViewById(R.id.cs_tv_bunding);
		cancelGoodsButton = (TextView) findViewById(R.id.cs_tv_cancle_goods);
		goodsDepartureText = (TextView) findViewById(R.id.cs_tv_goods_depa);
		goodsDestText = (TextView) findViewById(R.id.cs_tv_goods_dest);
		goodsRemarkText = (TextView) findViewById(R.id.cs_tv_goods_remark);
		carLocationText = (TextView) findViewById(R.id.cs_tv_car_location);
		carLocationUnnormalText = (TextView) findViewById(R.id.cs_tv_car_location_unnormal);
		communicationSignalText = (TextView) findViewById(R.id.cs_tv_communication_signal);
		gpsVerifyText = (TextView) findViewById(R.id.cs_tv_gps_verify);

		networkStatusText = (TextView) findViewById(R.id.cs_tv_network);
		carLocationButton = (TextView) findViewById(R.id.cs_tv_car_location_btn);
		carLocationSignalButton = (TextView) findViewById(R.id.cs_tv_car_location_signal_btn);
		communicationSignalButton = (TextView) findViewById(R.id.cs_tv_communication_signal_btn);
		gpsVerifyButton = (TextView) findViewById(R.id.cs_tv_gps_verify_btn);
		picView = (RoundedImageView) findViewById(R.id.cs_iv_pic);
		goodsLayout = (RelativeLayout) findViewById(R.id.cs_rl_goods);
		cancelGoodsLayout = (RelativeLayout) findViewById(R.id.cs_rl_cancle_goods);

		tvRight.setVisibility(View.GONE);

		ivRight.setVisibility(View.VISIBLE);
		ivRight.setImageDrawable(getResources().getDrawable(R.drawable.switchs));
		ivRight.setOnClickListener(new SwitchCarClickListener(this));

		int maxHeight = 0;

		// API levels below 13 lack Display.getSize, so the older getHeight call is used there.
		if (android.os.Build.VERSION.SDK_INT < 13) {
			maxHeight = getWindowManager().getDefaultDisplay().getHeight();
		} else {
			Point outSize = new Point();
			getWindowManager().getDefaultDisplay().getSize(outSize);
			maxHeight = outSize.y;
		}

		// The ad banner and the GPS panel each take a quarter of the screen height, e.g. 1920 px
		// gives 480 px.
		maxHeight = maxHeight / 4;
		adScroll.getLayoutParams().height = maxHeight;
		gpsLayout.getLayoutParams().height = maxHeight;

		// The list starts empty and is filled by initGridView, which runs after this method; the
		// adapter holds this same list.
		gridItems = new ArrayList<GridItem>();
		gridAdapter = new MainGridViewAdapter(CarStatusActivity.this,
				R.layout.main_grid_view_item, gridItems);
		gridView.setAdapter(gridAdapter);

		StartupTask startupTask = new StartupTask(this, userInfo);
		startupTask.start();
	}

	/**
	 * Rebuilds the cargo and GPS panels from stored data. It first resets to the seek-goods layout
	 * with tag "0", then picks a case: no car gives the add-car hint; an empty departure gives
	 * seek goods; isMy "Y" shows the route with cancel buttons (tag "1"); isMy "N" shows the route
	 * but keeps both buttons on seek goods (tag "0"). An isMy of any other value keeps the reset
	 * layout.
	 */
	private void refreshCarStatus() {
				
		userInfo = UserService.getUser(this);
		carInfo = UserService.getCarInfo(this);

		bindButton.setTag("0");
		goodsLayout.setVisibility(View.VISIBLE);
		cancelGoodsLayout.setVisibility(View.GONE);
		if (carInfo != null) {

			preferences = getSharedPreferences(carInfo.getCarId(),
					MODE_PRIVATE);
			preferencesEditor = preferences.edit();

			tvTitle.setText(carInfo.getCarNo());
			// Each refresh installs a new long-click listener. It receives the current value of
			// unbindPending, not a live reference.
			tvTitle.setOnLongClickListener(new com.dalrera.dt.helper.GoodsLongClickListener(CarStatusActivity.this, userInfo, unbindPending, bindButton, tvTitle, preferences, preferencesEditor, carLocationText, carLocationUnnormalText, communicationSignalText, gpsVerifyText, carLocationButton, carLocationSignalButton, communicationSignalButton, gpsVerifyButton, adScroll, bindingLayout, gpsLayout, picView));
			
			String depa = carInfo.getYlSource();
			if (depa == null) {
				depa = "";
			}
			String dest = carInfo.getYlDest();
			if (dest == null) {
				dest = "";
			}

			if (carInfo.getYlStartDate() == null) {

			}

			if (carInfo.getYlEndDate() == null) {

			}
			
			String remark = carInfo.getYRemark();

			// An empty or missing departure means no cargo route is set.
			if (depa == null || (depa != null && "".equals(depa))) {
				bindButton
				.setText(getResources()
						.getString(R.string.Seeking_goods));
				bindButton.setTag("0");

				goodsLayout.setVisibility(View.VISIBLE);
				cancelGoodsLayout.setVisibility(View.GONE);
				
			} else if ("Y".equals(carInfo.getIsMy())) {
				cancelGoodsButton
						.setText(getResources().getString(R.string.cancel_goods));
				cancelGoodsButton.setTag("1");
				bindButton
				.setText(getResources().getString(R.string.cancel_goods));
				bindButton.setTag("1");

				goodsLayout.setVisibility(View.GONE);
				cancelGoodsLayout.setVisibility(View.VISIBLE);
				
				goodsDepartureText.setText(depa);
				goodsDestText.setText(dest);
				
				// The remark line is shown with its label prefix only when the remark is
				// non-empty.
				if (!"".equals(remark) && remark != null) {
					goodsRemarkText.setText(getResources().getString(R.string.text_orderinfo_rem) + remark);
					goodsRemarkText.setVisibility(View.VISIBLE);
				} else {
					goodsRemarkText.setVisibility(View.GONE);
				}
				
			} else if ("N".equals(carInfo.getIsMy())) { //修改中状态
				bindButton
				.setText(getResources()
						.getString(R.string.Seeking_goods));
				bindButton.setTag("0");
				
				cancelGoodsButton.setText(getResources().getString(
						R.string.Seeking_goods));
				cancelGoodsButton.setTag("0");

				goodsLayout.setVisibility(View.GONE);
				cancelGoodsLayout.setVisibility(View.VISIBLE);
				
				goodsDepartureText.setText(depa);
				goodsDestText.setText(dest);
				
				if (!"".equals(remark) && remark != null) {
					goodsRemarkText.setText(getResources().getString(R.string.text_orderinfo_rem) + remark);
					goodsRemarkText.setVisibility(View.VISIBLE);
				} else {
					goodsRemarkText.setVisibility(View.GONE);
				}
			}

			// Connectivity is checked again here instead of relying on the receiver. When offline,
			// the GPS and banner panels are left as they were.
			if (!Utils.isNetworkAvailable(this)) networkState = "1"; else networkState = "0";
			if ("0".equals(networkState)) {
				// Cars with GPS load live status through CarStatusLoader. Other cars hide the GPS
				// panel and show the ad banner and binding layout.
				if (carInfo.hasGps()) {
					com.dalrera.dt.helper.CarStatusLoader loader = 
							new com.dalrera.dt.helper.CarStatusLoader(CarStatusActivity.this, userInfo, preferences, preferencesEditor, carLocationText, carLocationUnnormalText, communicationSignalText, gpsVerifyText, carLocationButton, carLocationSignalButton, communicationSignalButton, gpsVerifyButton, adScroll, bindingLayout, gpsLayout, picView);
					loader.load();
					
				} else {
					gpsLayout.setVisibility(View.GONE);
					adScroll.setVisibility(View.VISIBLE);
					bindingLayout.setVisibility(View.VISIBLE);
				}
			}


		} else {
			tvTitle.setText(getResources().getString(R.string.hint_add_car));

			bindButton
					.setText(getResources().getString(R.string.Seeking_goods));
			bindButton.setTag("0");

			goodsLayout.setVisibility(View.VISIBLE);
			cancelGoodsLayout.setVisibility(View.GONE);
			gpsLayout.setVisibility(View.GONE);
			adScroll.setVisibility(View.VISIBLE);
			bindingLayout.setVisibility(View.VISIBLE);
		}

		// Set on every refresh, with or without a car.
		tvTitle.setOnClickListener(new CarTitleClickListener(this));
	}

	/**
	 * Builds one GridItem per icon id, e.g. index 0 pairs the first name with
	 * R.drawable.goodsourse. It then wires the grid and both cargo buttons.
	 */
	private void initGridView() {
		gridItemNames = getResources()
				.getStringArray(R.array.grid_view_item);

		for (int i = 0; i < gridIconIds.length; i++) {
			GridItem gridItem = new GridItem(gridItemNames[i], gridIconIds[i]);
			gridItems.add(gridItem);
		}

		// 网格的事件监听器
		gridView.setOnItemClickListener(new GridItemClickListener(this));

		bindButton.setOnClickListener(this);
		cancelGoodsButton.setOnClickListener(this);

	}

	/**
	 * Sends the user id and car id to driver.cancelTruck. carInfo must be non-null because
	 * buildCancelParams reads its id.
	 */
	void cancelTruck(ResultCallback callback) {
		Map<String, String> params = buildCancelParams();
		ApiClient.request(this, "driver.cancelTruck", params, callback);
	}

	private Map<String, String> buildCancelParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getUserId());
		params.put("cid", carInfo.getCarId());
		return params;
	}

	public void registerMessageReceiver() {
		intentFilter.addAction("msgReferch");
		registerReceiver(messageReceiver, intentFilter);
	}

	public void showCancelPopup() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.goods_popup_menu, null, true);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		// 设置背景，使点击弹窗外部时可以关闭弹窗
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView cancelYesButton = (TextView) view
				.findViewById(R.id.tv_goods_cancle_yes);
		TextView cancelNoButton = (TextView) view
				.findViewById(R.id.tv_goods_cancle_no);

		cancelYesButton.setOnClickListener(new CancelConfirmClickListener(this));
		cancelNoButton.setOnClickListener(new CancelDismissClickListener(this));

		if (!popupWindow.isShowing()) {
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * A result of "1" means success. The car's route, dates and remark are blanked and saved. If
	 * an unbind is pending, the stored car is also removed and the flag reset; otherwise a toast
	 * confirms. In both cases the screen returns to seek-goods mode.
	 */
	class CancelTruckCallback implements ResultCallback {

		@Override
		public void onResult(HttpResult httpResult) {
			if ("1".equals(httpResult.getResult())) {
				
				// Reloads from storage when either field is null, since carInfo is dereferenced
				// right after.
				if (userInfo == null || carInfo == null) {
					userInfo = UserService.getUser(CarStatusActivity.this);
					carInfo = UserService.getCarInfo(CarStatusActivity.this);
				}
				
				carInfo.setYlSource("");
				carInfo.setYlDest("");
				carInfo.setYlStartDate("");
				carInfo.setYlEndDate("");
				carInfo.setYRemark("");
				UserService.saveCarInfo(CarStatusActivity.this, carInfo);
				if (unbindPending) {
					carInfo = null;
					UserService.cleanCarInfo(CarStatusActivity.this);
					unbindPending = false;
				} else {
					Toast.makeText(CarStatusActivity.this, "已取消", Toast.LENGTH_SHORT)
							.show();
				}

				bindButton
						.setText(getResources().getString(R.string.Seeking_goods));
				bindButton.setTag("0");
				goodsLayout.setVisibility(View.VISIBLE);
				cancelGoodsLayout.setVisibility(View.GONE);

			} else {
				Utils.toast(CarStatusActivity.this, "取消操作失败");
			}

		}

	}

	/**
	 * Receives the "msgReferch" push broadcast. The content extra is a JSON object whose source,
	 * dest, startDate, endDate and remark keys overwrite the current car's route. The car is
	 * marked isMy "N", saved, and the screen refreshed.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs for any action the receiver gets, before the action check.
			gridAdapter.notifyDataSetChanged();
			if ("msgReferch".equals(intent.getAction())) {
				String msgContent = intent.getStringExtra("content");
				
				if (msgContent != null && carInfo != null) {
					Map<String, String> datas = JsonUtil
							.jsonToMap(msgContent);
					carInfo.setYlSource(datas.get("source"));
					carInfo.setYlDest(datas.get("dest"));
					carInfo.setYlStartDate(datas.get("startDate"));
					carInfo.setYlEndDate(datas.get("endDate"));
					carInfo.setYRemark(datas.get("remark"));
					carInfo.setIsMy("N");
					UserService.saveCarInfo(CarStatusActivity.this, carInfo);
				}

				// Refreshes even when the content or car is null, so the screen still re-reads
				// storage.
				refreshCarStatus();
			}
		}
	}

	public void registerNetworkReceiver() {
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentFilter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only successful results are handled. REQUEST_SET_FROM_TO switches the bind button to
		// cancel mode, tag "1".
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_SET_FROM_TO) {
				bindButton
						.setText(getResources().getString(R.string.cancel_goods));
				bindButton.setTag("1");
				goodsLayout.setVisibility(View.VISIBLE);
				cancelGoodsLayout.setVisibility(View.GONE);
			} else {
				// Other request codes expect a "city" extra. Missing extras throw
				// NullPointerException, which is caught and logged.
				try {
					String city = intent.getExtras().getString("city");
					cityText.setText(city);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes before registering so the screen matches storage even if broadcasts arrived
		// while paused.
		refreshCarStatus();
		registerMessageReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The message receiver only listens between resume and pause. The network receiver stays
		// registered from onCreate to onDestroy.
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to BaseActivity's exit() and is reported as not consumed. All other keys use
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.action_switch_car_img:
			// 切换车辆
			loadBindingTrucks();
			break;
		// This button always opens SetFromToActivity for a bound car with a non-empty id,
		// otherwise AddCarNumberActivity with addType "2". It does not read its own tag.
		case R.id.cs_tv_bunding:
			// 寻找货源
			if (carInfo != null
					&& !"".equals(carInfo.getCarId())) {
				
				intent = new Intent(CarStatusActivity.this,
						SetFromToActivity.class);
				startActivityForResult(intent, REQUEST_SET_FROM_TO);
				
			} else {
				intent = new Intent(CarStatusActivity.this,
						AddCarNumberActivity.class);
				// 添加车牌号
				intent.putExtra("addType", "2");
				startActivity(intent);
			}
			// Banner scrolling is stopped when leaving for either screen.
			adScroll.stopAutoScroll();

			break;
		case R.id.cs_tv_cancle_goods:
			// Tag "0" repeats the seek-goods path; tag "1" asks for confirmation before
			// cancelling.
			if ("0".equals(cancelGoodsButton.getTag())) {
				// 寻找货源
				if (carInfo != null
						&& !"".equals(carInfo.getCarId())) {
					
					intent = new Intent(CarStatusActivity.this,
							SetFromToActivity.class);
					startActivityForResult(intent, REQUEST_SET_FROM_TO);
					
				} else {
					intent = new Intent(CarStatusActivity.this,
							AddCarNumberActivity.class);
					// 添加车牌号
					intent.putExtra("addType", "2");
					startActivity(intent);
				}
				
				adScroll.stopAutoScroll();
			} else {
				showCancelPopup();
			}
			
			break;

		}
	}

    /**
     * Asks driver.getUserBindingTrucks for the user's bound trucks. BindingTrucksCallback gets the
     * current views, preferences and selected index to update the screen.
     */
    final void loadBindingTrucks() {
    	
    	// Does nothing while the car-choice dialog is already open, so repeated taps cannot stack
    	// requests or dialogs.
    	if (alertDialog != null && alertDialog.isShowing()) {
    		return;
    	}

		// 获取当前用户绑定的车辆
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getUserId());
		ApiClient.request(this, "driver.getUserBindingTrucks", params, new com.dalrera.dt.helper.BindingTrucksCallback(CarStatusActivity.this, userInfo, selectedIndex, preferences, preferencesEditor, tvTitle, adScroll, bindButton, carLocationText, carLocationUnnormalText, communicationSignalText, gpsVerifyText, carLocationButton, carLocationSignalButton, communicationSignalButton, gpsVerifyButton, bindingLayout, gpsLayout, goodsLayout, cancelGoodsLayout, goodsDepartureText, goodsDestText, picView, goodsRemarkText));
	}

	private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Offline only when the mobile network is missing or disconnected and Wi-Fi is also
			// disconnected; the offline banner shows in that case.
			if ((netWorkInfo == null || !netWorkInfo.isConnected()) && !wifiInfo.isConnected()) {
				networkState = "1";
				networkStatusText.setVisibility(View.VISIBLE);
			} else {
				networkState = "0";
				networkStatusText.setVisibility(View.GONE);
			}
		}

	}

}
