package com.dalrera.dt.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.pojo.HttpResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirm button of DriverAuthFragment's submit dialog: sends the driver verification (name, ID
 * number, phone, qualification number and the server paths of the five photos) under the keys
 * driver.lastAppDriverAuth answers with. On success the page shows it under review ("D").
 */
public class ConfirmSubmitListener implements DialogInterface.OnClickListener {

	private DriverAuthFragment fragment;

	public ConfirmSubmitListener(DriverAuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", fragment.userInfo.getUserId());
		params.put("name", value(fragment.realName));
		params.put("idno", value(fragment.idCardNo));
		params.put("phone", value(fragment.phone));
		params.put("qualNo", value(fragment.qualificationNo));
		params.put("personalPhoto", value(fragment.personalPicPath));
		params.put("idfrontpic", value(fragment.idFrontPicPath));
		params.put("idbackpic", value(fragment.idBackPicPath));
		params.put("driverlicPhoto", value(fragment.driverPicPath));
		params.put("qualPhoto", value(fragment.qualificationPicPath));
		ApiClient.request(fragment.getActivity(), "driver.driverauth", params, new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				if (fragment.getActivity() == null) {
					return;
				}
				if ("1".equals(result.getResult())) {
					Toast.makeText(fragment.getActivity(), "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
					fragment.updateStatus("D");
				} else {
					Toast.makeText(fragment.getActivity(),
							StringUtil.isEmpty(result.getInfo()) ? "提交失败" : result.getInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}
}
