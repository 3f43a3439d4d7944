/*
 * Handles a click on a destination checkbox at a fixed position: it stores the checked state in
 * the adapter's shared static map and writes Y or N under "isselect" in that row's own map.
 */
package com.dalrera.comm.adapter;

import android.view.View;
import android.widget.CheckBox;

import java.util.Map;

/**
 * 勾选 / 取消一个目的地：记下选中状态和它的 "isselect"（Y / N）
 */
class ItemCheckClickListener implements View.OnClickListener {

	private final SiteDestinationAdapter adapter;
	private final int position;

	ItemCheckClickListener(SiteDestinationAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		boolean checked = ((CheckBox) v).isChecked();
		SiteDestinationAdapter.getCheckStates().put(position, checked);
		Map<String, String> site = adapter.sites.get(position);
		site.put("isselect", checked ? "Y" : "N");
	}
}
