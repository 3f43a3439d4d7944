/*
 * Runs the truck switch on CarStatusActivity. onResult builds a single-choice dialog of the user's
 * truck plates, checks the current car and offers an add-car button. Picking a plate calls
 * switchTruck, which posts "/driver/setUserTruck". A good answer is turned into a CarInfo by
 * toCarInfo, saved through UserService, set on the activity and drawn by showCar. showCar rewrites
 * the home views given to the constructor. It also swaps the preferences and editor for the new
 * car's own file, then hands them to CarStatusLoader.
 */
package com.dalrera.dt.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.adscroll.ADImgScroll;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.view.RoundedImageView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.AddCarNumberActivity;
import com.dalrera.dt.activity.CarStatusActivity;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前用户绑定的车辆列表返回后：弹出选择框（当前车辆已选中，可添加车辆），
 * 选中一辆后设为当前车辆（/driver/setUserTruck），保存并刷新首页的车牌、找货状态和 GPS 面板。
 */
public class BindingTrucksCallback implements ResultCallback {

	/**
	 * Used as the dialog context, the view lookup root and the holder of the current carInfo.
	 */
	private final CarStatusActivity activity;
	/**
	 * Its user id is sent with the switch request and compared with PUB_USER_ID to decide whether
	 * a car is the user's own.
	 */
	private final UserInfo userInfo;
	/**
	 * The checked row used when no listed truck matches the stored car. Its range is not checked
	 * against the list size.
	 */
	private final int selectedIndex;
	/**
	 * Not final, because showCar replaces it with the preferences file named after the newly
	 * chosen car's id.
	 */
	private SharedPreferences preferences;
	/**
	 * Replaced together with preferences, so any edit is made to the new car's file.
	 */
	private SharedPreferences.Editor editor;
	private final TextView titleText;
	private final ADImgScroll adScroll;
	private final TextView bindButton;
	private final TextView carLocationText;
	private final TextView carLocationUnnormalText;
	private final TextView communicationSignalText;
	private final TextView gpsVerifyText;
	private final TextView carLocationButton;
	private final TextView carLocationSignalButton;
	private final TextView communicationSignalButton;
	private final TextView gpsVerifyButton;
	private final LinearLayout bindingLayout;
	private final RelativeLayout gpsLayout;
	private final RelativeLayout goodsLayout;
	private final RelativeLayout cancelGoodsLayout;
	private final TextView goodsDepartureText;
	private final TextView goodsDestText;
	private final RoundedImageView picView;
	/**
	 * The views below are written only by showCar and by the CarStatusLoader it starts.
	 */
	private final TextView goodsRemarkText;

