/*
 * Lists the goods the user has collected, read from the local GoodsService by user id. Every
 * change rebuilds the list with a fresh query and a new adapter rather than editing the old one.
 * That covers deleting one entry, clearing all, deleting overdue ones, pull-to-refresh and
 * returning from the detail screen. A tap opens GoodsSourceDetailActivity for a result, a long
 * press asks to delete one entry, and the right title button opens a popup with the bulk actions.
 */
package com.dalrera.dt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.comm.adapter.DefaultListAdapter;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.GoodsService;
import com.dalrera.dt.service.UserService;

import java.util.List;
import java.util.Map;

public class GoodsCollectListActivity extends BaseActivity {
    RefreshListView listView;
    PopupWindow morePopup;
    DefaultListAdapter adapter;
    UserInfo user;
    GoodsService goodsService;
    HeaderViewListAdapter headerAdapter;
    String unusedText;
    int position;
    private static final int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_goods_source);
        // The layout's own title bar is its fragment twin's; this screen has the action bar.
        findViewById(R.id.title).setVisibility(View.GONE);
        user = UserService.getUser(this);
        goodsService = new GoodsService(this);
        initViews();
    }

    final void initViews() {
        listView = (RefreshListView) findViewById(R.id.listView);
        tvTitle.setText(getResources().getString(R.string.title_collect_goods_source));
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getResources().getString(R.string.title_more));
        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMorePopup();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cast relies on the list having wrapped its adapter in a
                // HeaderViewListAdapter, as ListView does when it has headers or footers.
                // Otherwise this throws ClassCastException. The wrapper's getItem takes positions
                // that count the header rows.
                headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                Map<String, String> data = (Map<String, String>) headerAdapter.getItem(position);
                Intent intent = new Intent(GoodsCollectListActivity.this, GoodsSourceDetailActivity.class);
                intent.putExtra("gid", data.get("gid"));
                // onActivityResult reloads the list whatever the request or result code, so a
                // collect or uncollect done on the detail screen shows up on return.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                GoodsCollectListActivity.this.position = position;
                new AlertDialog.Builder(GoodsCollectListActivity.this).setMessage("确定删除吗？")
                        .setCancelable(false)
                        .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                                Map<String, String> ms = (Map<String, String>) headerAdapter.getItem(position);
                                // The entry is removed from the local store first, and the adapter
                                // rebuilt afterwards reads the list without it.
                                goodsService.removeCollect(user.getUserId(), ms.get("gid"));
                                dialog.cancel();
                                listView.setAdapter(createAdapter());

                            }
                        })
                        .setNegativeButton(R.string.btn_cancle, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                // Returning true consumes the long press, so ListView does not also deliver an
                // item click for it.
                return true;
            }
        });
        listView.setAdapter(createAdapter());
        listView.setEmptyViewText("无收藏数据");
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.setAdapter(createAdapter());
                listView.onQueryPage();
            }
        });
    }

    /**
     * Queries the collected goods again on each call and logs the result. It binds each row's
     * fields from the map keys. An expDate equal to the literal 永远 is shown through the
     * R.string.forever resource instead of as raw text.
     */
    final DefaultListAdapter createAdapter() {
        List<Map<String, String>> datas = goodsService.queryCollectedGoods(user.getUserId());
        Log.d("collectGood", "userid=" + user.getUserId() + "\ngoodList=" + datas);
        return new DefaultListAdapter(this,
                R.layout.goods_source_list_item, datas, new DefaultListAdapter.IFillItem() {
            @Override
            public void fill(View view, Map<String, String> data) {
                ((TextView) view.findViewById(R.id.goods_type)).setText(data
                        .get("gType"));
                ((TextView) view.findViewById(R.id.tv_size)).setText(data
                        .get("gSize"));
                ((TextView) view.findViewById(R.id.tv_car_type)).setText(data
                        .get("carType"));
                ((TextView) view.findViewById(R.id.tv_from)).setText(data
                        .get("gFrom"));
                ((TextView) view.findViewById(R.id.tv_to)).setText(data
                        .get("gTo"));
                ((TextView) view.findViewById(R.id.tv_collect_date)).setText(data
                        .get("update_date"));
                TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
                if ("永远".equals(data.get("expDate"))) {
                    tv_date.setText(R.string.forever);
                } else {
                    tv_date.setText(data
                            .get("expDate"));
                }
            }
        });
    }

    /**
     * Builds a new full-screen popup each time it is opened, with the two bulk actions. Both
     * actions dismiss the popup after running.
     */
    final void showMorePopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.collet_more_popup_menu, null, true);
        morePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // PopupWindow needs a background drawable to react to outside touches and the back key on
        // older Android releases.
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_clear_all = (TextView) view.findViewById(R.id.tv_collect_clear_all);
        TextView tv_delete_overdue = (TextView) view.findViewById(R.id.tv_collect_delete_overdue);
        tv_clear_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsService.clearAllCollect(user.getUserId());
                listView.setAdapter(createAdapter());
                morePopup.dismiss();
            }
        });
        tv_delete_overdue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteOverdueDialog();
                morePopup.dismiss();
            }
        });
        // morePopup was just created, so isShowing() is false here and the popup is shown.
        if (!morePopup.isShowing()) {
            morePopup.setOutsideTouchable(true);
            morePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //判断是否点击的是Dialog外部
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The bounds run from the content view's on-screen location to that
                            // location plus its width and height. For example, with location
                            // (0,200) and height 400, a release at y=100 lies outside and
                            // dismisses the popup.
                            View popupView = morePopup.getContentView();
                            int[] location = new int[2];
                            popupView.getLocationOnScreen(location);
                            int left = location[0], top = location[1], right = left
                                    + popupView.getWidth(), bottom = top
                                    + popupView.getHeight();
                            int x = (int) event.getX(), y = (int) event.getY();
                            if (!(x > left && x < right && y > top && y < bottom)) {
                                // 点击的是Dialog以外的区域
                                morePopup.dismiss();
                            }
                        }
                        // Returning false leaves the touch unconsumed so it carries on to the
                        // popup's views.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The later setCancelable(true) on the builder replaces the earlier false, so the back key can
     * dismiss this dialog. Confirming deletes the overdue entries and rebuilds the list.
     */
    final void showDeleteOverdueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除过期信息").setCancelable(false)
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        goodsService.deleteOverdueCollect(user.getUserId());
                        listView.setAdapter(createAdapter());
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.btn_cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.setCancelable(true).create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listView.setAdapter(createAdapter());
    }
}
