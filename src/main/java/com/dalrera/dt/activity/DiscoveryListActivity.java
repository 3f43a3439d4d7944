/*
 * Shows a paged list of merchants near the user, fetched from the server call
 * "driver.merchantsList". The parameters are the user id, the stored location, a page size of 10
 * and the current pageNum. Pull-to-refresh resets pageNum to 1 and uses InitialLoadCallback, which
 * asks the adapter to clear its data before the new page is appended. Scrolling to the end raises
 * pageNum and uses LoadListCallback, which appends. The items list is filled by showList and read
 * by the row click handler, which opens DiscoveryDetailActivity with the merchant id and
 * coordinates.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.adapter.DefaultListAdapter;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryListActivity extends BaseActivity {
    private static final int PAGE_SIZE = 10;
    /**
     * Shown in place of a merchant name that is null or empty.
     */
    private static final String defaultText = "未知";
    private RefreshListView listView;
    private List<Map<String, String>> items;
    private RoutePlanSearch routeSearch;
    private UserInfo user;
    private DefaultListAdapter adapter;
    private UserService userService;
    /**
     * The page sent by the next request. It starts at 1, refresh sets it back to 1, and loading
     * more raises it before the request is built.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.discovery_list);
        user = UserService.getUser(this);
        initViews();
    }

    public void initViews() {
        listView = (RefreshListView) findViewById(R.id.lv_discovery);
        tvTitle.setText(getResources().getString(R.string.discovery));
        items = new ArrayList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The click position is shifted down by one to index items, so the first data row,
                // reported as position 1, reads items.get(0).
                Map<String, String> dis = items.get(position - 1);
                Intent intent = new Intent();
                // Integer.parseInt throws NumberFormatException if MERCHANTID is absent or not
                // numeric.
                intent.putExtra("id", Integer.parseInt(dis.get("MERCHANTID")));
                intent.putExtra("lng", dis.get("LON"));
                intent.putExtra("lat", dis.get("LAT"));
                intent.setClass(DiscoveryListActivity.this, DiscoveryDetailActivity.class);
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listView != null) {
                    pageNum = 1;
                }
                requestList(new InitialLoadCallback());
            }
        });

        listView.setQueryPageListener(new RefreshListView.QueryPageListener() {
            @Override
            public void onQueryPage() {
                // The page number is raised before buildParams reads it, so the request asks for
                // the next page. LoadListCallback lowers it again if that page comes back empty.
                pageNum++;
                requestList(new LoadListCallback());
            }
        });

        adapter = new DefaultListAdapter(this, R.layout.discovery_list_item, items, new DefaultListAdapter.IFillItem() {
            @Override
            public void fill(View view, final Map<String, String> data) {

                String name = MapUtils.getString(data, "MERCHANTNAME");
                TextView nametext = (TextView) view.findViewById(R.id.tv_company);
                nametext.setText(name == null || "".equals(name) ? defaultText : name);

                TextView distext = (TextView) view.findViewById(R.id.tv_dest);
                // A struts value that is null, empty or "0" shows the open label; any other value
                // shows the resting label.
                distext.setText(data.get("struts") == null || "0".equals(data.get("struts")) || "".equals(data.get("struts")) ? "营业中" : "休息中");
            }
        });
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.enableLoadMore();

        // items was just assigned a new empty list, so this first load runs every time the views
        // are set up.
        if (items == null || items.isEmpty()) {
            requestList(new InitialLoadCallback());
        }
    }

    /**
     * Builds the request parameters. It reloads the user if the field is still null, then reads
     * user.getUserId() without a further check. The location map is read twice, once for each
     * coordinate.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        if (null == user) {
            user = UserService.getUser(this);
        }
        params.put("userid", user.getUserId());
        params.put("lng", MapUtils.getString(UserService.getLocationInfo(this), "Longitude"));
        params.put("lat", MapUtils.getString(UserService.getLocationInfo(this), "Latitude"));
        params.put("pNum", String.valueOf(PAGE_SIZE));
        params.put("pageNum", String.valueOf(pageNum));
        return params;
    }

    private void requestList(ResultCallback callback) {
        ApiClient.request(this, "driver.merchantsList", buildParams(), callback);
    }

    /**
     * Appends a non-null page to items and refreshes the adapter. A null page leaves the current
     * rows in place. The empty-view text is set only while the list has no empty view yet.
     */
    private void showList(List<Map<String, String>> list) {
        if (list != null) {
            items.addAll(list);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (listView.getEmptyView() == null) {
            listView.setEmptyViewText("抱歉，该地区暂无商家数据");
        }
    }

    /**
     * Handles the first page, whether from start-up or refresh. A null result shows a network
     * error toast and keeps the current rows. A non-null result clears the adapter data first, so
     * a refresh replaces the old rows instead of adding to them. It also destroys and drops any
     * RoutePlanSearch held by the activity.
     */
    class InitialLoadCallback implements ResultCallback {
        @Override
        public void onResult(HttpResult res) {
            List<Map<String, String>> ls = (List<Map<String, String>>) res.getRsObj();
            if (ls == null) {
                try {
                    Toast.makeText(DiscoveryListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                } catch (
                        NullPointerException npe
                        ) {
                    npe.printStackTrace();
                }
                if (listView.getState() == 2) {
                    listView.onQueryPage();
                }
            } else {
                adapter.clearData();
            }
            showList(ls);

            if (routeSearch != null) {
                routeSearch.destroy();
                routeSearch = null;
            }
            if (listView.getState() == 2) {
                listView.onQueryPage();
            }
        }
    }

    /**
     * Handles later pages. For example, on page 3 a null or empty result sets pageNum back to 2,
     * so the next scroll asks for page 3 again. Page 1 is never lowered.
     */
    class LoadListCallback implements ResultCallback {
        @Override
        public void onResult(HttpResult res) {
            List<Map<String, String>> ls = (List<Map<String, String>>) res.getRsObj();
            if ((ls == null || ls.isEmpty()) && pageNum > 1) {
                pageNum--;
            }
            showList(ls);
            if (listView != null && listView.getState() == 2) {
                listView.onQueryPage();
            }
        }

    }
}
