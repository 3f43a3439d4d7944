package com.dalrera.dt.fragment;

import com.dalrera.comm.view.RefreshListView;

/**
 * Pull to refresh on GoodsSourceFragment's list: loads the first page again with the current
 * filters; RefreshCallback replaces the rows and caches them.
 */
public class GoodsRefreshListener implements RefreshListView.OnRefreshListener {

	private GoodsSourceFragment fragment;

	public GoodsRefreshListener(GoodsSourceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		GoodsSourceFragment.pageNum = 1;
		fragment.fetchGoods(fragment.new RefreshCallback());
	}

}