	/**
	 * Stores each argument without checks; the views must belong to the activity's current layout.
	 */
	public BindingTrucksCallback(CarStatusActivity activity, UserInfo userInfo,
			int selectedIndex, SharedPreferences preferences,
			SharedPreferences.Editor editor, TextView titleText,
			ADImgScroll adScroll, TextView bindButton,
			TextView carLocationText, TextView carLocationUnnormalText,
			TextView communicationSignalText, TextView gpsVerifyText,
			TextView carLocationButton, TextView carLocationSignalButton,
			TextView communicationSignalButton, TextView gpsVerifyButton,
			LinearLayout bindingLayout, RelativeLayout gpsLayout,
			RelativeLayout goodsLayout, RelativeLayout cancelGoodsLayout,
			TextView goodsDepartureText, TextView goodsDestText,
			RoundedImageView picView, TextView goodsRemarkText) {
		this.activity = activity;
		this.userInfo = userInfo;
		this.selectedIndex = selectedIndex;
		this.preferences = preferences;
		this.editor = editor;
		this.titleText = titleText;
		this.adScroll = adScroll;
		this.bindButton = bindButton;
		this.carLocationText = carLocationText;
		this.carLocationUnnormalText = carLocationUnnormalText;
		this.communicationSignalText = communicationSignalText;
		this.gpsVerifyText = gpsVerifyText;
		this.carLocationButton = carLocationButton;
		this.carLocationSignalButton = carLocationSignalButton;
		this.communicationSignalButton = communicationSignalButton;
		this.gpsVerifyButton = gpsVerifyButton;
		this.bindingLayout = bindingLayout;
		this.gpsLayout = gpsLayout;
		this.goodsLayout = goodsLayout;
		this.cancelGoodsLayout = cancelGoodsLayout;
		this.goodsDepartureText = goodsDepartureText;
		this.goodsDestText = goodsDestText;
		this.picView = picView;
		this.goodsRemarkText = goodsRemarkText;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(HttpResult result) {
		// Any result other than "1" only shows the server's info as a toast; no dialog is built.
		if (!"1".equals(result.getResult())) {
			Toast.makeText(activity, result.getInfo(), Toast.LENGTH_SHORT).show();
			return;
		}
		// A rsObj that is not a List is treated as an empty list. That case leads to the
		// message-only dialog.
		final List<Map<String, Object>> trucks = result.getRsObj() instanceof List
				? (List<Map<String, Object>>) result.getRsObj()
				: new ArrayList<Map<String, Object>>();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("请选择车辆");
		// With no trucks, the dialog shows only a message and its two buttons, so the user can
		// still add a car.
		if (trucks.isEmpty()) {
			builder.setMessage("请添加绑定车辆");
		} else {
			CarInfo current = UserService.getCarInfo(activity);
			String[] plates = new String[trucks.size()];
			// Every match moves checked, so the last truck whose TRUCK_ID equals the stored car's
			// id is checked. With trucks A, B, C and the stored car B, checked is 1. With no
			// stored car, selectedIndex is kept.
			int checked = selectedIndex;
			for (int i = 0; i < trucks.size(); i++) {
				plates[i] = MapUtils.getString(trucks.get(i), "TRUCK_PLATE");
				if (current != null && MapUtils.getString(trucks.get(i), "TRUCK_ID").equals(current.getCarId())) {
					checked = i;
				}
			}
			// Tapping a row switches immediately, with no confirm step. Tapping the already
			// checked row sends the request again too.
			builder.setSingleChoiceItems(plates, checked, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// which is the row index, so it picks the same map the plate at that index
					// came from.
					switchTruck(MapUtils.getString(trucks.get(which), "TRUCK_ID"));
				}
			});
		}
		// This button is shown whether or not the list is empty. It starts the add-car page with
		// addType "1".
		builder.setPositiveButton(R.string.hint_add_car, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(activity, AddCarNumberActivity.class);
				intent.putExtra("addType", "1");
				activity.startActivity(intent);
			}
		});
		// A null listener still closes the dialog when the button is tapped, and nothing else
		// happens.
		builder.setNegativeButton(R.string.btn_cancle, null);
		builder.show();
	}

	/**
	 * 把选中的车辆设为当前车辆；回答中 result 为 "2" 表示失败
	 */
	private void switchTruck(String truckId) {
		// userid names the user and cid the chosen truck. The answer is raw JSON given to the
		// callback as a string.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getUserId());
		params.put("cid", truckId);
		DefaultHttpRequest.defaultReqest(activity, "/driver/setUserTruck", params, new ICallBack() {
			@Override
			public void execute(String result) {
				// The JSON answer is flattened into a string map before it is checked.
				Map<String, String> truck = JsonUtil.jsonToMap(result);
				// Result "2", or an answer without TRUCK_ID, counts as failure. Then resultInfo is
				// shown as a toast and nothing is saved, so the old car stays current.
				if ("2".equals(truck.get("result")) || Utils.isNull(truck.get("TRUCK_ID"))) {
					Toast.makeText(activity, truck.get("resultInfo"), Toast.LENGTH_SHORT).show();
					return;
				}
				// The car is saved before showCar runs, so UserService.getCarInfo returns the new
				// car from then on. activity.carInfo is updated as well.
				CarInfo carInfo = toCarInfo(truck);
				UserService.saveCarInfo(activity, carInfo);
				activity.carInfo = carInfo;
				showCar(carInfo);
			}
		});
	}

	/**
	 * Copies the answer's columns into a new CarInfo. Text fields go through MapUtils.getString;
	 * the GPS flags are true only for the exact value "Y".
	 */
	private CarInfo toCarInfo(Map<String, String> truck) {
		CarInfo c = new CarInfo();
		c.setCarId(truck.get("TRUCK_ID"));
		c.setCarNo(MapUtils.getString(truck, "TRUCK_PLATE"));
		c.setCarNoColor(MapUtils.getString(truck, "TRUCK_PLATE_COLOR"));
		c.setBrand(MapUtils.getString(truck, "TRUCK_BRAND"));
		c.setModel(MapUtils.getString(truck, "TRUCK_TYPE"));
		c.setCarLength(MapUtils.getString(truck, "TRUCK_LENGTH"));
		c.setCarWeight(MapUtils.getString(truck, "TRUCK_TON"));
		c.setCarVolume(MapUtils.getString(truck, "TRUCK_CUNE"));
		c.setFrontPhotoUrl(MapUtils.getString(truck, "FRONT_PHOTO_PATH"));
		c.setSidePhotoUrl(MapUtils.getString(truck, "SIDE_PHOTO_PATH"));
		c.setBackPhotoUrl(MapUtils.getString(truck, "BACK_PHOTO_PATH"));
		c.setCarColor(MapUtils.getString(truck, "TRUCK_COLOR"));
		c.setBindingGps("Y".equals(truck.get("IS_BINDING_GPS")));
		c.setHasGps("Y".equals(truck.get("HAS_GPS")));
		c.setYlSource(MapUtils.getString(truck, "YL_SOURCE"));
		c.setYlDest(MapUtils.getString(truck, "YL_DEST"));
		c.setYlStartDate(MapUtils.getString(truck, "YL_START_DATE"));
		c.setYlPubUser(MapUtils.getString(truck, "YL_PUB_USER"));
		c.setYlPubTel(MapUtils.getString(truck, "YL_PUB_TEL"));
		c.setYRemark(MapUtils.getString(truck, "YL_REMARK"));
		// isMy becomes "Y" only when the car was published by the current user. showCar uses it to
		// choose between the cancel and seek actions.
		c.setIsMy(userInfo.getUserId().equals(truck.get("PUB_USER_ID")) ? "Y" : "N");
		c.setContacts(MapUtils.getString(truck, "CONTACTS"));
		c.setContactTel(MapUtils.getString(truck, "CONTACT_TEL"));
		// YL_DATE 为有效天数，加到开始日期上得到结束日期
		if (!Utils.isNull(truck.get("YL_DATE")) && !Utils.isNull(c.getYlStartDate())) {
			// A start date or day count that cannot be parsed is printed and skipped, so ylEndDate
			// stays unset while the other fields are still returned.
			try {
				Calendar date = DateUtil.strToCalendar(c.getYlStartDate(), "yyyy-MM-dd");
				date.add(Calendar.DATE, Double.valueOf(truck.get("YL_DATE")).intValue());
				c.setYlEndDate(DateUtil.getDateStr(date, "yyyy-MM-dd"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return c;
	}

	/**
	 * 首页换成新车辆：车牌、找货状态、GPS 面板或广告
	 */
	private void showCar(CarInfo carInfo) {
		// Writes the new car's plate into the title.
		titleText.setText(carInfo.getCarNo());
		// Each car keeps its own preferences file, named by its car id. The fields are replaced
		// here, so the loader below gets the new car's file.
		preferences = activity.getSharedPreferences(carInfo.getCarId(), Context.MODE_PRIVATE);
		editor = preferences.edit();

		// The cancel button is looked up on the activity, not taken from the constructor. It is
		// updated only when the car has a goods source.
		TextView cancelGoodsButton = (TextView) activity.findViewById(R.id.cs_tv_cancle_goods);
		String depa = carInfo.getYlSource();
		// With no YL_SOURCE, the bind button reads seek goods with tag "0", and the goods form is
		// shown in place of the current-goods panel.
		if (Utils.isNull(depa)) {
			bindButton.setText(R.string.Seeking_goods);
			bindButton.setTag("0");
			goodsLayout.setVisibility(View.VISIBLE);
			cancelGoodsLayout.setVisibility(View.GONE);
		} else {
			// 自己发布的可取消，别人为该车发布的可重新寻找货源
			boolean mine = "Y".equals(carInfo.getIsMy());
			// The tag carries the action for the click handler. "1" cancels the user's own
			// listing; "0" seeks goods for a listing made by someone else.
			int text = mine ? R.string.cancel_goods : R.string.Seeking_goods;
			String tag = mine ? "1" : "0";
			bindButton.setText(text);
			bindButton.setTag(tag);
			cancelGoodsButton.setText(text);
			cancelGoodsButton.setTag(tag);
			goodsLayout.setVisibility(View.GONE);
			cancelGoodsLayout.setVisibility(View.VISIBLE);
			goodsDepartureText.setText(depa);
			goodsDestText.setText(carInfo.getYlDest());
			String remark = carInfo.getYRemark();
			// The remark line shows the prefixed text only when there is a remark; otherwise it is
			// hidden, so no earlier car's remark stays visible.
			if (!Utils.isNull(remark)) {
				goodsRemarkText.setText(activity.getString(R.string.text_orderinfo_rem) + remark);
				goodsRemarkText.setVisibility(View.VISIBLE);
			} else {
				goodsRemarkText.setVisibility(View.GONE);
			}
		}

		// Cars with GPS get the status panels loaded by a new CarStatusLoader, using this car's
		// preferences and editor. Cars without GPS hide the GPS panel and show the ad scroll and
		// the binding layout instead.
		if (carInfo.hasGps()) {
			new CarStatusLoader(activity, userInfo, preferences, editor,
					carLocationText, carLocationUnnormalText, communicationSignalText, gpsVerifyText,
					carLocationButton, carLocationSignalButton, communicationSignalButton, gpsVerifyButton,
					adScroll, bindingLayout, gpsLayout, picView).load();
		} else {
			gpsLayout.setVisibility(View.GONE);
			adScroll.setVisibility(View.VISIBLE);
			bindingLayout.setVisibility(View.VISIBLE);
		}
	}
}
