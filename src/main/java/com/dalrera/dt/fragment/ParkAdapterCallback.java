/*
 * Binds one park map to a row view. Every view is set on each call, in both branches, so a
 * recycled row never keeps values from the park it showed before.
 */
package com.dalrera.dt.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.dt.utils.MapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.adapter.ParkListAdapter;
import com.dalrera.dt.base.ImageLoader;

import java.util.Map;

/**
 * Fills one row of ParkFragment's list: picture, name, address, free spaces and the driving
 * distance ("计算中" until it is known).
 */
public class ParkAdapterCallback implements ParkListAdapter.ParkItemBinder {

	private final ParkFragment fragment;

	public ParkAdapterCallback(ParkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void bind(View view, Map<String, String> data) {
		ImageView picture = (ImageView) view.findViewById(R.id.park_item_image);
		String pic = MapUtils.getString(data, "parkPic");
		// With no parkPic, the default_park drawable is shown. Otherwise StringUtil.toImageUrl
		// turns the stored value into the address that ImageLoader loads into the row.
		if (StringUtil.isEmpty(pic)) {
			picture.setImageResource(R.drawable.default_park);
		} else {
			ImageLoader.displayImage(StringUtil.toImageUrl(pic), picture);
		}
		((TextView) view.findViewById(R.id.park_item_name)).setText(MapUtils.getString(data, "PNAME"));
		((TextView) view.findViewById(R.id.park_item_addr)).setText(MapUtils.getString(data, "ADDR"));
		((TextView) view.findViewById(R.id.park_item_plot)).setText("空车位：" + MapUtils.getString(data, "PLOT"));
		// DISTANCE has three cases. Empty shows "计算中". The marker "未知" is shown as it is. Any
		// other value gets a unit, so "3.2" is shown as "3.2Km".
		String distance = MapUtils.getString(data, "DISTANCE");
		TextView distanceView = (TextView) view.findViewById(R.id.park_item_distance);
		if (StringUtil.isEmpty(distance)) {
			distanceView.setText("计算中");
		} else if ("未知".equals(distance)) {
			distanceView.setText(distance);
		} else {
			distanceView.setText(distance + "Km");
		}
	}
}
