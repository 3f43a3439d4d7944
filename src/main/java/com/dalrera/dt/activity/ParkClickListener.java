/*
 * Only starts SiteActivity from MainTabActivity. No request code is used, so no result returns
 * through this listener.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.view.View;

/**
 * 园区页标题栏的按钮：选择地区，选中的地区以 "parkSearch" 广播交给 ParkFragment
 */
class ParkClickListener implements View.OnClickListener {

	private final MainTabActivity activity;

	ParkClickListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, SiteActivity.class));
	}
}
