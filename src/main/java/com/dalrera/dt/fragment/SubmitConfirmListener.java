/*
 * Builds the request parameters from fields of CarAuthFragment that UploadCallback and the form
 * fill in, then posts them as "driver.carauth" through ApiClient. The inner callback shows the
 * outcome and, on success, starts the reload of the page's verification state.
 */
package com.dalrera.dt.fragment;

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
 * Confirm button of CarAuthFragment's submit dialog: sends the car verification (plate, plate
 * colour, transport permit number and the server paths of the six photos) under the keys
 * driver.lastAppTruckAuth answers with. On success the page reloads the last verification, which
 * now shows it under review.
 */
public class SubmitConfirmListener implements DialogInterface.OnClickListener {

	/**
	 * The page whose fields are read when the button is pressed, not when the listener is made.
	 */
	private CarAuthFragment fragment;
	/**
	 * The plate the dialog was built for, sent as truckPlate exactly as given.
	 */
	private String carNumber;

	public SubmitConfirmListener(CarAuthFragment fragment, String carNumber) {
		this.fragment = fragment;
		this.carNumber = carNumber;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// HashMap keys are unique, so each parameter is sent once.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", fragment.currentUser.getUserId());
		CarInfo car = UserService.getCarInfo(fragment.getActivity());
		// truckid is sent only when UserService has a stored car; otherwise the key is left out
		// entirely.
		if (car != null) {
			params.put("truckid", car.getCarId());
		}
		params.put("truckPlate", carNumber);
		// value turns null into "", so every other key is always present, even before a photo has
		// finished uploading.
		params.put("truckPlateColor", value(fragment.plateColor));
		params.put("roadTransPermitsNo", value(fragment.transportNumber));
		params.put("frontPhotoPath", value(fragment.frontPhotoPath));
		params.put("sidePhotoPath", value(fragment.sidePhotoPath));
		params.put("backPhotoPath", value(fragment.backPhotoPath));
		params.put("drivinglicPath", value(fragment.licensePhotoPath));
		params.put("truckPolicyPath", value(fragment.policyPhotoPath));
		params.put("truckPathNoPic", value(fragment.transportPhotoPath));
		ApiClient.request(fragment.getActivity(), "driver.carauth", params, new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				// A null activity means the fragment was detached before the answer came, so no
				// toast or reload is attempted.
				if (fragment.getActivity() == null) {
					return;
				}
				// Result "1" means success. The reload goes through CarAuthFragment.loadAuthInfo
				// with a fresh AuthInfoCallback, so the page redraws from the server's state.
				if ("1".equals(result.getResult())) {
					Toast.makeText(fragment.getActivity(), "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
					CarAuthFragment.loadAuthInfo(fragment, fragment.new AuthInfoCallback());
				} else {
					// The server's info is shown when it is present; otherwise the fixed text
					// "提交失败" is shown.
					Toast.makeText(fragment.getActivity(),
							StringUtil.isEmpty(result.getInfo()) ? "提交失败" : result.getInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Null becomes the empty string; any other value, including "", is returned as it is.
	 */
	private static String value(String s) {
		return s == null ? "" : s;
	}
}
