package com.dalrera.dt.fragment;

import android.view.View;
import android.widget.TextView;

import com.dalrera.comm.adapter.DefaultListAdapter;
import com.dalrera.dt.R;

import java.util.Map;

/**
 * Fills one row of GoodsSourceFragment's goods list (layout goods_source_list_item) from a goods
 * map, as the server or the local cache gives it (G_TYPE, G_SIZE, G_SIZE_TYPE, GFROM, GTO,
 * RELEASE_DATE, C_LENGTH, C_TYPE).
 */
public class GoodsItemBinder implements DefaultListAdapter.IFillItem {

	private GoodsSourceFragment fragment;

	public GoodsItemBinder(GoodsSourceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void fill(View view, Map<String, String> map) {
		((TextView) view.findViewById(R.id.position)).setText(text(map, "GFROM") + "->"
				+ text(map, "GTO"));
		((TextView) view.findViewById(R.id.type)).setText(text(map, "G_TYPE"));
		((TextView) view.findViewById(R.id.goods_size)).setText(text(map, "G_SIZE")
				+ text(map, "G_SIZE_TYPE"));
		((TextView) view.findViewById(R.id.release_date)).setText(text(map, "RELEASE_DATE"));
		// A length range "9.6,13" shows as "9.6-13米", followed by the truck type.
		String length = text(map, "C_LENGTH");
		String info = "".equals(length) ? "" : length.replace(",", "-") + "米";
		((TextView) view.findViewById(R.id.info)).setText(info + text(map, "C_TYPE"));
	}

	private static String text(Map<String, String> map, String key) {
		return map.get(key) == null ? "" : map.get(key);
	}

}
