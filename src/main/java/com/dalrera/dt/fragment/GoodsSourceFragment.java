/*
 * Shows a pageable list of cargo offers for a driver, filtered by departure and destination codes
 * plus weight, truck type, truck length and schedule values held in fields. A search receiver,
 * registered in onCreate and unregistered in onDestroy, takes filter changes from broadcasts,
 * resets the page to 1 and reloads through fetchGoods. Every query is built by buildQueryParams
 * from the current fields. Results land in goodsList, the same list the adapter draws from, either
 * appended by showGoods or replaced via refreshGoods or RefreshCallback. Refreshed results are
 * also copied to a per-user local store, which initViews reads back when the activity's network
 * flag is "1".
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
import android.widget.EditText;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.adapter.DefaultListAdapter;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.SiteActivity;
import com.dalrera.dt.base.BaseApplication;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.GoodsListInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.GoodsListService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsSourceFragment extends BaseFragment implements View.OnClickListener {

	public static final String SECTION_EXTRA = "section";

	/**
	 * Rows per request, sent as pNum, and also the threshold for more pages: a response of 20 or
	 * more rows keeps load-more on, while fewer rows end it.
	 */
	private static final int PAGE_SIZE = 20;

	private View rootView;
	private RefreshListView listView;
	private DefaultListAdapter adapter;
	/**
	 * The adapter built in initViews is given this same list, so adding rows here and calling
	 * notifyDataSetChanged is how new rows appear on screen.
	 */
	List<Map<String, String>> goodsList;
	EditText departureEdit;
	private EditText destinationEdit;
	// 调取接口所需要的参数
	UserInfo user;
	/**
	 * Static, so every instance of this fragment reads and writes one page number; each search
	 * branch in SearchReceiver sets it back to 1 before querying.
	 */
	static int pageNum = 1;
	/**
	 * Filter values sent with every query; an empty string means the filter is unset until a
	 * prefilled argument or a search broadcast fills it.
	 */
	String fromCode = "", weight = "", scheduleDay = "", truckType = "",truckLength = "";
	private String toCode = "";

	// 本地货源存取
	private GoodsListService goodsService;
	/**
	 * Copied from the host activity's "isConnectNetWork" extra; "1" makes initViews read saved
	 * goods instead of asking the server.
	 */
	private String networkFlag;
	private BaseApplication baseApp;

	// 广播接收
	private BroadcastReceiver searchReceiver;
