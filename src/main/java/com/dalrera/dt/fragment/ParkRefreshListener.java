package com.dalrera.dt.fragment;

import com.dalrera.comm.view.RefreshListView;

/**
 * Pull-to-refresh of ParkFragment: loads page 1 again in place of the list.
 */
public class ParkRefreshListener implements RefreshListView.OnRefreshListener {

	private final ParkFragment fragment;

	public ParkRefreshListener(ParkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		ParkFragment.pageNum = 1;
		fragment.fetchParks(fragment.new ReloadCallback());
	}
}
