/*
 * Shows the driver's currently bound truck: name and avatar, plate number, the published cargo
 * route, and, for GPS-bound trucks, four device, positioning, communication and data-validity
 * states with action buttons. onCreateView loads the user and car from UserService, wires the
 * views through init, registers two broadcast receivers and starts a Timer whose ticks post
 * message 1, so the Handler requests truck status and CarCallBack feeds the reply to states().
 * SharedPreferences named after the car id hold condition1 to condition4 flags that record a
 * requested outage or a declared fault; the request callbacks write them and states() reads them
 * back. Switching, unbinding and cancelling cargo run through dialogs and popups whose callbacks
 * replace or clear the car field and call initContext to redraw.
 */
package com.dalrera.dt.fragment;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.util.Helper;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.MainFragmentActivity;
import com.dalrera.dt.activity.MsgListActivity;
import com.dalrera.dt.base.BaseApplication;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.base.BaseImageCache;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.GPSInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.LocationService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CarStatusFragment extends BaseFragment implements OnClickListener{
	/**
	 * Root view inflated in onCreateView; init looks up every widget below from it.
	 */
	private View view;
	@SuppressWarnings("unused")
	private TextView tvNumberPlates,tvTruckStatus,tvSwitchTruck,tvUserName,tvOtherInfo;
	private TextView from_to;
	private TextView position_state,position_state2;
	private LinearLayout this_position;
	private TextView tvAddCar;
	private PopupWindow popupWindow;
	private Button btnSetLoad,btnSetOverLoad;
	private ImageView userPicImage;
	private TitleView title;
	private View mainMessage;
	private LinearLayout layoutMsgList;
	private LinearLayout layoutGpsInfo;
	private BaseApplication app ;
	/**
	 * Integer codes parsed from the latest GPSInfo inside states().
	 */
	private int result,deviceStatus,gpsStatus,commStatus,gpsDataValidate;
	private TextView car_button1,car_button2,car_button3,car_button4,car_button5;
	private TextView car_state1,car_state2,car_state3,car_state4;
	/**
	 * Latest parsed status reply, set by CarCallBack just before it calls states(); states() reads
	 * its fields.
	 */
	private GPSInfo gps;
	/**
	 * status, declare and hint are set in onClick before the confirm dialog is shown, and are read
	 * later by the parameter builders and callbacks, so they carry the button choice across the
	 * asynchronous request.
	 */
	private String status,declare,hint;
	/**
	 * Opened on the SharedPreferences file named by the current car id, in initContext and again
	 * after a truck switch, so each truck keeps its own condition flags.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Timer and task driving the periodic status refresh; cancelled in onDestroyView.
	 */
	private Timer time;
	private TimerTask task;
	private UserInfo user;
	private CarInfo car;
	/**
	 * The truck picker dialog; the switch-truck click checks it so a second picker is not
	 * requested while one is showing.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Builder kept across picker openings, so every setter in setTruck overwrites what an earlier
	 * opening left on it.
	 */
	private AlertDialog.Builder adb;
	/**
	 * Preselected row of the picker; -1 means no row is checked. It keeps its value between
	 * openings.
	 */
	private int dialogItemSelectedIndex = -1;
	/**
	 * Set to true only by the unbind flow, so cancelCallBack clears the whole car instead of only
	 * its cargo fields, then resets it to false.
	 */
	private boolean isCancleGoods = false;
	/**
	 * Messages posted from the Timer thread are handled here on the thread that created the
	 * fragment, so the view updates run there: 1 requests a status refresh, 2 redraws from the
	 * stored user and car.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				requestDataNoProgress(new CarCallBack());
				break;
			case 2:
				initContext();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Listens for "pinpoint" broadcasts; the receiver is unregistered in onDestroyView.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("pinpoint");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Posts message 2 instead of calling initContext directly, so the redraw runs through the
	 * Handler.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("pinpoint")) {
				handler.sendEmptyMessage(2);
			}
		}
	};
	/**
	 * user and car must be loaded before init, because init ends with initContext, which reads
	 * both. The Timer is scheduled with a delay of 0 and a period of 5*60*1000 = 300000 ms, so the
	 * first status request is posted right away and then every five minutes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.car_status, container,false);
		user = UserService.getUser(getActivity());
		car = UserService.getCarInfo(getActivity());
		app = (BaseApplication) getActivity().getApplication();
		init(view);
		registerBoradcastReceiver();
		registerBoradcast();
		time = new Timer();
		task = new TimerTask() {
			public void run() {
				// A tick does nothing while there is no car or its id is empty, since
				// requestDataNoProgress reads car.getCarId().
				if(car!=null&&!Utils.isNull(car.getCarId())){
					handler.sendEmptyMessage(1);
					}
			}
		};
		time.schedule(task,0, 5*60*1000);
		return view;
	}

	/**
	 * Cancels the Timer and drops pending Handler messages so no refresh or redraw reaches the
	 * destroyed views, then unregisters both receivers that onCreateView registered, keeping each
	 * registration paired with one unregistration.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (time != null) {
			time.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(mBroadcastReceiver);
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Looks up every widget, attaches the click handlers and ends with initContext for the first
	 * draw; it must run after user and car are set.
	 */
	private void init(View view) {
		title = (TitleView) view.findViewById(R.id.title);
		layoutMsgList = (LinearLayout) view.findViewById(R.id.layout_msg);
		btnSetLoad = (Button) view.findViewById(R.id.set_load);
		btnSetOverLoad = (Button) view.findViewById(R.id.set_load_cancel);
		userPicImage = (ImageView) view.findViewById(R.id.user_image);
		mainMessage = view.findViewById(R.id.main_iv_message);
		tvUserName = (TextView) view.findViewById(R.id.user_name);
		tvNumberPlates = (TextView) view.findViewById(R.id.number_plates);
		tvTruckStatus = (TextView) view.findViewById(R.id.truck_status);
		tvSwitchTruck = (TextView) view.findViewById(R.id.tv_switch_truck);
		from_to = (TextView) view.findViewById(R.id.from_to);
		tvOtherInfo = (TextView) view.findViewById(R.id.tv_other_info);
		position_state = (TextView) view.findViewById(R.id.position_state);
		position_state2 = (TextView) view.findViewById(R.id.position_state2);
		this_position=(LinearLayout) view.findViewById(R.id.this_position);
		car_button1 = (TextView) view.findViewById(R.id.car_button1);
		car_button2 = (TextView) view.findViewById(R.id.car_button2);
		car_button3 = (TextView) view.findViewById(R.id.car_button3);
		car_button4 = (TextView) view.findViewById(R.id.car_button4);
		car_button5 = (TextView) view.findViewById(R.id.car_button5);
		car_state1 = (TextView) view.findViewById(R.id.car_state1);
		car_state2 = (TextView) view.findViewById(R.id.car_state2);
		car_state3 = (TextView) view.findViewById(R.id.car_state3);
		car_state4 = (TextView) view.findViewById(R.id.car_state4);
		layoutGpsInfo = (LinearLayout) view.findViewById(R.id.layout_gps_info);
		car_button1.setOnClickListener(this);
		car_button2.setOnClickListener(this);
		car_button3.setOnClickListener(this);
		car_button4.setOnClickListener(this);
		car_button5.setOnClickListener(this);
		// With a car, opens SetFromToFragment; without one, opens AddCarMainFragment with addType
		// "2" (the picker's add-car link passes "1").
		btnSetLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (car!=null && !"".equals(car.getCarId())) {
					SetFromToFragment fragment = new SetFromToFragment();
					((MainFragmentActivity) getActivity()).changeFragment(fragment, true);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userid", user.getUserId());
					params.put("cid", car.getCarId());
				} else {
					AddCarMainFragment fragment = new AddCarMainFragment();
					Bundle bundle = new Bundle();
					bundle.putString("addType", "2");
					fragment.setArguments(bundle);
					((MainFragmentActivity) getActivity()).changeFragment(fragment, true);
				}
				
			}
		});
		
		btnSetOverLoad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancleGoodsPopup();
			}
		});
		
		// Opens the message list for the current user id.
		layoutMsgList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("uid", user.getUserId());
				i.setClass(getActivity(), MsgListActivity.class);
				startActivity(i);
			}
		});
		
		// Requests the user's bound trucks; SwitchTruckCallBack hands the reply to setTruck, which
		// builds and shows the picker.
		tvSwitchTruck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mAlertDialog == null || !mAlertDialog.isShowing()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", user.getUserId());
					DefaultHttpRequest.defaultReqest(getActivity(), "/driver/getUserBindingTrucks", map, new SwitchTruckCallBack());
				}
			}
		});
		
		// The avatar opens MyAccountNumberFragment.
		userPicImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAccountNumberFragment fragment = new MyAccountNumberFragment();
				((MainFragmentActivity) getActivity()).changeFragment(fragment,
						true);
			}
		});
		initContext();
	}

	/**
	 * Redraws the screen from the user and car fields; user must be non-null. With a car it sets
	 * the plate, position or GPS block and the cargo route; without one it hides all car views and
	 * shows only the seek-goods button.
	 */
	private void initContext() {
		tvUserName.setText(user.getUserName());
		// mainMessage is shown when the user name equals the phone number; nothing here hides it
		// again.
		if(user.getUserName().equals(user.getTel())){
			mainMessage.setVisibility(View.VISIBLE);
		}
		// The avatar is loaded only when the image path is not empty.
		if (!Utils.isNull(user.getImg())){
		BaseImageCache.loadImage(StringUtil.toImageUrl(user.getImg()),userPicImage);
		}	
		if (car!=null) {
			btnSetLoad.setText(R.string.Seeking_goods);
			String setfroms =car.getCarId();
			// The preferences file is named by the car id, so flags written for one truck are not
			// seen after switching to another.
			preferences = getActivity().getSharedPreferences(setfroms, Context.MODE_PRIVATE);
			editor = preferences.edit();
			// A truck without GPS binding shows the phone-side location from UserService; a bound
			// truck shows the GPS block instead, which states() fills.
			if (!car.isBindingGps()) {
				layoutGpsInfo.setVisibility(View.GONE);
				this_position.setVisibility(View.VISIBLE);
				Map<String, String> location = UserService.getLocationInfo(getActivity());
				// A non-empty Province gives "正常" and Province followed directly by City in the
				// second line; otherwise "未知" and an empty line.
				if(!Utils.isNull(location.get("Province"))){
					position_state.setText("正常");
					String place=(location.get("Province")+location.get("City"));
					position_state2.setText(place);
				}else{
					position_state.setText("未知");
					position_state2.setText("");
				}
				
			} else {
				layoutGpsInfo.setVisibility(View.VISIBLE);
				this_position.setVisibility(View.GONE);
			}
			tvNumberPlates.setText(car.getCarNo()+" [点击修改]");
			tvNumberPlates.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CarSettingFragment fragment = new CarSettingFragment();
					((MainFragmentActivity) getActivity()).changeFragment(fragment, true);
				}
			});
			// A long press on the plate opens the unbind popup.
			tvNumberPlates.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showPopup();
					return false;
				}
			});
			cleanReqCargoInfo(); //首先将界面置为无货状态 ，然后在根据情况显示
			// Null cargo fields are turned into "" so the text built below never shows "null".
			String etfrom = car.getYlSource();
			if (etfrom == null) {
				etfrom = "";
			}
			String etTo = car.getYlDest();
			if (etTo == null) {
				etTo = "";
			}
			String etremark = car.getYlStartDate();
			if (etremark == null) {
				etremark = "";
			}
			String setday = car.getYlEndDate();
			if (setday == null) {
				setday = "";
			}
			String setremark = car.getYRemark();
			if (setremark == null) {
				setremark = "";
			}
			// A route is drawn only when the source is non-empty. isMy "Y" shows the user's own
			// route with the cancel button; "N" shows another publisher's cargo with name and
			// phone and keeps the seek button. Any other isMy leaves every cargo view hidden by
			// cleanReqCargoInfo.
			if (etfrom != null && !"".equals(etfrom)) {
				if ("Y".equals(car.getIsMy())) {
					from_to.setVisibility(View.VISIBLE);
					// For source A, destination B, start S, end E and remark R the text reads "A
					// ——> B", then "有效日期：S—E", then R on separate lines.
					from_to.setText(etfrom+ " ——> " + etTo +" "+"\n"+"有效日期："
									+ etremark + "—" + setday
									+ "\n"+ setremark);
					btnSetOverLoad.setVisibility(View.VISIBLE);
					btnSetLoad.setVisibility(View.GONE);
				} else if ("N".equals(car.getIsMy())) {
					tvOtherInfo.setVisibility(View.VISIBLE);
					tvOtherInfo.setText(etfrom+ " ——> " + etTo+" "+ "\n"
							+ "发布者："+ car.getYlPubUser()+ "\n"
						+ "联系电话：" + car.getYlPubTel() + "\n"
									+ "有效日期："
									+ etremark + " — " + setday + "\n"
									+ setremark);
					from_to.setVisibility(View.GONE);
					btnSetOverLoad.setVisibility(View.GONE);
					btnSetLoad.setVisibility(View.VISIBLE);
				}
			} else {
				from_to.setVisibility(View.GONE);
				btnSetOverLoad.setVisibility(View.GONE);
				btnSetLoad.setVisibility(View.VISIBLE);
				tvOtherInfo.setVisibility(View.GONE);
			}
		} else {
			// No car: hides the GPS and position blocks, clears the plate and leaves only the
			// seek-goods button.
			cleanReqCargoInfo();
			layoutGpsInfo.setVisibility(View.GONE);
			tvNumberPlates.setText("");
			this_position.setVisibility(View.GONE);
			btnSetLoad.setVisibility(View.VISIBLE);
			btnSetLoad.setText(R.string.Seeking_goods);
		}
	}
	
	/**
	 * Hides all four cargo views; callers then show the ones that apply.
	 */
	private void cleanReqCargoInfo() {
		from_to.setVisibility(View.GONE);
		btnSetOverLoad.setVisibility(View.GONE);
		btnSetLoad.setVisibility(View.GONE);
		tvOtherInfo.setVisibility(View.GONE);
	}
	
	/**
	 * Draws the four GPS rows from gps, and only when result parses to 1. Each field that is an
	 * empty string shows "未知" and hides its button; otherwise it is parsed as an int and matched,
	 * and codes outside the listed cases leave that row as it was. The condition flags decide
	 * whether a button shows the action or its already-done state: condition1 "0" is written by
	 * carstopCallBack, while condition2, 3 and 4 hold "1", "2" and "3" from declareCallBack.
	 */
	private void states() {
			result = Integer.parseInt(gps.getResult());
			String condition1 = preferences.getString("condition1", ""); //状态
			String condition2 = preferences.getString("condition2", "");
			String condition3 = preferences.getString("condition3", "");
			String condition4 = preferences.getString("condition4", "");
			if (result == 1) {
				if (!"".equals(gps.getDeviceStatus())) {
					deviceStatus = Integer.parseInt(gps.getDeviceStatus());
					// Device code 1: with an outage recorded, shows the resume button
					// (car_button5) and a "停运" status; with no flag, hides car_button1 and shows
					// "正常营运".
					switch (deviceStatus) {
					case 1:
						car_state1.setText("正常");
						// 判断 if == 停运    显示 恢复
						if ("0".equals(condition1)) {
							car_button5.setVisibility(View.VISIBLE);
							car_button1.setVisibility(View.GONE);
							tvTruckStatus.setVisibility(View.VISIBLE);
							tvTruckStatus.setText("停运");
							// Colours are looked up only while the fragment is attached, since
							// this can run from a network callback after it has been detached.
							if (isAdded()) {
								tvTruckStatus.setTextColor(getActivity().getResources().getColor(R.color.main_task_manager_press));
							}
						} else if("".equals(condition1)){
							car_button1.setEnabled(true);
							car_button1.setText("停运");
							car_button1.setVisibility(View.GONE);
							tvTruckStatus.setVisibility(View.VISIBLE);
							tvTruckStatus.setText("正常营运");
							if (isAdded()) {
								tvTruckStatus.setTextColor(getActivity().getResources().getColor(R.color.park_list_name_color));
							}
						}
						break;
					// Device codes 2 and 3 show the outage button and hide the cargo views. With
					// an outage already recorded, the button is disabled and the car's cargo
					// fields are blanked and saved, so the stopped truck keeps no route.
					case 2:
						car_state1.setText("弱电欠压");
						car_button1.setVisibility(View.VISIBLE);
						btnSetLoad.setVisibility(View.GONE);
						btnSetOverLoad.setVisibility(View.GONE);
						from_to.setVisibility(View.GONE);
						if ("0".equals(condition1)) {
							car_button1.setEnabled(false);
							car_button1.setText("已停运");
							// Reloads both from UserService when either has been cleared, before
							// the car's fields are reset.
							if (user == null || car == null) {
								user = UserService.getUser(getActivity());
								car = UserService.getCarInfo(getActivity());
							}
							car.setYlSource("");
							car.setYlDest("");
							car.setYlStartDate("");
							car.setYlEndDate("");
							car.setYRemark("");
							UserService.saveCarInfo(getActivity(), car);
						} else if("".equals(condition1)){
							car_button1.setEnabled(true);
							car_button1.setText("停运");
						}
						break;
					case 3:
						car_state1.setText("掉电");
						car_button1.setVisibility(View.VISIBLE);
						btnSetLoad.setVisibility(View.GONE);
						btnSetOverLoad.setVisibility(View.GONE);
						from_to.setVisibility(View.GONE);
						if ("0".equals(condition1)) {
							car_button1.setEnabled(false);
							car_button1.setText("已停运");
							if (user == null || car == null) {
								user = UserService.getUser(getActivity());
								car = UserService.getCarInfo(getActivity());
							}
							car.setYlSource("");
							car.setYlDest("");
							car.setYlStartDate("");
							car.setYlEndDate("");
							car.setYRemark("");
							UserService.saveCarInfo(getActivity(), car);
						} else if("".equals(condition1)){
							car_button1.setEnabled(true);
						car_button1.setText("停运");
							}
						break;
					default:
						break;
					}
				} else {
					car_button1.setEnabled(true);
					car_button1.setText("停运");
					car_button1.setVisibility(View.GONE);
					tvTruckStatus.setVisibility(View.INVISIBLE);
					car_state1.setText("未知");
				}
				
				if (!"".equals(gps.getGpsStatus())) {
					gpsStatus = Integer.parseInt(gps.getGpsStatus());
					switch (gpsStatus) {
					case 1:
						car_state2.setText("正常");
						// A normal GPS status clears condition2 and commits, so a later fault on
						// this truck can be declared again; codes 1 for comm and data validity do
						// the same for condition3 and condition4.
						editor.putString("condition2","");
						editor.commit();
						car_button2.setEnabled(true);
						car_button2.setText("申报故障");
						car_button2.setVisibility(View.GONE);
						break;
					case 2:
						car_state2.setText("定位不准确");
						car_button2.setVisibility(View.VISIBLE);
						// "1" is the value declareCallBack writes for car_button2, so the button
						// is shown disabled as already declared.
						if ("1".equals(condition2)) {
							car_button2.setEnabled(false);
							car_button2.setText("已申报");
						} else if("".equals(condition2)){
							car_button2.setEnabled(true);
							car_button2.setText("申报故障");
						}
						break;
					case 3:
						car_state2.setText("无法定位");
						car_button2.setVisibility(View.VISIBLE);
						if ("1".equals(condition2)) {
							car_button2.setEnabled(false);
							car_button2.setText("已申报");
						} else if("".equals(condition2)){
							car_button2.setEnabled(true);
							car_button2.setText("申报故障");
						}
						break;
					default:
						break;
					}
				} else {
					car_button2.setEnabled(true);
					car_button2.setText("申报故障");
					car_button2.setVisibility(View.GONE);
					car_state2.setText("未知");
				}
				
				if (!"".equals(gps.getCommStatus())) {
					commStatus = Integer.parseInt(gps.getCommStatus());
					switch (commStatus) {
					case 1:
						car_state3.setText("正常");
						editor.putString("condition3","");
						car_button3.setEnabled(true);
						car_button3.setText("申报故障");
						car_button3.setVisibility(View.GONE);
						editor.commit();
						break;
					case 2:
						car_state3.setText("无法通讯");
						car_button3.setVisibility(View.VISIBLE);
						// condition3 holds "2", the declare code car_button3 sends.
						if ("2".equals(condition3)) {
							car_button3.setEnabled(false);
							car_button3.setText("已申报");
						} else if("".equals(condition3)){
							car_button3.setEnabled(true);
							car_button3.setText("申报故障");
						}
						break;
					default:
						break;
					}
				} else {
					car_button3.setEnabled(true);
					car_button3.setText("申报故障");
					car_button3.setVisibility(View.GONE);
					car_state3.setText("未知");
				}
				
				if (!"".equals(gps.getGpsDataValidate())) {
					gpsDataValidate = Integer.parseInt(gps.getGpsDataValidate());
					switch (gpsDataValidate) {
					case 1:
						car_state4.setText("正常");
						editor.putString("condition4","");
						car_button4.setEnabled(true);
						car_button4.setText("申报故障");
						car_button4.setVisibility(View.GONE);
						editor.commit();
						break;
					case 2:
						car_state4.setText("异常");
						car_button4.setVisibility(View.VISIBLE);
						// condition4 holds "3", the declare code car_button4 sends.
						if ("3".equals(condition4)) {
							car_button4.setEnabled(false);
							car_button4.setText("已申报");
						} else if("".equals(condition4)){
							car_button4.setEnabled(true);
							car_button4.setText("申报故障");
						}
						break;
					default:
						break;
					}
				} else {
					car_button4.setEnabled(true);
					car_button4.setText("申报故障");
					car_button4.setVisibility(View.GONE);
					car_state4.setText("未知");
				}
				
				if (result == 1 && !"".equals(gps.getDeviceStatus())
						&& !"".equals(gps.getGpsStatus())
						&& !"".equals(gps.getCommStatus())
						&& !"".equals(gps.getGpsDataValidate())) {					
					deviceStatus = Integer.parseInt(gps.getDeviceStatus());
					gpsStatus = Integer.parseInt(gps.getGpsStatus());
					commStatus = Integer.parseInt(gps.getCommStatus());
					gpsDataValidate = Integer.parseInt(gps.getGpsDataValidate());
				}
			}
		}
	
	/**
	 * Builds and shows the truck picker on the reused builder. A null or empty list shows only a
	 * message asking the user to add a truck; otherwise the rows show TRUCK_PLATE, and the row
	 * whose TRUCK_ID matches the current car is preselected. For example, with three trucks and
	 * the current one second, the index becomes 1. Picking a row binds that truck on the server
	 * and redraws the whole screen for it.
	 */
	private void setTruck(final List<Map<String, String>> list) {
		if (adb == null) {
			adb = new AlertDialog.Builder(getActivity());
		}
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.dialog_add_car, null);
		tvAddCar=(TextView) v.findViewById(R.id.tv_add_car);
		adb.setTitle("请选择车辆");
		adb.setView(v);
		if (list == null || list.isEmpty()) {
			adb.setMessage("请添加绑定车辆");
		} else {
			// Clears a message that an earlier empty-list opening left on the reused builder.
			adb.setMessage(null);
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				// Each item must carry TRUCK_ID; the first match wins, and with no match the index
				// keeps its earlier value.
				if (car != null && map.get("TRUCK_ID").equals(car.getCarId())) {
					dialogItemSelectedIndex = i;
					break;
				}
			}
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.simple_list_item_single,
					  new String[]{"TRUCK_PLATE"},  
					  new int[]{R.id.text1});
			adb.setSingleChoiceItems(adapter, dialogItemSelectedIndex, new DialogInterface.OnClickListener() {
						/**
						 * 对应列表项被单击的事件的监听 which参数形似索引
						 */
						public void onClick(final DialogInterface dialog, int which) {
							// which is the tapped row; its TRUCK_ID is sent to
							// /driver/setUserTruck without a progress indicator.
							dialogItemSelectedIndex = which;
							String truckid = list.get(dialogItemSelectedIndex).get("TRUCK_ID");
							HashMap<String, String> params=new HashMap<String, String>();
							params.put("userid", user.getUserId());
							params.put("cid", truckid);
							DefaultHttpRequest.defaultReqestNoProgress(getActivity(),"/driver/setUserTruck", params, new ICallBack() {
								@Override
								public void execute(String result) {
									Map<String, String> resultMap = JsonUtil.jsonToMap(result);
									// Any result other than "2" counts as success, and the reply's
									// truck fields are copied into a new CarInfo.
									if(!"2".equals(resultMap.get("result"))){
										CarInfo c = new CarInfo();
										c.setCarId(resultMap.get("TRUCK_ID"));
										c.setCarNo(resultMap.get("TRUCK_PLATE"));
										c.setCarNoColor(resultMap.get("TRUCK_PLATE_COLOR"));
										c.setBrand(resultMap.get("TRUCK_BRAND"));
										c.setModel(resultMap.get("TRUCK_TYPE"));
										c.setCarLength(resultMap.get("TRUCK_LENGTH"));
										c.setCarWeight(resultMap.get("TRUCK_TON"));
										c.setCarVolume(resultMap.get("TRUCK_CUNE"));
										c.setFrontPhotoUrl(resultMap.get("FRONT_PHOTO_PATH"));
										c.setSidePhotoUrl(resultMap.get("SIDE_PHOTO_PATH"));
										c.setBackPhotoUrl(resultMap.get("BACK_PHOTO_PATH"));
										c.setCarColor(resultMap.get("TRUCK_COLOR"));
										// Only the literal "Y" gives true; an absent key gives
										// false.
										c.setBindingGps("Y".equals(resultMap.get("IS_BINDING_GPS")));
										c.setHasGps("Y".equals(resultMap.get("HAS_GPS")));
										c.setYlSource(MapUtils.getString(resultMap, "YL_SOURCE"));
										c.setYlDest(MapUtils.getString(resultMap, "YL_DEST"));
										c.setYlStartDate(MapUtils.getString(resultMap, "YL_START_DATE"));
										c.setYlPubUser(MapUtils.getString(resultMap, "YL_PUB_USER"));
										c.setYlPubTel(MapUtils.getString(resultMap, "YL_PUB_TEL"));
										c.setYRemark(MapUtils.getString(resultMap, "YL_REMARK"));
										// The cargo counts as the user's own when PUB_USER_ID
										// equals this user's id.
										if (user.getUserId().equals(MapUtils.getString(resultMap, "PUB_USER_ID"))) {
											c.setIsMy("Y");
										} else {
											c.setIsMy("N");
										}
										c.setContacts(MapUtils.getString(resultMap, "CONTACTS"));
										c.setContactTel(MapUtils.getString(resultMap, "CONTACT_TEL"));
										
										// The end date is derived as start plus YL_DATE days: a
										// YL_DATE of "3.0" becomes 3 via
										// Double.valueOf(...).intValue() and is added to
										// YL_START_DATE parsed as yyyy-MM-dd. On any parse error
										// the trace is printed and the end date stays unset.
										if (!Utils.isNull(resultMap.get("YL_DATE")) && !Utils.isNull(c.getYlStartDate())) {
											try {
												int ylDate = Double.valueOf(resultMap.get("YL_DATE")).intValue();
												Calendar date = DateUtil.strToCalendar(resultMap.get("YL_START_DATE"), "yyyy-MM-dd");
												date.add(Calendar.DATE, ylDate);
												c.setYlEndDate(DateUtil.getDateStr(date, "yyyy-MM-dd"));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// The new car is stored and the preferences reopened for
										// its id before initContext, so the redraw and states()
										// use this truck's flags; then status is requested at
										// once, LocationService is started with extra "lic" = "Y",
										// and the picker closes.
										car = c;
										UserService.saveCarInfo(getActivity(), c);
										tvNumberPlates.setVisibility(View.VISIBLE);
										preferences = getActivity().getSharedPreferences(c.getCarId(), Context.MODE_PRIVATE);
										editor = preferences.edit();		
										initContext();
										requestDataNoProgress(new CarCallBack());
										Intent lication=new Intent(getActivity(), LocationService.class);
										lication.putExtra("lic","Y");
										getActivity().getBaseContext().startService(lication);	
										dialog.dismiss(); //关闭对话框
									}else{
										// On failure the server's resultInfo is shown and the
										// picker stays open.
										Toast.makeText(getActivity(), resultMap.get("resultInfo"), Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					});
		}
		/**
		 * 取消按钮
		 */
		adb.setNegativeButton(R.string.btn_cancle, null);
		/**
		 * 点击事件
		 */
		tvAddCar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();				
			    AddCarMainFragment fragment = new AddCarMainFragment();
			    Bundle bundle = new Bundle();
				bundle.putString("addType", "1");
				fragment.setArguments(bundle);
				((MainFragmentActivity) getActivity()).changeFragment(fragment, true);
			}
		});
		
		// Grey on press, white on release; returning false lets the click still reach the listener
		// above.
		tvAddCar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					tvAddCar.setBackgroundColor(getResources().getColor(R.color.grey_normalduck));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					tvAddCar.setBackgroundColor(getResources().getColor(R.color.white));
				}
				return false;
			}
		});
		mAlertDialog = adb.create();
		mAlertDialog.show();
	}

	/**
	 * Requests the GPS-based status of the current car; user and car must be non-null.
	 */
	private void requestDataNoProgress(ICallBack callBack) { 
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", user.getUserId());
		map.put("cid", car.getCarId());
		DefaultHttpRequest.defaultReqestNoProgress(getActivity(),"/driver/getTruckStatusByGps",map, callBack);
	}
	
	/**
	 * Cancels the current car's cargo on the server with a progress indicator; cancelCallBack
	 * handles both plain cancelling and the unbind follow-up.
	 */
	private void cancelData(ICallBack callBack) {
		DefaultHttpRequest.defaultReqest(getActivity(),"/driver/cancelTruck", cancelParam(),callBack);
	}
	
	private Map<String, String> cancelParam() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", user.getUserId());
		map.put("cid", car.getCarId());
		return map;
	}
	
	/**
	 * Sends the fault declaration; alarmCode is the declare value chosen in onClick.
	 */
	private void declareDataNoProgress(ICallBack callBack) { 
		DefaultHttpRequest.defaultReqestNoProgress(getActivity(),"/driver/setTruckAlarm", declareParam(),callBack);
	}
	private Map<String, String> declareParam() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", user.getUserId());
		map.put("cid", car.getCarId());
		map.put("alarmCode", declare);
		return map;
	}
	/**
	 * Sends an outage or resume request; status is "0" from car_button1 or "1" from car_button5.
	 */
	private void carstopDataNoProgress(ICallBack callBack) { 
		DefaultHttpRequest.defaultReqestNoProgress(getActivity(),"/driver/setTruckOutageOrResume", carstopParam(),callBack);
	}
	private Map<String, String> carstopParam() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", user.getUserId());
		map.put("cid", car.getCarId());
		map.put("status", status);
		return map;
	}

	
	/**
	 * car_button1 and car_button5 set status "0" or "1" and ask through verdict(); car_button2, 3
	 * and 4 set declare "1", "2" or "3" and ask through stop(). The declare code later decides
	 * which condition key the callback writes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_button1:
			status = "0";
			hint = "停运";
			verdict();
			break;			
		case R.id.car_button5:
			status = "1";
			hint = "恢复";
			verdict();
			break;
		case R.id.car_button2:
			declare = "1";
			stop();
			break;
		case R.id.car_button3:
			declare = "2";
			stop();
			break;
		case R.id.car_button4:
			declare = "3";
			stop();
			break;
		default:
			break;
		}
	}

	/**
	 * Confirm dialog reading "是否" followed by hint; confirm sends the outage or resume request,
	 * cancel closes the dialog without a request. It cannot be dismissed with the back key.
	 */
	private void verdict() {
		Builder builder = new Builder(getActivity());
		builder.setMessage("是否" + hint)  
		       .setCancelable(false)  
		       .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {  
		           public void onClick(DialogInterface dialog, int id) {
		        	   carstopDataNoProgress(new carstopCallBack());
		           }                            
		       }).setNegativeButton(R.string.btn_cancle, new DialogInterface.OnClickListener() {  
		           public void onClick(DialogInterface dialog, int id) {  
		                dialog.cancel();  
		           }  
		       });   
		builder.setCancelable(false).show();
	}
		
	/**
	 * Confirm dialog for a fault declaration; the final setCancelable(true) overrides the false
	 * set in the chain, so the back key can dismiss it.
	 */
	private void stop() {
		Builder builder = new Builder(getActivity());
		builder.setMessage("是否申报故障")  
		       .setCancelable(false)  
		       .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {  
		           public void onClick(DialogInterface dialog, int id) {  	        	   
		        	   declareDataNoProgress(new declareCallBack());
		           }                            
		       }).setNegativeButton(R.string.btn_cancle, new DialogInterface.OnClickListener() {  
		           public void onClick(DialogInterface dialog, int id) {  
		                dialog.cancel();  
		           }  
		       });   
		builder.setCancelable(true).show();
	}

	/**
	 * On result "1", records the outage as condition1 "0" or clears it on resume, hides the resume
	 * button and redraws through states(). On any other result the status field is flipped between
	 * "0" and "1".
	 */
	private class carstopCallBack implements ICallBack {
		@Override
		public void execute(String result) {
			Map<String, Object> tempMap = JsonUtil.jsonToMapObject(result);
			if ("1".equals(tempMap.get("result").toString())) {
				// 当服务器返回“停运”时，执将状态标识变为停运
				if ("0".equals(status)) {
					editor.putString("condition1",status);
				} else if("1".equals(status)){
					editor.putString("condition1","");
				}
				editor.commit();
				car_button5.setVisibility(View.GONE);
				Toast.makeText(getActivity(), hint+"成功", Toast.LENGTH_SHORT).show();
				states();
			} else {
				Toast.makeText(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
			}
			if(!"1".equals(tempMap.get("result").toString())){
				if("0".equals(status)){
					status = "1";
				} else if("1".equals(status)){
					status = "0";
				}
			}
		}
	}

	/**
	 * On result "1", stores the declare code under the key states() checks for that row: "1" in
	 * condition2, "2" in condition3, "3" in condition4; then redraws.
	 */
	private class declareCallBack implements ICallBack {
		@Override
		public void execute(String result) {
			Map<String, Object> tempMap = JsonUtil.jsonToMapObject(result);
			if ("1".equals(tempMap.get("result").toString())) {
				// 当服务器返回declare时，执将状态标识变为申报故障
				if ("1".equals(declare)) {
					editor.putString("condition2",declare);
				} else if("2".equals(declare)){
					editor.putString("condition3",declare);
				} else if("3".equals(declare)){
					editor.putString("condition4",declare);
				}
				editor.commit();
				states();
				Toast.makeText(getActivity(), "申报成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 长按车牌号后，弹出解除绑定菜单
	 */
	private void showPopup() {
		// Full-screen popup holding a single unbind item.
		final View mView = getLayoutInflater(null).inflate(R.layout.deletecar_popup_menu, null, true);
		popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);  // 宽高为填充屏幕
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView listView = (TextView) mView.findViewById(R.id.lv_delete_car);
		listView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the popup and asks for confirmation; a confirmed unbind calls
				// /driver/unbindingTruck, and on success sets isCancleGoods before cancelling the
				// cargo, so cancelCallBack removes the car entirely.
				popupWindow.dismiss();
				Builder builder = new Builder(getActivity());
				builder.setMessage("是否解除绑定").setCancelable(false)
						.setPositiveButton(R.string.btn_confirm,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						String uid = user.getUserId();
						String cid = car.getCarId();						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("uid", uid);
						params.put("cid", cid);
						DefaultHttpRequest.defaultReqest(getActivity(),"/driver/unbindingTruck",
								params, new ICallBack() {
							@Override
							public void execute(String result) {
								Map<String, Object> map = JsonUtil.jsonToMapObject(result);
								if ("1".equals(map.get("result").toString())) {
									isCancleGoods = true;
									cancelData(new cancelCallBack());
									Toast.makeText(getActivity(),"解绑成功！", Toast.LENGTH_SHORT).show();
								 } else {
									Toast.makeText(getActivity(),String.valueOf(map.get("resultInfo")),
											Toast.LENGTH_SHORT).show();	
								}
							}
						});
					}
				}).setNegativeButton(R.string.btn_cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
						builder.setCancelable(true).show();
					}
				});
		if (!popupWindow.isShowing()) {  
			popupWindow.setOutsideTouchable(true);  
			popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);     
			if (mView != null) {      
				// Touches the unbind item does not consume reach the full-screen root and dismiss
				// the popup.
				mView.setOnTouchListener(new OnTouchListener() {					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.dismiss();
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * 解绑和取消货源操作
	 */
	private class cancelCallBack implements ICallBack {
		@Override
		public void execute(String result) {
			Map<String, Object> resultMap = JsonUtil.jsonToMapObject(result);
			if ("1".equals(resultMap.get("result").toString())) {
				if (user == null || car == null) {
					user = UserService.getUser(getActivity());
					car = UserService.getCarInfo(getActivity());
				}
				car.setYlSource("");
				car.setYlDest("");
				car.setYlStartDate("");
				car.setYlEndDate("");
				car.setYRemark("");
				UserService.saveCarInfo(getActivity(), car);
				if (isCancleGoods) {
					tvNumberPlates.setVisibility(View.INVISIBLE);
					this_position.setVisibility(View.GONE);
					tvTruckStatus.setVisibility(View.GONE);
					layoutGpsInfo.setVisibility(View.GONE);
					tvOtherInfo.setVisibility(View.GONE);
					car = null;
					UserService.cleanCarInfo(getActivity());
					isCancleGoods = false;
				} else {
					Toast.makeText(getActivity(), "已取消",Toast.LENGTH_SHORT).show();
				}
				from_to.setVisibility(View.GONE);
				btnSetLoad.setVisibility(View.VISIBLE);
				btnSetOverLoad.setVisibility(View.GONE);
				} else {
					Helper.showToast(getActivity(), "取消操作失败");
				}
			}
		}
	
	//货源取消弹出提示框
	public void cancleGoodsPopup() {
		final View mView = getLayoutInflater(null).inflate(R.layout.goods__popup_menu, null, true);
		popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);  // 宽高为填充屏幕
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView lvYes = (TextView) mView.findViewById(R.id.tv_goods_cancle_yes);
		TextView lvNo = (TextView) mView.findViewById(R.id.tv_goods_cancle_no);
		lvYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelData(new cancelCallBack());
				popupWindow.dismiss();
			}
		});
		lvNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		if (!popupWindow.isShowing()) {
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Handles "msgManage" broadcasts. A goodsMsg JSON whose id matches the current car copies the
	 * publisher, route, dates and remark into it with isMy "N" and redraws. Without goodsMsg, a
	 * truckId extra matching the current car clears it, and the screen is redrawn either way.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("msgManage")) {
				intent.getStringExtra("normalMsg");
				String goodsMsg = intent.getStringExtra("goodsMsg");
				if (user == null) {
					user = UserService.getUser(getActivity());
				}
				if (goodsMsg != null) {
					Map<String, String> msgCon = JsonUtil.jsonToMap(goodsMsg);
					String source = msgCon.get("source");
					String dest = msgCon.get("dest");
					String startDate = msgCon.get("startDate");
					String endDate = msgCon.get("endDate");
					String truckId = msgCon.get("id");
					String pubUser = msgCon.get("pubUser");
					String s = msgCon.get("truck");
					String pubTel = msgCon.get("pubTel");
					String s1 = msgCon.get("pubDate");					
					// Messages for any truck other than the current one are ignored.
					if (car != null) {
						if (truckId.equals(car.getCarId())) {
							car.setYlPubUser(pubUser);
							car.setYlPubTel(pubTel);
							car.setYlSource(source);
							car.setYlDest(dest);
							car.setYlStartDate(startDate);
							car.setYlEndDate(endDate);
							car.setIsMy("N");
							car.setYRemark(msgCon.get("remark"));
							initContext();
						}
					}
				} else {
					String truckId = intent.getStringExtra("truckId");
					if (car != null) {
						if (truckId.equals(car.getCarId())) {
							car = null;
							UserService.cleanCarInfo(getActivity());
						}
					}
					initContext();
				}
			}
		}
	};
	 /**
	  * Registers the "msgManage" receiver; onDestroyView unregisters it.
	  */
	 public void registerBoradcast() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("msgManage");
			getActivity().registerReceiver(broadcastReceiver, filter);
		}

	/**
	 * An empty reply is ignored; otherwise the status fields are copied into a new GPSInfo, and
	 * missing keys stay null, before states() redraws.
	 */
	private class CarCallBack implements ICallBack {
		@Override
		public void execute(String result) {
			if (!"".equals(result)) {
				Map<String, String> tempMap = JsonUtil.jsonToMap(result);
				gps = new GPSInfo();
				gps.setResult(tempMap.get("result"));
				gps.setResultInfo(tempMap.get("resultInfo"));
				gps.setDeviceStatus(tempMap.get("deviceStatus"));
				gps.setGpsStatus(tempMap.get("gpsStatus"));
				gps.setCommStatus(tempMap.get("commStatus"));
				gps.setGpsDataValidate(tempMap.get("gpsDataValidate"));
				states();
			}
		}
	}
	
	/**
	 * An empty reply leaves the list null, so setTruck shows the add-a-truck message instead of
	 * rows.
	 */
	private class SwitchTruckCallBack implements ICallBack {
		@Override
		public void execute(String result) {
			List<Map<String, String>> list = null;
			if (!"".equals(result)) {
				list = (List) JsonUtil.jsonToList(result);
			}
			setTruck(list);
		}
	}	
}
