package com.dalrera.dt.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrera.dt.activity.GoodsSourceDetailActivity;

import java.util.Map;

/**
 * Opens the detail screen of the goods row tapped in GoodsSourceFragment's list. Rows from the
 * server carry the id as "GID", rows from the local cache as "gid".
 */
public class GoodsItemClickListener implements AdapterView.OnItemClickListener {

	private GoodsSourceFragment fragment;

	public GoodsItemClickListener(GoodsSourceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's positions count its header row; taps on the header or footer open nothing.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		if (index < 0 || index >= fragment.goodsList.size()) {
			return;
		}
		Map<String, String> goods = fragment.goodsList.get(index);
		String gid = goods.get("GID") != null ? goods.get("GID") : goods.get("gid");
		Intent intent = new Intent(fragment.getActivity(), GoodsSourceDetailActivity.class);
		intent.putExtra("gid", gid);
		fragment.startActivity(intent);
	}

}
