package com.dalrera.dt.fragment;

import com.dalrera.comm.view.RefreshListView;

/**
 * End of ParkFragment's list: quietly asks for the next page and appends it.
 */
public class ParkQueryPageListener implements RefreshListView.QueryPageListener {

	private final ParkFragment fragment;

	public ParkQueryPageListener(ParkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onQueryPage() {
		ParkFragment.pageNum++;
		fragment.requestParks(fragment.new AppendCallback());
	}
}
