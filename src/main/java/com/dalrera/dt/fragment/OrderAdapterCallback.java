package com.dalrera.dt.fragment;

import android.view.View;
import android.widget.TextView;

import com.dalrera.comm.adapter.DefaultListAdapter;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.R;

import java.util.Map;

/**
 * Fills one row of WorkOrderNFrament's order list: destination, order number, cargo and the date
 * of the last reply.
 */
public class OrderAdapterCallback implements DefaultListAdapter.IFillItem {

	private final WorkOrderNFrament fragment;

	public OrderAdapterCallback(WorkOrderNFrament fragment) {
		this.fragment = fragment;
	}

	@Override
	public void fill(View view, Map<String, String> map) {
		fillOrder(view, map);
	}

	/** The order row, shared with WorkOrderYFrament's list. */
	static void fillOrder(View view, Map<String, String> map) {
		((TextView) view.findViewById(R.id.order_item_dest)).setText(MapUtils.getString(map, "simple"));
		((TextView) view.findViewById(R.id.order_item_no)).setText(MapUtils.getString(map, "orderNo"));
		((TextView) view.findViewById(R.id.order_item_cargo)).setText(MapUtils.getString(map, "cargoName"));
		((TextView) view.findViewById(R.id.order_item_date)).setText(MapUtils.getString(map, "replyDate"));
	}
}
