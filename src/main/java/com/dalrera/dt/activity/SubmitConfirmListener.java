/*
 * Closes the dialog first, then builds the driverauth request from values the activity already
 * holds: the text fields and the photo paths that the upload callbacks filled in.
 * applyAuthStatus("D") runs only when the result is "1".
 */
package com.dalrera.dt.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.pojo.HttpResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirm button of DriverAuthActivity's submit dialog: sends the driver verification (name, ID
 * number, phone, qualification number and the server paths of the five photos). On success the
 * screen shows it under review ("D").
 */
public class SubmitConfirmListener implements DialogInterface.OnClickListener {

	private DriverAuthActivity activity;

	public SubmitConfirmListener(DriverAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Every field except userid goes through value(), so a missing entry is sent as an empty
		// string rather than null.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", activity.userInfo.getUserId());
		params.put("name", value(activity.realName));
		params.put("idno", value(activity.idCardNo));
		params.put("phone", value(activity.telNo));
		params.put("qualNo", value(activity.qualificationNo));
		params.put("personalPhoto", value(activity.personalPath));
		params.put("idfrontpic", value(activity.frontPath));
		params.put("idbackpic", value(activity.backPath));
		params.put("driverlicPhoto", value(activity.driverPath));
		params.put("qualPhoto", value(activity.qualificationPath));
		ApiClient.request(activity, "driver.driverauth", params, new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				if ("1".equals(result.getResult())) {
					Toast.makeText(activity, "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
					activity.applyAuthStatus("D");
				} else {
					// Falls back to a fixed failure text when StringUtil.isEmpty reports the
					// server info as empty.
					Toast.makeText(activity, StringUtil.isEmpty(result.getInfo()) ? "提交失败" : result.getInfo(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Turns null into "" and returns any other string unchanged.
	 */
	private static String value(String s) {
		return s == null ? "" : s;
	}
}
