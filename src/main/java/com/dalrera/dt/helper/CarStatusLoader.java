/*
 * Asks the server for the current car's GPS status and shows it on the home panel, or falls back
 * to the ad and binding views when the reply's result is not "1". load() requests the status, and
 * showStatus fills four rows, one for the device and three through showAlarm. Each abnormal row
 * gets a button whose ConfirmedPostListener asks for confirmation and then posts a request. Its
 * ResultCallBack writes the outcome into the shared preferences and calls load() again, so the
 * panel is redrawn from what was just recorded. preferences and editor must belong to the same
 * store, because showStatus and showAlarm read what the callbacks write.
 */
package com.dalrera.dt.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.adscroll.ADImgScroll;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.RoundedImageView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.CarStatusActivity;
import com.dalrera.dt.base.BaseImageCache;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 装有 GPS 的车辆：向服务器取车载设备、定位、通讯、数据四项状态，显示在首页的 GPS 面板上；
 * 异常的一项可申报故障，设备异常时可停运，停运后可恢复。
 * 申报与停运的结果按车辆记在以车辆 id 命名的 SharedPreferences 中（condition1..condition4）。
 */
public class CarStatusLoader {

	private final CarStatusActivity activity;
	private final UserInfo userInfo;
	/**
	 * Read for the condition1..condition4 records. The editor below writes them, and both must
	 * point at the same store or a recorded report would never show as reported.
	 */
	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;
	private final TextView carLocationText;
	private final TextView carLocationUnnormalText;
	private final TextView communicationSignalText;
	private final TextView gpsVerifyText;
	private final TextView carLocationButton;
	private final TextView carLocationSignalButton;
	private final TextView communicationSignalButton;
	private final TextView gpsVerifyButton;
	private final ADImgScroll adScroll;
	private final LinearLayout bindingLayout;
	private final RelativeLayout gpsLayout;
	private final RoundedImageView picView;

	public CarStatusLoader(CarStatusActivity activity, UserInfo userInfo,
			SharedPreferences preferences, SharedPreferences.Editor editor,
			TextView carLocationText, TextView carLocationUnnormalText,
			TextView communicationSignalText, TextView gpsVerifyText,
			TextView carLocationButton, TextView carLocationSignalButton,
			TextView communicationSignalButton, TextView gpsVerifyButton,
			ADImgScroll adScroll, LinearLayout bindingLayout,
			RelativeLayout gpsLayout, RoundedImageView picView) {
		this.activity = activity;
		this.userInfo = userInfo;
		this.preferences = preferences;
		this.editor = editor;
		this.carLocationText = carLocationText;
		this.carLocationUnnormalText = carLocationUnnormalText;
		this.communicationSignalText = communicationSignalText;
		this.gpsVerifyText = gpsVerifyText;
		this.carLocationButton = carLocationButton;
		this.carLocationSignalButton = carLocationSignalButton;
		this.communicationSignalButton = communicationSignalButton;
		this.gpsVerifyButton = gpsVerifyButton;
		this.adScroll = adScroll;
		this.bindingLayout = bindingLayout;
		this.gpsLayout = gpsLayout;
		this.picView = picView;
	}

