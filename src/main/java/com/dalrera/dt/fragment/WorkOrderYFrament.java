/*
 * Lists the user's transport orders whose STATUS is not 6, the opposite of WorkOrderNFrament's
 * filter, from the same stored orders or the same "driver.myTransportOrders" request. Every
 * non-null response is written to TruckListService, replacing the user's stored orders, then
 * filtered and shown through a newly built adapter. Requests go out when the view is created
 * without "isConnectNetWork" equal to "1", after setFilter, after any activity result and on each
 * "unFinishTruck" broadcast, which also clears both filters.
 */
package com.dalrera.dt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.adapter.DefaultListAdapter;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.OrderInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.TruckListService;
import com.dalrera.dt.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkOrderYFrament extends BaseFragment {

	private final int orderType = 1;
	private String connectFlag;

	List<Map<String, String>> orders;
	private DefaultListAdapter adapter;
	private TruckListService truckService;
	private RefreshListView listView;
	private UserInfo userInfo;
	private BroadcastReceiver refreshReceiver;
	private IntentFilter refreshFilter;

	String userName, orderStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.work_order_frament, container, false);
		userInfo = UserService.getUser(getActivity());
		truckService = new TruckListService(getActivity());
		orders = new ArrayList<>();
		initViews(rootView);
		// The receiver is created and registered after initViews, each time the view is created;
		// onDestroy unregisters it.
		refreshReceiver = new RefreshReceiver();
		refreshFilter = new IntentFilter();
		registerRefreshReceiver();
		return rootView;
	}

	private void initViews(View rootView) {
		Intent intent = getActivity().getIntent();
		connectFlag = intent.getStringExtra("isConnectNetWork");
		listView = (RefreshListView) rootView.findViewById(R.id.listView_order);
		listView.setOnItemClickListener(new YOrderItemClickListener(this));
		listView.setOnRefreshListener(new YOrderRefreshListener(this));
		// With "1", no request is sent: stored orders other than STATUS 6 are shown.
		if ("1".equals(connectFlag)) {
			List<Map<String, String>> truckOrders = truckService.queryByUserId(userInfo.getUserId());
			if (truckOrders.size() > 0) {
				for (int i = 0; i < truckOrders.size(); i++) {
					if (MapUtils.getInt(truckOrders.get(i), "STATUS") != 6) {
						orders.add(truckOrders.get(i));
					}
				}
				showOrders();
			} else {
                listView.setEmptyViewText("抱歉，暂未找到相关运单");
			}
		} else {
            fetchOrders(new YOrdersCallback());
		}
	}

	void fetchOrders(ResultCallback callback) {
		ApiClient.request(getActivity(), "driver.myTransportOrders", buildParams(), callback);
	}

	/**
	 * Null filters become empty strings; after an "unFinishTruck" broadcast both are empty.
	 */
	private Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<>();
		params.put("userid", userInfo.getUserId());
		params.put("userName", userName == null? "" : userName);
		params.put("orderStatus", orderStatus == null? "" : orderStatus);
		return params;
	}

	/**
	 * Each call builds a new adapter over orders and calls enableLoadMore again.
	 */
	private void showOrders(){
		if (orders != null) {
			adapter = new DefaultListAdapter(getActivity(), R.layout.order_list_item, orders, new YOrderAdapterCallback(this));
			listView.setAdapter(adapter);
			listView.enableLoadMore();
		}
	}

	public void setFilter (String userName, String orderStatus) {
		this.userName = userName;
		this.orderStatus = orderStatus;
        fetchOrders(new YOrdersCallback());
	}

	/**
	 * The user's stored orders are deleted first, so storage holds only the latest response. One
	 * OrderInfo is reused and overwritten per order; missing strings become "" and STATUS is
	 * stored as the string of its int value.
	 */
	private void saveOrders (List<Map<String, String>> orders) {
		OrderInfo order = new OrderInfo();
		truckService.deleteByUserId(userInfo.getUserId());
		for (int i = 0; i < orders.size(); i++) {
			order.setUserId(userInfo.getUserId());
			order.setReceiveCode(MapUtils.getString(orders.get(i), "receive_code") == null ? "" : MapUtils.getString(orders.get(i), "receive_code"));
			order.setSimple(MapUtils.getString(orders.get(i), "simple") == null ? "" : MapUtils.getString(orders.get(i), "simple"));
			order.setOrderNo(MapUtils.getString(orders.get(i), "orderNo") == null ? "" : MapUtils.getString(orders.get(i), "orderNo"));
			order.setCargoName(MapUtils.getString(orders.get(i), "cargoName") == null ? "" : MapUtils.getString(orders.get(i), "cargoName"));
			order.setPublisherTel(MapUtils.getString(orders.get(i), "publisherTel") == null ? "" : MapUtils.getString(orders.get(i), "publisherTel"));
			order.setConsignorTel(MapUtils.getString(orders.get(i), "consignorTel") == null ? "" : MapUtils.getString(orders.get(i), "consignorTel"));
			order.setConsigneeTel(MapUtils.getString(orders.get(i), "consigneeTel") == null ? "" : MapUtils.getString(orders.get(i), "consigneeTel"));
			order.setStatus(String.valueOf(MapUtils.getInt(orders.get(i), "STATUS")));
			order.setReplyDate(MapUtils.getString(orders.get(i), "replyDate") == null ? "" : MapUtils.getString(orders.get(i), "replyDate"));
			truckService.insert(order);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity, whatever its request or result code, triggers a new request with
		// the current filters.
		super.onActivityResult(requestCode, resultCode, data);
        fetchOrders(new YOrdersCallback());
	}

	public void registerRefreshReceiver() {
		refreshFilter.addAction("unFinishTruck");
		getActivity().registerReceiver(refreshReceiver, refreshFilter);
	}

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing both filters makes this broadcast reload the unfiltered list.
			userName = "";
			orderStatus = "";
            fetchOrders(new YOrdersCallback());
		}

	}

	class YOrdersCallback implements ResultCallback {

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(HttpResult httpResult) {
			List<Map<String, String>> orderList = (List<Map<String, String>>) httpResult.getRsObj();
			// A null result keeps the current orders and only shows the server's info text; a
			// NullPointerException here is printed.
			if (orderList == null){
				try {
					if (listView.getState() == 2) {
						listView.onQueryPage();
					}
					Toast.makeText(getActivity(), httpResult.getInfo(), Toast.LENGTH_SHORT).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else {
				if (orders != null) {
					orders.clear();
				} else {
					orders = new ArrayList<>();
				}
				if (listView.getState() == 2) {
					listView.onQueryPage();
				}
				if (listView.getEmptyView() == null) {
					listView.setEmptyViewText("抱歉，暂未找到相关运单");
				}
				// Keeps every order whose STATUS is not 6, including orders without a STATUS if
				// MapUtils.getInt gives a value other than 6 for them.
				for (int i=0; i<orderList.size(); i++) {
					if (MapUtils.getInt(orderList.get(i), "STATUS") != 6) {
						orders.add(orderList.get(i));
					}
				}
				if (listView.getState() == 2) {
					listView.onQueryPage();
				}
				// The whole response is saved, not only the orders shown here, so the stored rows
				// also hold the STATUS 6 orders that WorkOrderNFrament shows when it reads stored
				// orders.
				saveOrders(orderList);
				showOrders();
			}
		}
	}

}
