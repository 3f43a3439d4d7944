/*
 * One listener type serves three pages; the constructor that ran sets the single non-null fragment
 * field, and onClick checks the car page first, then the driver page, then falls back to the
 * personal page. On the car and driver pages, a status already reviewed ("Y" or "N") leads to that
 * page's re-verification prompt instead of a direct submit.
 */
package com.dalrera.dt.fragment;

import android.view.View;

import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.service.UserService;

/**
 * Apply button of the verification pages. A reviewed page ("Y" passed, "N" refused) asks first
 * whether to verify again; otherwise the form is checked and submitted.
 */
public class ApplyClickListener implements View.OnClickListener {

	/**
	 * Exactly one of the three fields is set, by the constructor used; the other two stay null.
	 */
	private CarAuthFragment carAuthFragment;
	private DriverAuthFragment driverAuthFragment;
	private MyAccountNumberPersonalFragment personalFragment;

	public ApplyClickListener(CarAuthFragment fragment) {
		this.carAuthFragment = fragment;
	}

	public ApplyClickListener(DriverAuthFragment fragment) {
		this.driverAuthFragment = fragment;
	}

	public ApplyClickListener(MyAccountNumberPersonalFragment fragment) {
		this.personalFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (carAuthFragment != null) {
			// The car status comes from the locally saved CarInfo; with no saved car the form is
			// submitted directly.
			CarInfo car = UserService.getCarInfo(carAuthFragment.getActivity());
			if (car != null && isReviewed(car.getCarStatus())) {
				carAuthFragment.showReauthDialog();
			} else {
				carAuthFragment.submitAuth();
			}
		} else if (driverAuthFragment != null) {
			if (driverAuthFragment.userInfo != null && isReviewed(driverAuthFragment.userInfo.getCarrierStatus())) {
				driverAuthFragment.confirmReauth();
			} else {
				driverAuthFragment.submit();
			}
		} else {
			// Reached only when both other fields are null, that is when built with the
			// personal-page constructor.
			personalFragment.submitAuth();
		}
	}

	/**
	 * Null, empty, "D" or any other value returns false, so those statuses submit directly.
	 */
	private static boolean isReviewed(String status) {
		return "Y".equals(status) || "N".equals(status);
	}
}