// 广播
	private IntentFilter intentFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver and the filter must both exist before registerSearchReceiver runs, since it
		// adds its actions to this filter and registers this receiver on the activity.
		searchReceiver = new SearchReceiver();
		intentFilter = new IntentFilter();
		this.registerSearchReceiver();
		user = UserService.getUser(getActivity());
		goodsService = new GoodsListService(getActivity());
		baseApp = (BaseApplication) getActivity().getApplication();
		goodsList = new ArrayList<Map<String, String>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset before the view is rebuilt; showGoods and refreshGoods skip all list work while
		// the adapter is null.
		adapter = null;
		rootView = inflater.inflate(R.layout.goods_source, container, false);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("goods_data");
		initViews();
		return rootView;
	}

	/**
	 * 加载页面数据
	 */
	private void initViews() {
		// 判断网络状态
		networkFlag = (String) getActivity().getIntent().getStringExtra(
				"isConnectNetWork");
		listView = (RefreshListView) rootView.findViewById(R.id.listView);
		departureEdit = (EditText) rootView
				.findViewById(R.id.good_sourse_et_depa);
		destinationEdit = (EditText) rootView
				.findViewById(R.id.good_sourse_et_desc);
		// Arguments may prefill the route; a name and code are taken only when the code is
		// non-empty, so an empty code leaves the box and the filter unchanged.
		if (getArguments() != null) {
			if (!"".equals(getArguments().getString("fromCode", ""))) {
				departureEdit.setText(getArguments().getString("fromName"));
				fromCode = getArguments().getString("fromCode");
			}
			if (!"".equals(getArguments().getString("toCode", ""))) {
				destinationEdit.setText(getArguments().getString("toName"));
				toCode = getArguments().getString("toCode");
			}
		}
		listView.setOnItemClickListener(new GoodsItemClickListener(this));

		listView.setOnRefreshListener(new GoodsRefreshListener(this));

		listView.setQueryPageListener(new GoodsQueryPageListener(this));

		// 为listView设置适配器
		adapter = new DefaultListAdapter(getActivity(),
				R.layout.goods_source_list_item, goodsList,
				new GoodsItemBinder(this));

		listView.setAdapter(adapter);
		listView.enableLoadMore();
		// An empty departure box means nothing was prefilled, so goods are loaded from the saved
		// location instead. Nothing is loaded here unless both province and city are known and
		// no rows are held yet.
		if ("".equals(departureEdit.getText().toString())) {
			if (goodsList.isEmpty()
					&& UserService.getLocationInfo(getActivity()).get("Province") != null
					&& UserService.getLocationInfo(getActivity()).get("City") != null) {
				// With flag "1" the rows come from the local store that RefreshCallback saved for
				// this user; otherwise the city name is sent to driver.getAreaCode, and
				// AreaCodeCallback receives the province and city joined into one string.
				if ("1".equals(networkFlag)) {

					List<Map<String, String>> localGoodsList = goodsService
							.queryByUserId(user.getUserId());
					if (localGoodsList.size() > 0) {
						showGoods(localGoodsList);
					} else {
						listView.setEmptyViewText("抱歉，暂未找到相关货源");
					}
				} else {
					String area = (String) UserService.getLocationInfo(getActivity()).get("Province")
							+ (String) UserService.getLocationInfo(getActivity()).get("City");
					Map<String, String> params = new HashMap<String, String>();
					params.put("areaName", (String) UserService.getLocationInfo(getActivity()).get("City"));
					ApiClient.request(getActivity(), "driver.getAreaCode",
							params, new AreaCodeCallback(this, area));
				}

			}
		} else {
			// A prefilled departure triggers a first page right away; RefreshCallback replaces
			// whatever is held and saves the result locally.
			if (goodsList == null || goodsList.isEmpty()) {
				fetchGoods(new RefreshCallback());
			}
		}
		// 为出发地点和目的地点添加点击事件
		departureEdit.setOnClickListener(this);
		destinationEdit.setOnClickListener(this);
	}

	/**
	 * Same query as fetchGoods, but sent through requestQuietly.
	 */
	void fetchGoodsSilently(ResultCallback callback) {
		Map<String, String> params = buildQueryParams();
		ApiClient.requestQuietly(getActivity(), "driver.getCargoList", params,
				callback);
	}

	/**
	 * 获取货源
	 */
	void fetchGoods(ResultCallback callback) {
		// The page fetched is whatever pageNum holds at call time, so callers must set it before
		// calling.
		Map<String, String> params = buildQueryParams();
		ApiClient.request(getActivity(), "driver.getCargoList", params,
				callback);
	}

	/**
	 * pNum is the page size and pageNum the page wanted, e.g. page 3 sends pNum "20" and pageNum
	 * "3". lng and lat come from the saved location.
	 */
	private Map<String, String> buildQueryParams() {
		// Every filter field is sent even when unset; for example, with no weight chosen, size
		// goes out as an empty string. Note the key names: weight is sent as size and scheduleDay
		// as date_duration.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", user.getUserId());
		params.put("lng", (String) UserService.getLocationInfo(getActivity()).get("Longitude"));
		params.put("lat", (String) UserService.getLocationInfo(getActivity()).get("Latitude"));
		params.put("source", fromCode);
		params.put("dest", toCode);
		params.put("size", weight);
		params.put("truck_type", truckType);
		params.put("truck_length", truckLength);
		params.put("date_duration", scheduleDay);
		params.put("pNum", String.valueOf(PAGE_SIZE));
		params.put("pageNum", String.valueOf(pageNum));
		return params;
	}

	// 页面显示数据, 通过接口获取,含有分页显示
	class GoodsPageCallback implements ResultCallback {

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(HttpResult result) {
			List<Map<String, String>> resultlist = (List<Map<String, String>>) result
					.getRsObj();
			// Appends to the rows already shown, so a later page follows the earlier ones instead
			// of replacing them; a result other than "1" only shows the server's message.
			if ("1".equals(result.getResult())) {
				showGoods(resultlist);
				if (listView.getState() == 2) {
					listView.onQueryPage();
				}
				if (resultlist.size() == 0) {
					listView.setEmptyViewText("抱歉，暂未找到相关货源");
				}
			} else {
				Toast.makeText(getActivity(), result.getInfo(),
						Toast.LENGTH_SHORT).show();

			}

		}
	}

	/**
	 * 主要用于下拉货源刷新
	 *
	 */
	class RefreshCallback implements ResultCallback {

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(HttpResult result) {
			if (getView() == null) return;	// the answer came after the view was gone
			List<Map<String, String>> resultlist = (List<Map<String, String>>) result
					.getRsObj();
			// This callback does not check the result code; a missing row list is what it treats
			// as a failed request, showing the empty-list text and a network-error toast.
			if (resultlist == null) {
				try {
					if (listView.getState() == 2) {
						listView.onQueryPage();
					}
					listView.setEmptyViewText("抱歉，暂未找到相关货源");
					Toast.makeText(getActivity(), "网络异常",
							Toast.LENGTH_SHORT).show();

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else {
				// Clearing before showGoods turns its append into a full replacement; for example,
				// 35 old rows and 20 new ones leave 20.
				if (goodsList != null) {
					goodsList.clear();
				} else {
					goodsList = new ArrayList<Map<String, String>>();
				}
				if (listView.getState() == 2) {
					listView.onQueryPage();
				}
				showGoods(resultlist);
				// The user's local copy is rewritten with the same rows, which is what initViews
				// later reads when the network flag is "1".
				saveGoodsLocally(resultlist);

			}

		}
	}

	private void showGoods(List<Map<String, String>> goods) {
		if (listView.getEmptyView() == null) {
			listView.setEmptyViewText("抱歉，暂未找到相关货源");
		}
		if (adapter != null) {
			// A full page hints at more: 20 rows keep load-more on, while 7 rows end it. Rows are
			// appended to goodsList, not replaced.
			if (goods != null && goods.size() >= PAGE_SIZE) {
				listView.enableLoadMore();
			} else {
				listView.finishLoadMore();
			}
			if (goods != null) {
				goodsList.addAll(goods);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void refreshGoods(List<Map<String, String>> goods) {
		if (adapter != null) {
			// Unlike showGoods, this starts from adapter.clearData() so that search results
			// replace the shown rows; the same 20-row rule decides load-more.
			adapter.clearData();
			if (goods != null && goods.size() >= PAGE_SIZE) {
				listView.enableLoadMore();
			} else {
				listView.finishLoadMore();
			}
			if (goods != null) {
				goodsList.addAll(goods);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void saveGoodsLocally(List<Map<String, String>> goods) {
		GoodsListInfo goodsInfo = new GoodsListInfo();
		// Deleting first means the store holds only the latest refresh for this user, and an empty
		// result leaves it empty.
		goodsService.deleteByUserId(user.getUserId());
		// One GoodsListInfo is reused for every row. Every field is reassigned on each pass, and a
		// missing key is stored as "".
		for (int i = 0; i < goods.size(); i++) {
			goodsInfo.setUserId(user.getUserId());
			goodsInfo.setGid(MapUtils.getString(goods.get(i), "GID"));
			goodsInfo.setFrom(MapUtils.getString(goods.get(i), "GFROM") == null ? ""
					: MapUtils.getString(goods.get(i), "GFROM"));
			goodsInfo.setTo(MapUtils.getString(goods.get(i), "GTO") == null ? ""
					: MapUtils.getString(goods.get(i), "GTO"));
			goodsInfo.setGoodsType(MapUtils.getString(goods.get(i), "G_TYPE") == null ? ""
					: MapUtils.getString(goods.get(i), "G_TYPE"));
			goodsInfo.setGoodsSize(MapUtils.getString(goods.get(i), "G_SIZE") == null ? ""
					: MapUtils.getString(goods.get(i), "G_SIZE"));
			goodsInfo.setSizeType(MapUtils.getString(goods.get(i), "G_SIZE_TYPE") == null ? ""
					: MapUtils.getString(goods.get(i), "G_SIZE_TYPE"));
			goodsInfo.setReleaseDate(MapUtils.getString(goods.get(i),
					"RELEASE_DATE") == null ? "" : MapUtils.getString(
							goods.get(i), "RELEASE_DATE"));
			goodsInfo.setTel(MapUtils.getString(goods.get(i), "TEL") == null ? ""
					: MapUtils.getString(goods.get(i), "TEL"));

			goodsInfo.setCarType(MapUtils.getString(goods.get(i), "C_TYPE") == null ? ""
					: MapUtils.getString(goods.get(i), "C_TYPE"));
			goodsInfo.setCarLength(MapUtils.getString(goods.get(i), "C_LENGTH") == null ? ""
					: MapUtils.getString(goods.get(i), "C_LENGTH"));
			goodsInfo.setSimple(MapUtils.getString(goods.get(i), "simple") == null ? ""
					: MapUtils.getString(goods.get(i), "simple"));
			goodsInfo.setReceiveCode(MapUtils.getString(goods.get(i),
					"receive_code") == null ? "" : MapUtils.getString(
							goods.get(i), "receive_code"));

			goodsService.insert(goodsInfo);
		}
	}

	// 搜索广播接收
	private class SearchReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Full search: every filter and both box texts come from the intent, then page 1 is
			// fetched, and SearchResultCallback replaces the rows.
			if ("goodSourseSearch".equals(action)) {
				// 设置页码为1
				pageNum = 1;
				fromCode = intent.getStringExtra("from");
				toCode = intent.getStringExtra("sto");
				weight = intent.getStringExtra("weight");
				truckType = intent.getStringExtra("genre");
				truckLength = intent.getStringExtra("length");
				scheduleDay = intent.getStringExtra("scday");
				departureEdit.setText(intent.getStringExtra("depa"));
				destinationEdit.setText(intent.getStringExtra("dest"));

				fetchGoods(new SearchResultCallback());

			} else if ("goodSourseSearchDepa".equals(action)) {
				// 将出发点的省，市，区赋值给文本框
				String siteprovince = intent.getExtras().getString(
						"siteprovince");
				String sitecity = intent.getExtras().getString("sitecity");
				String sitedistrict = intent.getExtras().getString(
						"sitedistrict");
				// Departure pick: the box shows province, city and district joined without
				// separators, fromCode changes, the other filters are cleared and toCode is kept.
				departureEdit.setText(siteprovince + sitecity + sitedistrict);
				// 设置页码为1，要在加载货源之前
				pageNum = 1;
				fromCode = intent.getExtras().getString("code");
				weight = "";
				truckType = "";
				truckLength = "";
				scheduleDay = "";
				// 查询货源
				fetchGoods(new SearchResultCallback());
			} else if ("goodSourseSearchDest".equals(action)) {
				// 将目的地的省，市，区赋值给文本框
				String siteprovince = intent.getExtras().getString(
						"siteprovince");
				String sitecity = intent.getExtras().getString("sitecity");
				String sitedistrict = intent.getExtras().getString(
						"sitedistrict");
				// Destination pick mirrors the departure branch, changing toCode and keeping
				// fromCode.
				destinationEdit.setText(siteprovince + sitecity + sitedistrict);
				// 设置页码为1，要在加载货源之前
				pageNum = 1;
				toCode = intent.getExtras().getString("code");
				weight = "";
				truckType = "";
				truckLength = "";
				scheduleDay = "";
				// 查询货源
				fetchGoods(new SearchResultCallback());

			}
		}
	}

	/**
	 * 
	 * 货源搜索(首页筛选)
	 * 
	 */
	private class SearchResultCallback implements ResultCallback {

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(HttpResult result) {
			if (getView() == null) return;	// the answer came after the view was gone

			List<Map<String, String>> resultlist = (List<Map<String, String>>) result
					.getRsObj();
			// Search results replace the list via refreshGoods rather than being appended.
			if ("1".equals(result.getResult())) {
				if (listView.getState() == 2) {
					listView.onQueryPage();
				}
				if (resultlist.size() == 0) {
					listView.setEmptyViewText("抱歉，暂未找到相关货源");
				}

				refreshGoods(resultlist);
			} else {
				Toast.makeText(getActivity(), result.getInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 广播注册
	 */
	public void registerSearchReceiver() {
		intentFilter.addAction("goodSourseSearch");
		intentFilter.addAction("goodSourseSearchDepa");
		intentFilter.addAction("goodSourseSearchDest");
		// Registered on the host activity rather than the fragment, which is why onDestroy
		// unregisters it through the activity.
		getActivity().registerReceiver(searchReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Both boxes open SiteActivity with the current user, passing type "depa" or "dest" for
		// the end of the route being picked.
		case R.id.good_sourse_et_depa:
			intent.putExtra("type", "depa");
			intent.putExtra("user", user);
			intent.setClass(getActivity(), SiteActivity.class);
			startActivity(intent);
			break;
		case R.id.good_sourse_et_desc:
			intent.putExtra("type", "dest");
			intent.putExtra("user", user);
			intent.setClass(getActivity(), SiteActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy while getActivity() is still at hand, pairing with
		// the registration made in onCreate.
		getActivity().unregisterReceiver(searchReceiver);
		super.onDestroy();
	}

}