	/**
	 * 取车辆状态并显示
	 */
	public void load() {
		// With no bound car there is nothing to ask for, so the panel is left untouched.
		final CarInfo carInfo = UserService.getCarInfo(activity);
		if (carInfo == null) {
			return;
		}
		DefaultHttpRequest.defaultReqestNoProgress(activity, "/driver/getTruckStatusByGps",
				carParams(carInfo), new ICallBack() {
					@Override
					public void execute(String result) {
						Map<String, String> status = JsonUtil.jsonToMap(result);
						// Only the result code "1" counts as success. Any other code, or a reply
						// without "result", hides the GPS panel.
						if ("1".equals(status.get("result"))) {
							showStatus(carInfo, status);
						} else {
							// 取不到状态时仍显示广告
							gpsLayout.setVisibility(View.GONE);
							adScroll.setVisibility(View.VISIBLE);
							bindingLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Builds a new map on every call, so a ConfirmedPostListener can add its own key without
	 * changing the parameters of any other request.
	 */
	private Map<String, String> carParams(CarInfo carInfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getUserId());
		params.put("cid", carInfo.getCarId());
		return params;
	}

	private void showStatus(CarInfo carInfo, Map<String, String> status) {
		// Auto scrolling is stopped before the ad view is hidden.
		adScroll.stopAutoScroll();
		adScroll.setVisibility(View.GONE);
		bindingLayout.setVisibility(View.GONE);
		gpsLayout.setVisibility(View.VISIBLE);
		if (!Utils.isNull(carInfo.getFrontPhotoUrl())) {
			BaseImageCache.loadImage(StringUtil.toImageUrl(carInfo.getFrontPhotoUrl()), picView);
		} else {
			picView.setImageResource(R.drawable.truck);
		}

		// 车载设备：1 正常，2 弱电欠压，3 掉电；停运后可恢复
		String device = status.get("deviceStatus");
		// Example: deviceStatus "2" gives names[1], so the row reads 弱电欠压. A missing or
		// unrecognised code reads 未知.
		carLocationText.setText("车载设备：" + name(device, "正常", "弱电欠压", "掉电"));
		carLocationButton.setEnabled(true);
		// A recorded outage ("0" in condition1) wins over the live device status, so the row shows
		// out of service and offers only resume. A successful resume writes "" back, and the next
		// load falls through to the branches below.
		if ("0".equals(preferences.getString("condition1", ""))) {
			carLocationText.setText("车载设备：已停运");
			carLocationButton.setText("恢复");
			carLocationButton.setVisibility(View.VISIBLE);
			carLocationButton.setOnClickListener(new ConfirmedPostListener(carInfo, "是否恢复",
					"/driver/setTruckOutageOrResume", "status", "1", new ResultCallBack("condition1", "", "恢复成功")));
		} else if ("2".equals(device) || "3".equals(device)) {
			carLocationButton.setText("停运");
			carLocationButton.setVisibility(View.VISIBLE);
			carLocationButton.setOnClickListener(new ConfirmedPostListener(carInfo, "是否停运",
					"/driver/setTruckOutageOrResume", "status", "0", new ResultCallBack("condition1", "0", "停运成功")));
		} else {
			carLocationButton.setVisibility(View.GONE);
		}

		// 定位：1 正常，2 定位不准确，3 无法定位
		showAlarm(carInfo, carLocationUnnormalText, carLocationSignalButton, "定位：",
				name(status.get("gpsStatus"), "正常", "定位不准确", "无法定位"),
				status.get("gpsStatus"), "condition2", "1");
		// 通讯：1 正常，2 无法通讯
		showAlarm(carInfo, communicationSignalText, communicationSignalButton, "通讯：",
				name(status.get("commStatus"), "正常", "无法通讯"),
				status.get("commStatus"), "condition3", "2");
		// 数据有效性：1 正常，2 异常
		showAlarm(carInfo, gpsVerifyText, gpsVerifyButton, "数据：",
				name(status.get("gpsDataValidate"), "正常", "异常"),
				status.get("gpsDataValidate"), "condition4", "3");
	}

	/**
	 * 状态码 1、2、3… 对应 names 中的名称，空或不认识时为"未知"
	 */
	private static String name(String code, String... names) {
		// The code is one-based. With three names, "3" gives index 2, 掉电. A null or non-numeric
		// code fails in parseInt, and "0" or a code past the end such as commStatus "3" with two
		// names fails on the index. All of these fall to 未知.
		try {
			return names[Integer.parseInt(code) - 1];
		} catch (Exception e) {
			return "未知";
		}
	}

	/**
	 * 正常时清除已申报的记录并隐藏按钮；异常时显示"申报故障"，已申报过则显示"已申报"
	 */
	private void showAlarm(CarInfo carInfo, TextView text, TextView button, String label,
			String name, String code, String condition, String alarmCode) {
		text.setText(label + name);
		// An unknown status hides the button but keeps any recorded report. Only a normal code "1"
		// clears the record, so that a later fault on this row can be reported again.
		if ("1".equals(code) || "未知".equals(name)) {
			if ("1".equals(code)) {
				editor.putString(condition, "");
				editor.commit();
			}
			button.setVisibility(View.GONE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		// The record equals this row's alarm code only after a successful report, for example
		// condition3 holding "2". The button is then disabled instead of taking a new listener.
		if (alarmCode.equals(preferences.getString(condition, ""))) {
			button.setEnabled(false);
			button.setText("已申报");
		} else {
			button.setEnabled(true);
			button.setText("申报故障");
			button.setOnClickListener(new ConfirmedPostListener(carInfo, "是否申报故障",
					"/driver/setTruckAlarm", "alarmCode", alarmCode, new ResultCallBack(condition, alarmCode, "申报成功")));
		}
	}

	/**
	 * The cancel button has no listener, so cancelling just closes the dialog and sends nothing.
	 */
	private void confirm(String message, DialogInterface.OnClickListener onConfirm) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(R.string.btn_confirm, onConfirm)
				.setNegativeButton(R.string.btn_cancle, null).show();
	}

	/**
	 * 确认后把车辆参数和 key=value 发到 path：申报故障（alarmCode 1 定位，2 通讯，3 数据），停运（status 0）或恢复（status 1）
	 */
	private class ConfirmedPostListener implements View.OnClickListener {
		private final CarInfo carInfo;
		private final String question;
		private final String path;
		private final String key;
		private final String value;
		private final ResultCallBack answer;

		ConfirmedPostListener(CarInfo carInfo, String question, String path, String key, String value, ResultCallBack answer) {
			this.carInfo = carInfo;
			this.question = question;
			this.path = path;
			this.key = key;
			this.value = value;
			this.answer = answer;
		}

		@Override
		public void onClick(View v) {
			confirm(question, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The parameters are built when the dialog is confirmed, from the car captured
					// when the button was bound, plus this listener's key and value. For example,
					// reporting a communication fault sends alarmCode=2.
					Map<String, String> params = carParams(carInfo);
					params.put(key, value);
					DefaultHttpRequest.defaultReqestNoProgress(activity, path, params, answer);
				}
			});
		}
	}

	/**
	 * Handles the reply to a report, outage or resume. On success it stores value under condition,
	 * for example condition1 = "0" after an outage, and redraws the panel.
	 */
	private class ResultCallBack implements ICallBack {
		private final String condition;
		private final String value;
		private final String success;

		ResultCallBack(String condition, String value, String success) {
			this.condition = condition;
			this.value = value;
			this.success = success;
		}

		@Override
		public void execute(String result) {
			if ("1".equals(JsonUtil.jsonToMap(result).get("result"))) {
				// The commit happens before load(), so that showStatus reads the new record and
				// shows 已申报, 恢复 or the plain status straight away.
				editor.putString(condition, value);
				editor.commit();
				Toast.makeText(activity, success, Toast.LENGTH_SHORT).show();
				load();
			} else {
				// On failure nothing is recorded, so the button keeps its listener and the action
				// can be tried again.
				Toast.makeText(activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
