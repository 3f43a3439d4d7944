package com.dalrera.dt.fragment;

import com.dalrera.comm.view.RefreshListView;

/**
 * Pull-to-refresh of WorkOrderYFrament: asks for the orders again with the current filter.
 */
public class YOrderRefreshListener implements RefreshListView.OnRefreshListener {

	private final WorkOrderYFrament fragment;

	public YOrderRefreshListener(WorkOrderYFrament fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.fetchOrders(fragment.new YOrdersCallback());
	}
}
