/*
 * Lists the user's transport orders whose STATUS is 6, taken either from the orders
 * TruckListService holds for the user when the "isConnectNetWork" extra is "1", or from the
 * "driver.myTransportOrders" API. Each server response is filtered into the orders list and shown
 * through a newly built adapter, and setFilter sends a new request with a user name and order
 * status.
 */
package com.dalrera.dt.fragment;

import android.content.Intent;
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
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.TruckListService;
import com.dalrera.dt.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkOrderNFrament extends BaseFragment {

	private final int orderType = 1;
	private String connectFlag;

	List<Map<String, String>> orders;
	private DefaultListAdapter adapter;
	private TruckListService truckService;
	private RefreshListView listView;
	UserInfo userInfo;

	String userName, orderStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.work_order_frament, container, false);
		userInfo = UserService.getUser(getActivity());
		truckService = new TruckListService(getActivity());
		orders = new ArrayList<>();
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		Intent intent = getActivity().getIntent();
		connectFlag = intent.getStringExtra("isConnectNetWork");
		listView = (RefreshListView) rootView.findViewById(R.id.listView_order);
		listView.setOnItemClickListener(new OrderItemClickListener(this));
		listView.setOnRefreshListener(new OrderRefreshListener(this));
		listView.setOnItemLongClickListener(new OrderItemLongClickListener(this));
		// With "1", no request is sent: stored orders are filtered to STATUS 6 and shown.
		if ("1".equals(connectFlag)) {
			List<Map<String, String>> truckOrders = truckService.queryByUserId(userInfo.getUserId());
			if (truckOrders.size() > 0) {
				for (int i = 0; i < truckOrders.size(); i++) {
					if (MapUtils.getInt(truckOrders.get(i), "STATUS") == 6) {
						orders.add(truckOrders.get(i));
					}
				}
				showOrders();
			} else {
				listView.setEmptyViewText("抱歉，暂未找到相关运单");
			}
		} else {
            fetchOrders(new OrdersCallback());
		}

	}

	void fetchOrders(ResultCallback callback) {
		ApiClient.request(getActivity(), "driver.myTransportOrders", buildParams(), callback);
	}

	/**
	 * Null filters are sent as empty strings, so a request before setFilter asks with no name or
	 * status filter.
	 */
	private Map<String, String> buildParams() {
		final Map<String, String> params = new HashMap<>();
		params.put("userid", userInfo.getUserId());
		params.put("userName", userName == null? "" : userName);
		params.put("orderStatus", orderStatus == null? "" : orderStatus);
		return params;
	}

	/**
	 * A new adapter is built over orders on each call, and enableLoadMore is called again.
	 */
	private void showOrders(){
		if (orders != null) {
			adapter = new DefaultListAdapter(getActivity(), R.layout.order_list_item, orders, new OrderAdapterCallback(this));
			listView.setAdapter(adapter);
			listView.enableLoadMore();
		}
	}

	public void setFilter (String userName, String orderStatus) {
		this.userName = userName;
		this.orderStatus = orderStatus;
        fetchOrders(new OrdersCallback());
	}

	class OrdersCallback implements ResultCallback {

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(HttpResult httpResult) {
			List<Map<String, String>> orderList = (List<Map<String, String>>) httpResult.getRsObj();
			// A null result keeps the shown orders and only shows the server's info text; a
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
				// The list is refilled in place with only the STATUS 6 orders; other statuses in
				// the response are dropped.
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
				for (int i=0; i<orderList.size(); i++) {
					if (MapUtils.getInt(orderList.get(i), "STATUS") == 6) {
						orders.add(orderList.get(i));
					}
				}
				if (listView.getState() == 2) {
					listView.onQueryPage();
				}
				showOrders();
			}
		}
	}

}
