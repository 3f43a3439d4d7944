package com.dalrera.dt.fragment;

import com.dalrera.comm.view.RefreshListView;

/**
 * Pull-to-refresh of WorkOrderNFrament: asks for the orders again with the current filter.
 */
public class OrderRefreshListener implements RefreshListView.OnRefreshListener {

	private final WorkOrderNFrament fragment;

	public OrderRefreshListener(WorkOrderNFrament fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.fetchOrders(fragment.new OrdersCallback());
	}
}
