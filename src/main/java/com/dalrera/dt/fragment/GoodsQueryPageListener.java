package com.dalrera.dt.fragment;

import com.dalrera.comm.view.RefreshListView;

/**
 * Load more on GoodsSourceFragment's list: asks quietly for the next page with the current
 * filters; GoodsPageCallback appends the rows.
 */
public class GoodsQueryPageListener implements RefreshListView.QueryPageListener {

	private GoodsSourceFragment fragment;

	public GoodsQueryPageListener(GoodsSourceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onQueryPage() {
		GoodsSourceFragment.pageNum++;
		fragment.fetchGoodsSilently(fragment.new GoodsPageCallback());
	}

}
