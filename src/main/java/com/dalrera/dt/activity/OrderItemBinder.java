/*
 * OrderInfoAdapter calls this for each row of WorkOrderInfoActivity's order items. The row's map
 * fills three text views by key.
 */
package com.dalrera.dt.activity;

import android.view.View;
import android.widget.TextView;

import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.R;
import com.dalrera.dt.adapter.OrderInfoAdapter;

import java.util.Map;

/**
 * Fills one row of WorkOrderInfoActivity's order item list: cargo, quantity with its unit, and
 * the unloading address.
 */
public class OrderItemBinder implements OrderInfoAdapter.OrderInfoItemBinder {

	private final WorkOrderInfoActivity activity;

	public OrderItemBinder(WorkOrderInfoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Size and unit are joined with no space between them, for example "20" and "t" show "20t".
	 */
	@Override
	public void bind(View view, Map<String, String> data) {
		((TextView) view.findViewById(R.id.orderinfo_item_cargo)).setText(MapUtils.getString(data, "cargoName"));
		((TextView) view.findViewById(R.id.orderinfo_item_size)).setText(MapUtils.getString(data, "cargoSize")
				+ MapUtils.getString(data, "cargoSizeType"));
		((TextView) view.findViewById(R.id.orderinfo_item_addr)).setText(MapUtils.getString(data, "receiveAddr"));
	}
}
