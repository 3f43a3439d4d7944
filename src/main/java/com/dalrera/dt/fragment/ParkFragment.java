/*
 * Shows a paged list of parks for the current user, requested from "driver.getParkList" with the
 * user's location, optional name and area code. When the "isConnectNetWork" extra is "1", it
 * instead reads the parks stored by ParkListService. ReloadCallback replaces the list and stores
 * it, AppendCallback adds a page, and MoreCallback replaces the list after a "parkSearch"
 * broadcast. After each change, fetchDistances runs driving-route searches one park at a time,
 * fills each park's "DISTANCE" entry and sorts the list once none is missing.
 */
package com.dalrera.dt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.R;
import com.dalrera.dt.adapter.ParkListAdapter;
import com.dalrera.dt.base.BaseApplication;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ParkInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.ParkListService;
import com.dalrera.dt.service.UserService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkFragment extends BaseFragment {

    /**
     * Written into "DISTANCE" when coordinates are missing or the route search fails, so that park
     * is not searched again.
     */
    private static final String UNKNOWN_DISTANCE = "未知";
    /**
     * Sent as "pNum" with each list request.
     */
    private static final int PAGE_SIZE = 10;

	private View rootView;

	private ParkListService parkService;
	private ParkListAdapter adapter;
	private RefreshListView listView;
	private UserInfo userInfo;
	private List<Map<String, String>> parkList;

	private String connectFlag;
	/**
	 * Static guard for fetchDistances: false while a driving search is pending, true otherwise.
	 * RoutePlanListener sets it back before asking for the next park, and ReloadCallback and
	 * onDestroy reset it too, since a static value would otherwise outlive this fragment.
	 */
	private static boolean routeSearching = true;
	/**
	 * Created on demand by fetchDistances and destroyed once every park has a distance, on a full
	 * reload, and in onDestroy.
	 */
	private RoutePlanSearch routeSearch;

	EditText searchEdit;
	private ImageView clearButton;
	private BroadcastReceiver searchReceiver;
	private IntentFilter searchFilter;
	/**
	 * Sent as "areaCode"; starts empty and is replaced by the "code" extra of each "parkSearch"
	 * broadcast.
	 */
	String areaCode = "";
	/**
	 * Sent as "pName", with null sent as an empty string.
	 */
	String parkName;

	private BaseApplication app;

	/**
	 * Sent as "pageNum". It is static, so its value outlives this instance. SearchReceiver and
	 * the helpers that start the list over reset it to 1; ParkQueryPageListener advances it.
	 */
	static int pageNum = 1;

	public Handler handler = new ParkHandler(this);

	/**
	 * Registered for "park_code" in onCreateView and unregistered in onDestroy.
	 */
	private BroadcastReceiver parkCodeReceiver = new ParkCodeReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchReceiver = new SearchReceiver();
		searchFilter = new IntentFilter();
		registerSearchReceiver();
        parkList = new ArrayList<>();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.park,
                container, false);
        userInfo = UserService.getUser(getActivity());
        parkService = new ParkListService(getActivity());
        app = (BaseApplication) getActivity().getApplication();

        // The receiver is registered on the activity, so onDestroy must unregister it from that
        // same activity.
        IntentFilter ip = new IntentFilter();
        ip.addAction("park_code");
        getActivity().registerReceiver(parkCodeReceiver, ip);

        initViews();
        return rootView;
    }

	private void initViews() {
		Intent intent = getActivity().getIntent();
		connectFlag = intent.getStringExtra("isConnectNetWork");

		searchEdit = (EditText) rootView.findViewById(R.id.search_context);
		listView = (RefreshListView) rootView.findViewById(R.id.listView);
		clearButton = (ImageView) rootView.findViewById(R.id.park_iv_clear);
		clearButton.setOnClickListener(new ClearClickListener(this));

		searchEdit.setOnEditorActionListener(new EditorActionListener(this));
		listView.setOnItemClickListener(new ParkItemClickListener(this));
        listView.setOnRefreshListener(new ParkRefreshListener(this));
		listView.setQueryPageListener(new ParkQueryPageListener(this));

		// The adapter wraps parkList itself, so later changes to that list only need
		// notifyDataSetChanged to appear.
		adapter = new ParkListAdapter(getActivity(), R.layout.park_list_item, parkList, new ParkAdapterCallback(this));
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
        listView.enableLoadMore();

		// With "1", parks stored for this user by saveParks are shown and nothing is requested;
		// otherwise page 1 is requested, but only while parkList is empty, so a rebuilt view keeps
		// the parks already loaded.
		if ("1".equals(connectFlag)) {
			List<Map<String, String>> parks = parkService.queryByUserId(userInfo.getUserId());
			if (parks.size() > 0) {
                showParks(parks);
			} else {
				listView.setEmptyViewText("抱歉，该地区暂无园区数据");
			}
		} else {
			if(parkList == null || parkList.isEmpty()) {
				pageNum = 1;
                fetchParks(new ReloadCallback());
			}
		}

	}

	/**
	 * Both request methods send the same parameters from buildParams to "driver.getParkList"; they
	 * differ only in the ApiClient entry point they call.
	 */
	void requestParks(ResultCallback callback) {
		ApiClient.requestQuietly(getActivity(), "driver.getParkList", buildParams(), callback);
	}

    void fetchParks(ResultCallback callback) {
		ApiClient.request(getActivity(), "driver.getParkList", buildParams(), callback);
	}

	/**
	 * Location values are read from UserService on every call, so each request carries the latest
	 * stored longitude, latitude and city. userInfo is re-read when still null, as when a
	 * "parkSearch" broadcast arrives before onCreateView has run.
	 */
	private Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<>();
		if (userInfo == null) {
			userInfo = UserService.getUser(getActivity());
		}
		params.put("userid", userInfo.getUserId());
		params.put("lng", MapUtils.getString(UserService.getLocationInfo(getActivity()), "Longitude"));
		params.put("lat", MapUtils.getString(UserService.getLocationInfo(getActivity()), "Latitude"));
		params.put("lCity", MapUtils.getString(UserService.getLocationInfo(getActivity()), "City"));
		params.put("pName", parkName == null? "" : parkName);
		params.put("areaCode", areaCode);
		params.put("pNum", String.valueOf(PAGE_SIZE));
		// With PAGE_SIZE 10 and pageNum 3, the server is asked for the third page of ten parks.
		params.put("pageNum", String.valueOf(pageNum));
		return params;
	}

	/**
	 * Appends rather than replaces; ReloadCallback clears the adapter before calling it. A null
	 * list changes nothing, but the empty text is still set.
	 */
	private void showParks (List<Map<String, String>> parks) {
		if (listView.getEmptyView() == null) {
			listView.setEmptyViewText("抱歉，该地区暂无园区数据");
		}

		if (parks != null) {
            parkList.addAll(parks);
			if (adapter != null) {
                adapter.notifyDataSetChanged();
			}
		}
	}

    /**
     * Called by fetchDistances only once no park is left without a "DISTANCE" entry.
     */
    private void sortByDistance () {
        Collections.sort(parkList, new DistanceComparator(this));
    }

	// Resolves one missing driving distance per call; the route listener calls back here for the next park.
	void fetchDistances () {
		// When a search is already pending, this call does nothing; the listener of that search
		// calls back here when it finishes.
		if (routeSearching) {
			if (routeSearch == null) {
				// 初始化路线规划搜索的实例
				routeSearch = RoutePlanSearch.newInstance();
			}
            // Cleared before the loop, so any call made while this driving search runs returns at
            // once.
            routeSearching = false;
            String originLng = UserService.getLocationInfo(getActivity()).get("Longitude");
            String originLat = UserService.getLocationInfo(getActivity()).get("Latitude");
            int i = 0;
			for (Map<String, String> map : parkList) {
                i++;
                if (StringUtil.isEmpty(map.get("DISTANCE"))) {
                    // The listener keeps this park's map, so the result is written into the same
                    // entry the adapter shows.
                    routeSearch.setOnGetRoutePlanResultListener(new RoutePlanListener(map));
                    DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
                    String destLng = map.get("LNG");
                    String destLat = map.get("LAT");

                    // A park without coordinates, or a user without a stored location, is marked
                    // unknown and the loop moves on to the next park within this same call.
                    if (StringUtil.isEmpty(originLng) || StringUtil.isEmpty(originLat) || StringUtil.isEmpty(destLng) || StringUtil.isEmpty(destLat)) {
                        map.put("DISTANCE", UNKNOWN_DISTANCE);
                        continue;
                    }

                    // Only emptiness is checked above, so a non-numeric coordinate makes the parse
                    // throw NumberFormatException.
                    LatLng op = new LatLng(Double.valueOf(originLat), Double.valueOf(originLng));
                    LatLng dp = new LatLng(Double.parseDouble(destLat), Double.parseDouble(destLng));
                    PlanNode originPlan = PlanNode.withLocation(op);
                    PlanNode endPlan = PlanNode.withLocation(dp);
                    drivingRoutePlanOption.from(originPlan);
                    drivingRoutePlanOption.to(endPlan);
                    routeSearch.drivingSearch(drivingRoutePlanOption);
                    // Only one search runs at a time; returning here leaves routeSearching false
                    // until RoutePlanListener gets the result.
                    return;
                }
			}
            // Reached only when the loop ends without starting a search, so every park now has a
            // distance and the list can be sorted and the search instance released.
            if (i == parkList.size()) {
                sortByDistance();
                routeSearch.destroy();
                routeSearch = null;
            }
            routeSearching = true;
		}
	}

    /**
     * Clears through the adapter, which wraps parkList, before adding the new parks; a null list
     * leaves the current parks in place.
     */
    private void replaceParks (List<Map<String, String>> parks) {
        if (parks != null) {
            adapter.clear();
            parkList.addAll(parks);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

	/**
	 * The user's stored parks are deleted first, so the stored rows are replaced by this response
	 * rather than merged with it. One ParkInfo is reused, overwritten for each park before insert.
	 */
	private void saveParks (List<Map<String, String>> parks) {
		ParkInfo park = new ParkInfo();
		parkService.deleteByUserId(userInfo.getUserId());
		for (int i = 0; i < parks.size(); i++) {
			park.setUserId(userInfo.getUserId());
			park.setParkPic(MapUtils.getString(parks.get(i), "parkPic") == null ? "" : MapUtils.getString(parks.get(i), "parkPic"));
			park.setParkName(MapUtils.getString(parks.get(i), "PNAME") == null ? "" : MapUtils.getString(parks.get(i), "PNAME"));
			park.setParkDistance(MapUtils.getString(parks.get(i), "DISTANCE") == null ? "" : MapUtils.getString(parks.get(i), "DISTANCE"));
			park.setParkLot(MapUtils.getString(parks.get(i), "PLOT") == null ? "" : MapUtils.getString(parks.get(i), "PLOT"));
			// "12.0" becomes 12.0, then 12, stored as "12"; "3.7" is truncated to "3"; an empty
			// value stores "0".
			double rooms = StringUtil.isEmpty(MapUtils.getString(parks.get(i), "ROOMS")) ? 0 : Double.valueOf(
                    MapUtils.getString(parks.get(i), "ROOMS"));
			int ired = (int) rooms;
			park.setRoomNum("" + ired);
			park.setAddress(MapUtils.getString(parks.get(i), "ADDR") == null ? "" : MapUtils.getString(parks.get(i), "ADDR"));
			park.setIsFree(MapUtils.getInt(parks.get(i), "ISFREE"));
			parkService.insert(park);
		}
	}

	/**
	 * Called from onCreate; each call adds "parkSearch" to the same filter.
	 */
	public void registerSearchReceiver() {
		searchFilter.addAction("parkSearch");
		getActivity().registerReceiver(searchReceiver, searchFilter);
	}

    @Override
    public void onDestroy() {
        // Both receivers were registered on the activity and are unregistered from it here; the
        // static guard is reset so a later instance can start searches.
        getActivity().unregisterReceiver(searchReceiver);
		getActivity().unregisterReceiver(parkCodeReceiver);
        if (routeSearch != null) {
            routeSearch.destroy();
            routeSearch = null;
        }
        routeSearching = true;
        super.onDestroy();
    }

    private class SearchReceiver extends BroadcastReceiver {

		/**
		 * A search restarts at page 1 with the new area code and replaces the list through
		 * MoreCallback; parkName is kept as it is.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			pageNum = 1;
			areaCode = intent.getStringExtra("code");
            fetchParks(new MoreCallback());
		}

	}

	/**
	 * Only driving searches are started, so the walking and transit callbacks are left empty.
	 */
	private class RoutePlanListener implements OnGetRoutePlanResultListener {

        private Map<String, String> park;

        public RoutePlanListener(Map<String, String> park) {
            this.park = park;
        }

        @Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		}

	    @Override
		public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
		}

		@Override
	    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR){
                DrivingRouteLine arit = (DrivingRouteLine) drivingRouteResult.getRouteLines().get(0);
                int distance = arit.getDistance();
                DecimalFormat dn = new DecimalFormat("#.00");
                String km = dn.format((double) distance / 1000);
                park.put("DISTANCE", km);
            } else {
                park.put("DISTANCE", UNKNOWN_DISTANCE);
            }

	        if (adapter != null) {
	        	adapter.notifyDataSetChanged();
	        }

			// The guard is released before the fragment check; when the fragment is detached, the
			// chain stops here.
			routeSearching = true;
			if (getActivity() == null) return;
			fetchDistances();
	    }
	}

    /**
     * Handles a full load: replaces the list, restarts distance searches and stores the parks
     * locally.
     */
    class ReloadCallback implements ResultCallback {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(HttpResult httpResult) {
            if (getActivity() == null) return;	// the answer came after the tab was left
            List<Map<String, String>> parks = (List<Map<String, String>>) httpResult.getRsObj();
            // Any NullPointerException from hiding the keyboard is only printed, and the result is
            // still handled.
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }

            // A null result leaves the list as it was and shows the server's info text.
            if (parks == null) {
                try {
                    Toast.makeText(getActivity(), httpResult.getInfo(), Toast.LENGTH_SHORT).show();
                    if (listView.getState() == 2) {
                        listView.onQueryPage();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                adapter.clear();
                showParks(parks);
                // A search still pending for the old list is destroyed and the guard reset, so
                // fetchDistances starts on the new parks instead of returning at once.
                routeSearching = true;
                if (routeSearch != null) {
                    routeSearch.destroy();
                    routeSearch = null;
                }
                fetchDistances();
                // Stores the maps as they are now; distances that RoutePlanListener writes later
                // are not stored.
                saveParks(parks);
                if (listView.getState() == 2) {
                    listView.onQueryPage();
                }
            }
        }

	}

    /**
     * Adds a page to the end; fetchDistances then resolves only the new parks, since earlier ones
     * already have "DISTANCE".
     */
    class AppendCallback implements ResultCallback {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(HttpResult httpResult) {
            if (getActivity() == null) return;	// the answer came after the tab was left
            List<Map<String, String>> parks = (List<Map<String, String>>) httpResult.getRsObj();
            showParks(parks);
            if (listView != null && listView.getState() == 2) {
                listView.onQueryPage();
            }
            fetchDistances();
        }

    }

    /**
     * An empty or null result sets the empty text; on null, replaceParks keeps the old parks.
     */
    class MoreCallback implements ResultCallback {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(HttpResult httpResult) {
            if (getActivity() == null) return;	// the answer came after the tab was left
            List<Map<String, String>> parks = (List<Map<String, String>>) httpResult.getRsObj();
            if (listView != null && listView.getState() == 2) {
                listView.onQueryPage();
            }
            if (parks == null || parks.size() == 0) {
                listView.setEmptyViewText("抱歉，该地区暂无园区数据");
            }
            replaceParks(parks);
            fetchDistances();
        }
    }

}
