/*
 * Builds the car verification form from fields held by CarAuthActivity and sends it through
 * ApiClient with a progress dialog; the reply either marks the audit status D or shows the
 * server's message.
 */
package com.dalrera.dt.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.service.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirm button of CarAuthActivity's submit dialog: sends the car verification (upper-case
 * plate, plate colour, transport permit number and the server paths of the six photos). On
 * success the screen shows it under review ("D").
 */
public class CarAuthSubmitListener implements DialogInterface.OnClickListener {

	private CarAuthActivity activity;
	/**
	 * Sent exactly as given; nothing here changes its case.
	 */
	private String plateNumber;

	public CarAuthSubmitListener(CarAuthActivity activity, String plateNumber) {
		this.activity = activity;
		this.plateNumber = plateNumber;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog closes before the request, so it is gone while the progress dialog shows.
		dialog.dismiss();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", activity.userInfo.getUserId());
		CarInfo car = UserService.getCarInfo(activity);
		// truckid is left out entirely when no car is stored for the user.
		if (car != null) {
			params.put("truckid", car.getCarId());
		}
		params.put("truckPlate", plateNumber);
		// value turns unset fields into empty strings, so every key is still sent.
		params.put("truckPlateColor", value(activity.carColor));
		params.put("roadTransPermitsNo", value(activity.loadTransportNumber));
		params.put("frontPhotoPath", value(activity.frontImagePath));
		params.put("sidePhotoPath", value(activity.siteImagePath));
		params.put("backPhotoPath", value(activity.backImagePath));
		params.put("drivinglicPath", value(activity.licenseImagePath));
		params.put("truckPolicyPath", value(activity.policyImagePath));
		params.put("truckPathNoPic", value(activity.tranImagePath));
		ApiClient.request(activity, "driver.carauth", params, new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				// Only a result of "1" counts as success; the parse-error result "2" and every
				// other code take the failure branch.
				if ("1".equals(result.getResult())) {
					Toast.makeText(activity, "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
					activity.updateAuditStatus("D");
				} else {
					// Falls back to a fixed message when the server sent no info or only blank
					// info.
					Toast.makeText(activity, StringUtil.isEmpty(result.getInfo()) ? "提交失败" : result.getInfo(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}
}
