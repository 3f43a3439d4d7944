package com.dalrera.dt.activity;

import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answer of "driver.transportOrderDetail": the order map becomes orderDetail, its list under
 * "orderItems" becomes orderItems, then the page is bound. No order shows the server's info.
 */
public class OrderDetailCallback implements ResultCallback {

	private final WorkOrderInfoActivity activity;

	public OrderDetailCallback(WorkOrderInfoActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(HttpResult httpResult) {
		if (!(httpResult.getRsObj() instanceof Map)) {
			Toast.makeText(activity, httpResult.getInfo(), Toast.LENGTH_SHORT).show();
			return;
		}
		activity.orderDetail = (Map<String, Object>) httpResult.getRsObj();
		Object items = activity.orderDetail.get("orderItems");
		activity.orderItems = items instanceof List ? (List<Map<String, String>>) items
				: new ArrayList<Map<String, String>>();
		activity.bindOrderDetail();
	}
}
