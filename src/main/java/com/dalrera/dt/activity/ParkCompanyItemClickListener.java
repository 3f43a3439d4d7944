/*
 * Takes the tapped company map from the adapter and passes its owner's name and mobile to
 * ParkPhoneClickListener.call, which makes the offer to call.
 */
package com.dalrera.dt.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * A company row of ParkInfoActivity: offers to call the company's owner.
 */
public class ParkCompanyItemClickListener implements AdapterView.OnItemClickListener {

	private final ParkInfoActivity activity;

	public ParkCompanyItemClickListener(ParkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<?, ?> company = (Map<?, ?>) parent.getItemAtPosition(position);
		// Rows without OWNER_MOBILE are ignored. A missing OWNER_NAME still goes through
		// String.valueOf and becomes "null".
		if (company != null && company.get("OWNER_MOBILE") != null) {
			ParkPhoneClickListener.call(activity, String.valueOf(company.get("OWNER_NAME")),
					String.valueOf(company.get("OWNER_MOBILE")));
		}
	}
}
