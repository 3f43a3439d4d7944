/*
 * Lists the user's past waybills in a pull-to-refresh list that loads page by page. getWaybillList
 * posts the user id, page size and page index. Its callback replaces the list for page 1 or
 * appends to it for later pages, then updates the footer and the empty view. Pull-to-refresh,
 * scrolling to the end and the finish-order broadcast each set the shared pageNum field before
 * calling getWaybillList. Tapping a row opens WaybillDetailsActivity. The receiver registered in
 * onCreate stays registered until onDestroy.
 */
package com.dalrera.dt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalrera.dt.R;
import com.dalrera.dt.adapter.WaybillAdapter;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.view.RefreshAnimation;
import com.dalrera.dt.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldWaybillActivity extends BaseActivity {
    private RefreshListView listView;
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private WaybillAdapter waybillAdapter;
    private LinearLayout waybillEmptyLayout;
    private RefreshAnimation mPtrFrame;
    /**
     * Sent as "page_num"; its value of 10 matches the row count that the paging checks below
     * compare against.
     */
    private int pNum = 10;
    /**
     * One-based page index sent as "page_start": set to 1 on refresh or broadcast, raised on
     * scroll, and lowered when a later page fails.
     */
    private int pageNum = 1;
    private ReceiveBroadCast searchReceiver;
    private IntentFilter filter;
    /**
     * Passed to the adapter; a message with what == 1 sends the finish-order broadcast, which this
     * activity's own receiver turns into a reload of page 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent("com.weimig.dt.finishOrderBroad");
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_waybill);
        searchReceiver = new ReceiveBroadCast();
        filter = new IntentFilter();
        filter.addAction("com.weimig.dt.finishOrderBroad");
        // Registered here and removed in onDestroy, so broadcasts reload the list only while the
        // activity exists.
        registerReceiver(searchReceiver, filter);
        tvTitle.setText("历史运单");
        init();
    }

    private void init() {
        listView = (RefreshListView) findViewById(R.id.order_list);
        mPtrFrame = (RefreshAnimation) findViewById(R.id.rotate_header_list_view_frame);
        waybillEmptyLayout = (LinearLayout) findViewById(R.id.waybill_empty_layout);
        waybillAdapter = new WaybillAdapter(this, list, "N", handler);
        listView.setAdapter(waybillAdapter);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(OldWaybillActivity.this, WaybillDetailsActivity.class);
                intent.putExtra("trip_id", MapUtils.getString(waybillAdapter.getItem(position), "trip_id"));
                intent.putExtra("company_id", MapUtils.getString(waybillAdapter.getItem(position), "company_id"));
                // The row key "is_b2c" is forwarded under the extra name "isb2c".
                intent.putExtra("isb2c", MapUtils.getString(waybillAdapter.getItem(position), "is_b2c"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                getWaybillList();
            }
        });

        listView.setQueryPageListener(new RefreshListView.OnQueryPageListener() {
            @Override
            public void onQueryPage() {
                // A list of at least ten rows is taken to have more pages: with 10 rows loaded,
                // pageNum goes from 1 to 2 and page 2 is requested; with 7 rows the footer shows
                // the total and loading stops without a request.
                if (list.size() >= 10) {
                    pageNum = pageNum + 1;
                    getWaybillList();
                } else {
                    listView.footNum("总共" + list.size() + "条数据");
                    listView.refreshComplete();
                }

            }
        });
        getWaybillList();
    }

    private void getWaybillList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", UserService.getUser(this).getUserId());
        map.put("page_num", String.valueOf(pNum));
        map.put("page_start", String.valueOf(pageNum));
        // Records which page this request asks for; the callback compares it with pageNum and
        // drops a response that arrives after pageNum has changed.
        final int reqPage = pageNum;
        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.tms.orders.list.history.get",
                map, new ICallBack() {

                    @Override
                    public void execute(HttpResult result) {
                        // Runs before the staleness check, so the refresh or load-more indicator
                        // stops even when the response is dropped.
                        listView.refreshComplete();
                        if (reqPage != pageNum) {
                            return;
                        }
                        // Steps the index back when a later page fails, so the next scroll asks
                        // for the same page again: pageNum 3 fails and becomes 2, then the next
                        // onQueryPage raises it to 3. Page 1 is never stepped back, so the index
                        // stays at least 1.
                        if ((result == null || !"1".equals(result.getResult())) && pageNum > 1) {
                            pageNum--;
                        }
                        if (result != null) {
                            if ("1".equals(result.getResult())) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> resultmap = (Map<String, Object>) result
                                        .getRsObj();
                                if (resultmap != null) {
                                    @SuppressWarnings("unchecked")
                                    List<Map<String, String>> resultList = (List<Map<String, String>>) resultmap
                                            .get("list");
                                    if (resultList != null) {
                                        // Page 1 replaces the contents; later pages append.
                                        if (pageNum == 1) {
                                            list.clear();
                                        }
                                        // An empty page means the end has been reached, so the
                                        // footer shows the running total.
                                        if (resultList.size() == 0) {
                                            listView.footNum("总共" + list.size() + "条数据");
                                        }
                                        list.addAll(resultList);
                                        waybillAdapter.notifyDataSetChanged();
                                    }
                                    // A full first page gets the footer for further loading; a
                                    // list of 1 to 9 rows gets the footer with its total; an empty
                                    // list gets no footer here.
                                    if (list.size() >= 10 && pageNum == 1) {
                                        listView.addFoot();
                                    } else if (list.size() < 10 && list.size() > 0) {
                                        listView.addFoot();
                                        listView.footNum("总共" + list.size() + "条数据");
                                    }
                                    if (list.size() == 0) {
                                        waybillEmptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        waybillEmptyLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A success that carries no result map is shown as an empty
                                    // list.
                                    waybillEmptyLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A failed response shows the server's message; a null result
                                // shows nothing.
                                Utils.toast(OldWaybillActivity.this, result.getInfo());
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchReceiver != null) {
            unregisterReceiver(searchReceiver);
        }
    }

    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same reload as pull-to-refresh: back to page 1, so the list is replaced rather than
            // appended.
            if (intent.getAction().equals("com.weimig.dt.finishOrderBroad")) {
                pageNum = 1;
                getWaybillList();
            }
        }
    }

}
