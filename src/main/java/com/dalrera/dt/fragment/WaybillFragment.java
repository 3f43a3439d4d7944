/*
 * Shows the carrier's own waybills as a paged, pull-to-refresh list and opens the details screen
 * for a tapped row. init binds the views, wires the refresh and paging listeners and loads page 1.
 * Every load goes through getWaybillList, which reads pageNum and either replaces or extends the
 * list field that backs the adapter. requestSeq numbers each request so that only the newest
 * response is applied. Adapter messages with code 1 reach the handler, which sends the
 * finish-order broadcast; the receiver registered here catches that action and reloads from page
 * 1, as does becoming visible again.
 */
package com.dalrera.dt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalrera.dt.R;
import com.dalrera.dt.activity.WaybillDetailsActivity;
import com.dalrera.dt.adapter.WaybillAdapter;
import com.dalrera.dt.base.BaseFragment;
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

/**
 * 运单
 */

public class WaybillFragment extends BaseFragment {

    private RefreshListView listView; // 运单列表
    private RefreshAnimation mPtrFrame; // 下拉刷新
    /**
     * Rows backing the adapter; cleared only when a page-1 response arrives, so later pages append
     * to it.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private WaybillAdapter waybillAdapter;
    private LinearLayout waybillEmptyLayout; // 无运单布局
    /**
     * Page size sent as page_num; the paging checks below use the same value 10 as a literal.
     */
    private int pNum = 10;
    /**
     * One-based page index sent as page_start; it is moved forward by paging and reset to 1 by
     * refresh, broadcast and becoming visible.
     */
    private int pageNum = 1;
    private ReceiveBroadCast searchReceiver;
    private IntentFilter filter;
    private int requestSeq = 0; // 最近一次列表请求的序号

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waybill, container, false);
        searchReceiver = new ReceiveBroadCast();
        filter = new IntentFilter();
        filter.addAction("com.weimig.dt.finishOrderBroad");
        getActivity().registerReceiver(searchReceiver, filter);
        init(view);
        return view;
    }

    private void init(View view) {
        listView = (RefreshListView) view.findViewById(R.id.order_list);
        mPtrFrame = (RefreshAnimation) view.findViewById(R.id.rotate_header_list_view_frame);
        waybillEmptyLayout = (LinearLayout) view.findViewById(R.id.waybill_empty_layout);
        // The adapter gets the handler, so it can post messages that this fragment turns into a
        // broadcast.
        waybillAdapter = new WaybillAdapter(getActivity(), list, "Y", handler);
        listView.setAdapter(waybillAdapter);
        mPtrFrame.setPtrHandler(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WaybillDetailsActivity.class);
                // Each extra is read from the tapped row's map.
                intent.putExtra("trip_id", MapUtils.getString(waybillAdapter.getItem(position), "trip_id"));
                intent.putExtra("company_id", MapUtils.getString(waybillAdapter.getItem(position), "company_id"));
                intent.putExtra("isb2c", MapUtils.getString(waybillAdapter.getItem(position), "is_b2c"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh resets to page 1, so the response replaces the list rather than
                // appending to it.
                pageNum = 1;
                getWaybillList();
            }
        });
        listView.setQueryPageListener(new RefreshListView.OnQueryPageListener() {
            @Override
            public void onQueryPage() {
                // The next page is asked for only while at least one full page of 10 rows is
                // loaded; with 7 rows the footer shows the total "总共7条数据" and the loading state
                // ends.
                if (list.size() >= 10) {
                    ++pageNum;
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
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserService.getUser(getActivity()).getUserId());
        map.put("page_num", String.valueOf(pNum));
        map.put("page_start", String.valueOf(pageNum));
        // Each call bumps requestSeq and keeps its own number. If a refresh is issued while page 2
        // is loading, the page-2 callback sees an older number and is dropped.
        final int seq = ++requestSeq;

        DefaultHttpUtils.executePostByStream(getActivity(), "yunba.carrier.tms.orders.list.mine.get", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if (seq != requestSeq) {
                    return;
                }
                // Ends the refresh or load-more indicator for the newest request, whatever its
                // outcome.
                listView.refreshComplete();
                // A failed load past page 1 rolls pageNum back: if page 3 fails it returns to 2,
                // so the next scroll asks for page 3 again.
                if (pageNum > 1 && (result == null || !"1".equals(result.getResult()))) {
                    --pageNum;
                }
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        Map<String, Object> resultmap = (Map<String, Object>) result.getRsObj();
                        if (resultmap != null) {
                            List<Map<String, String>> resultList = (List<Map<String, String>>) resultmap.get("list");
                            if (resultList != null) {
                                // Page 1 replaces the rows; later pages are appended.
                                if (pageNum == 1) {
                                    list.clear();
                                }
                                // An empty page shows the total loaded so far in the footer.
                                if (resultList.size() == 0) {
                                    listView.footNum("总共" + list.size() + "条数据");
                                }
                                list.addAll(resultList);
                                waybillAdapter.notifyDataSetChanged();
                            }
                            // Ten or more rows on page 1 adds the load-more footer; between 1 and
                            // 9 rows adds the footer with the total; no rows removes the footer
                            // and shows the empty layout.
                            if (list.size() >= 10 && pageNum == 1) {
                                listView.addFoot();
                            } else if (list.size() < 10 && list.size() > 0) {
                                listView.addFoot();
                                listView.footNum("总共" + list.size() + "条数据");
                            }
                            if (list.size() == 0) {
                                listView.removeFoot();
                                waybillEmptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                waybillEmptyLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // A missing result object shows the empty layout but leaves the
                            // current rows in place.
                            waybillEmptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Utils.toast(getActivity(), result.getInfo());
                    }
                }
            }
        });
    }

    /**
     * Code 1 sends the finish-order broadcast, which this fragment's own receiver also catches, so
     * the list reloads from page 1; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent("com.weimig.dt.finishOrderBroad");
                    getActivity().sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The list is reloaded from page 1 only when the fragment becomes visible again.
        if (!hidden) {
            // Reset to page 1 so the reload replaces the list.
            pageNum = 1;
            getWaybillList();
        }
    }

    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast restarts the list from page 1.
            if (intent.getAction().equals("com.weimig.dt.finishOrderBroad")) {
                pageNum = 1;
                getWaybillList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver is only created in onCreateView.
        if (searchReceiver != null) {
            getActivity().unregisterReceiver(searchReceiver);
        }
    }
}
