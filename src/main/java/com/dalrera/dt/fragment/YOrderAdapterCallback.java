package com.dalrera.dt.fragment;

import android.view.View;

import com.dalrera.comm.adapter.DefaultListAdapter;

import java.util.Map;

/**
 * Fills one row of WorkOrderYFrament's order list, as the other order tab does.
 */
public class YOrderAdapterCallback implements DefaultListAdapter.IFillItem {

	private final WorkOrderYFrament fragment;

	public YOrderAdapterCallback(WorkOrderYFrament fragment) {
		this.fragment = fragment;
	}

	@Override
	public void fill(View view, Map<String, String> map) {
		OrderAdapterCallback.fillOrder(view, map);
	}
}
