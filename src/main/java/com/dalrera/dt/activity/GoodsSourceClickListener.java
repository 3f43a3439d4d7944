/*
 * Only starts ScreenActivity from MainTabActivity. No request code is used, so no result comes
 * back through this listener.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.view.View;

/**
 * 货源页标题栏的按钮：打开货源筛选，筛选结果以 "goodSourseSearch" 广播交给 GoodsSourceFragment
 */
class GoodsSourceClickListener implements View.OnClickListener {

	private final MainTabActivity activity;

	GoodsSourceClickListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, ScreenActivity.class));
	}
}
