/*
 * Lists the user's wallet transactions. onCreate builds the empty-state view and the
 * pull-to-refresh list, then requests the whole list using the saved token. The callback keeps
 * only entries whose amount is not "0" and binds them to a new TransactionRecordAdapter. It also
 * writes the count into the list footer and shows the empty view when nothing remains.
 * Pull-to-refresh and a tap on the empty-state image both repeat the same request.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.adapter.TransactionRecordAdapter;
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

public class TransactionRecordActivity extends BaseActivity{
    private   RefreshListView listView;
    /**
     * Raw list from the last successful response; listmap_effective holds the filtered subset that
     * the adapter and the footer use.
     */
    private List<Map<String,String>> listmap;
    private List<Map<String,String>> listmap_effective;
    private TransactionRecordAdapter adapter;
    private LinearLayout ll_empty;
    private View v_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_record);
        init();
        getTransactionRecord();
    }

    private void init(){
        tvTitle.setText("交易记录");


        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        // The empty-state view is inflated and attached once here; each response only toggles
        // ll_empty's visibility.
        v_empty = LayoutInflater.from(this).inflate(R.layout.empty_list_view, null);
        TextView tv_empty_text = (TextView) v_empty.findViewById(R.id.tv_empty_text);
        tv_empty_text.setText("您还没有交易记录哦");
        ll_empty.addView(v_empty);

        ImageView empty_img = (ImageView) v_empty.findViewById(R.id.empty_img);
        empty_img.setBackgroundResource(R.mipmap.empty_icon_message);
        empty_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新
                getTransactionRecord();
            }
        });

        listView = (RefreshListView) findViewById(R.id.listview);
        ((RefreshAnimation) findViewById(R.id.rotate_header_list_view_frame)).setPtrHandler(listView);

        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // adapter is null until the first successful load, hence the check before clearing
                // the old rows.
                if(adapter != null) {
                    adapter.clear();
                }
                getTransactionRecord();
            }
        });

        // No paging. The whole list arrives in one request, so the footer goes back to the total.
        listView.setQueryPageListener(new RefreshListView.OnQueryPageListener() {
            @Override
            public void onQueryPage() {
                // Reports the size of the filtered list, matching the footer text set after each
                // load.
                listView.footNum("总共" + listmap_effective.size() + "条数据");
                listView.refreshComplete();
            }
        });

    }

    /***交易记录
     *
     */
    private void getTransactionRecord(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", UserService.getUser(this).getToken());
        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.wallet.transactions.list.get", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // Called first so the pull indicator stops whether the call succeeded, failed or
                // returned null.
                listView.refreshComplete();
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        // 获取到数据了，过滤掉金额为0的记录
                        listmap = (List<Map<String, String>>) result.getRsObj();
                        listmap_effective = new ArrayList<Map<String, String>>();
                        for(Map<String,String> rs : listmap){
                            // Example: amounts "12.5", "0" and "3" keep two entries. Only the
                            // exact string "0" is dropped, so "0.00" would stay in the list.
                            if(!MapUtils.getString(rs,"amount").equals("0")){
                                listmap_effective.add(rs);
                            }
                        }

                        // A new adapter is built on every successful load and replaces the
                        // previous one on the list.
                        adapter = new TransactionRecordAdapter(TransactionRecordActivity.this,listmap_effective);
                        listView.setAdapter(adapter);
                        listView.addFoot();
                        listView.footNum("总共" + listmap_effective.size() + "条数据");
                        // The empty view shows only when the filtered list is empty, even if the
                        // server returned entries that all had amount "0".
                        ll_empty.setVisibility(listmap_effective.size() == 0? View.VISIBLE : View.GONE);
                    } else {
                        // 异常
                        Utils.toast(TransactionRecordActivity.this, result.getInfo());
                    }
                }else {
                    Utils.toast(TransactionRecordActivity.this, "连接异常");
                }
            }
        });
    }
}
