/*
 * Handles a long press on the order list by reading the row's map, copying its three picture paths
 * into same-named extras and starting WorkOrderReceiptPicActivity.
 */
package com.dalrera.dt.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.activity.WorkOrderReceiptPicActivity;

import java.util.Map;

/**
 * Long press on a finished order of WorkOrderNFrament: shows its receipt photos ("picPath1" to
 * "picPath3" of the row) in WorkOrderReceiptPicActivity.
 */
public class OrderItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final WorkOrderNFrament fragment;

	public OrderItemLongClickListener(WorkOrderNFrament fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Null or any other non-Map item returns false, so the long press is left unconsumed and
		// nothing opens.
		if (!(item instanceof Map)) {
			return false;
		}
		Map<String, String> order = (Map<String, String>) item;
		Intent intent = new Intent(fragment.getActivity(), WorkOrderReceiptPicActivity.class);
		// Builds the keys picPath1, picPath2 and picPath3. Each extra carries whatever
		// MapUtils.getString gives for that key, including for a missing picture.
		for (int i = 1; i <= 3; i++) {
			intent.putExtra("picPath" + i, MapUtils.getString(order, "picPath" + i));
		}
		fragment.startActivity(intent);
		// Returning true marks the long press as consumed.
		return true;
	}
}
