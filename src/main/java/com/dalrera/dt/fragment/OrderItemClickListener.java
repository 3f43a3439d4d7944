package com.dalrera.dt.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.activity.WorkOrderInfoActivity;

import java.util.Map;

/**
 * An order row of WorkOrderNFrament: opens WorkOrderInfoActivity with the order's "id" and
 * "status"; the answer comes back to the fragment.
 */
public class OrderItemClickListener implements AdapterView.OnItemClickListener {

	private final WorkOrderNFrament fragment;

	public OrderItemClickListener(WorkOrderNFrament fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openOrder(fragment, parent.getItemAtPosition(position));
	}

	/** Opens the order in the row item (null for the list's header row: nothing opens). */
	@SuppressWarnings("unchecked")
	static void openOrder(Fragment fragment, Object item) {
		if (!(item instanceof Map)) {
			return;
		}
		Map<String, String> order = (Map<String, String>) item;
		Intent intent = new Intent(fragment.getActivity(), WorkOrderInfoActivity.class);
		intent.putExtra("id", MapUtils.getString(order, "id"));
		intent.putExtra("status", MapUtils.getInt(order, "STATUS"));
		fragment.startActivityForResult(intent, 1);
	}
}
