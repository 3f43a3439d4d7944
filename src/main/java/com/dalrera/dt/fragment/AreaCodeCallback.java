package com.dalrera.dt.fragment;

import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;

import java.util.List;
import java.util.Map;

/**
 * Answer to GoodsSourceFragment's "driver.getAreaCode" for the saved location's city: the first
 * area found becomes the departure (its CODE the filter, area the box text), and the goods from
 * there are loaded.
 */
public class AreaCodeCallback implements ResultCallback {

	private GoodsSourceFragment fragment;
	private String area;

	public AreaCodeCallback(GoodsSourceFragment fragment, String area) {
		this.fragment = fragment;
		this.area = area;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(HttpResult result) {
		if (fragment.getActivity() == null) {
			return;
		}
		if ("1".equals(result.getResult())) {
			List<Map<String, String>> areas = (List<Map<String, String>>) result.getRsObj();
			if (areas != null && areas.size() > 0) {
				fragment.fromCode = areas.get(0).get("CODE");
				fragment.departureEdit.setText(area);
			}
			GoodsSourceFragment.pageNum = 1;
			fragment.fetchGoods(fragment.new RefreshCallback());
		} else {
			Toast.makeText(fragment.getActivity(), result.getInfo(), Toast.LENGTH_SHORT).show();
		}
	}

}
