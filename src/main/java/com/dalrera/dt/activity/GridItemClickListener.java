/*
 * Maps a tapped home grid cell of CarStatusActivity to an Intent by its position. Three positions
 * open MainTabActivity and differ only in the "type" extra ("goodSourse", "truck", "park"). Each
 * other position opens its own activity.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 首页网格：按位置打开对应的页面，顺序与 gridIconIds、grid_view_item 一致
 * （货源、车辆、消息、园区、发现、收藏、帮助、我的）
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {

	private final CarStatusActivity activity;

	GridItemClickListener(CarStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(activity, MainTabActivity.class);
			intent.putExtra("type", "goodSourse");
			break;
		case 1:
			intent.setClass(activity, MainTabActivity.class);
			intent.putExtra("type", "truck");
			break;
		case 2:
			intent.setClass(activity, MsgListActivity.class);
			break;
		case 3:
			intent.setClass(activity, MainTabActivity.class);
			intent.putExtra("type", "park");
			break;
		case 4:
			intent.setClass(activity, DiscoveryListActivity.class);
			break;
		case 5:
			intent.setClass(activity, GoodsCollectListActivity.class);
			break;
		case 6:
			intent.setClass(activity, HelpWebActivity.class);
			break;
		case 7:
			intent.setClass(activity, MyAccountNumberActivity.class);
			break;
		// Any position outside 0 to 7 returns before startActivity, so an Intent with no target
		// class is never started.
		default:
			return;
		}
		activity.startActivity(intent);
	}
}
