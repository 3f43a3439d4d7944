package com.dalrera.dt.activity;

import android.view.View;

import com.dalrera.comm.util.StringUtil;

/**
 * ParkInfoActivity's title button "位置": opens the park on the map once its coordinates are known.
 */
public class ParkLocationClickListener implements View.OnClickListener {

	private final ParkInfoActivity activity;

	public ParkLocationClickListener(ParkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.parkInfo != null && !StringUtil.isEmpty(activity.parkInfo.getLat())
				&& !StringUtil.isEmpty(activity.parkInfo.getLng())) {
			activity.openMap();
		}
	}
}
