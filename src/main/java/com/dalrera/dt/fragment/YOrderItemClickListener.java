package com.dalrera.dt.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * An order row of WorkOrderYFrament: opens the order's detail; its answer makes the fragment
 * load the orders again.
 */
public class YOrderItemClickListener implements AdapterView.OnItemClickListener {

	private final WorkOrderYFrament fragment;

	public YOrderItemClickListener(WorkOrderYFrament fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OrderItemClickListener.openOrder(fragment, parent.getItemAtPosition(position));
	}
}
