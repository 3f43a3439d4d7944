/*
 * Shows the user's frequent routes in a grid and adds or deletes them through server calls. The
 * grid adapter gets this activity's handler and posts to it: message 1 carries a JSON string whose
 * "code" is sent to the add endpoint, and message 2 carries an id sent to the delete endpoint.
 * Each successful add or delete reloads the routes through getRouteList, which refills the list
 * shared with the adapter and redraws the grid. The title bar's right button switches the adapter
 * between delete mode "Y" and "N". After a successful add made when four or more routes were
 * loaded, a popup opens and a three-second timer closes it.
 */
package com.dalrera.dt.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.adapter.AddRouteGridAdapter;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加常用路线
 */
public class AddRouteActivity extends BaseActivity {
    private AddRouteGridAdapter addRouteGridAdapter;
    /**
     * The adapter holds this same list, so it is only ever refilled in place with clear and addAll
     * and never reassigned.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private GridView addGrid;
    private TextView addText;
    private PopupWindow popupWindow;
    /**
     * The adapter posts here, and for both message kinds msg.obj is cast to String.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String code = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    Map<String, String> resultData = JsonUtil.jsonToMap(code);
                    // A message whose JSON has no usable "code" value is dropped, and no request
                    // is made.
                    if (!Utils.isNull(MapUtils.getString(resultData, "code"))) {
                        addRoute(MapUtils.getString(resultData, "code"));
                    }
                    break;
                case 2:
                    deleteRoute(code);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs 3000 ms in total; the ticks every 10 ms do nothing, so only onFinish matters.
     */
    CountDownTimer timer = new CountDownTimer(3000, 10) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

            // popupWindow is set in showPopuwindow just before the timer is started, so it is
            // present when this runs after that call.
            popupWindow.dismiss();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_route);
        tvTitle.setText("设置常跑地点");
        tvRight.setText("删除");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                if (addRouteGridAdapter != null) {

                    // The button's label is the only record of the mode: "删除" turns delete mode on
                    // and changes the label to "完成", and "完成" turns it off again.
                    if (tvRight.getText().toString().equals("删除")) {
                        addRouteGridAdapter.setDelete("Y");
                        addRouteGridAdapter.notifyDataSetChanged();
                        tvRight.setText("完成");
                    } else if (tvRight.getText().toString().equals("完成")) {
                        addRouteGridAdapter.setDelete("N");
                        addRouteGridAdapter.notifyDataSetChanged();
                        tvRight.setText("删除");
                    }

                }

            }
        });

        // init must come first because the list callback calls notifyDataSetChanged on the adapter
        // that init creates.
        init();
        getRouteList();


    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so its onFinish does not try to dismiss the popup after the
        // activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    private void init() {
        addRouteGridAdapter = new AddRouteGridAdapter(AddRouteActivity.this, list, handler);
        addGrid = (GridView) findViewById(R.id.add_grid);
        addText = (TextView) findViewById(R.id.add_text);
        addGrid.setHorizontalSpacing(Utils.dip2px(this, 10));
        addGrid.setAdapter(addRouteGridAdapter);

        setAddText();

    }


    private void setAddText() {
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(addText.getText().toString());
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.orange_f6ab30));
        // Colours characters 15 to 18 of the layout's text (the end index 19 is exclusive); if
        // that text is shorter than 19 characters, setSpan throws IndexOutOfBoundsException.
        ssbuilder.setSpan(yellowSpan, 15, 19,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addText.setText(ssbuilder);

    }


    private void showPopuwindow() {
        View view = LayoutInflater.from(AddRouteActivity.this).inflate(R.layout.popuwindow_add_route, null, true);
        // A new window is built on each call, so the isShowing check below sees a window that is
        // not yet showing.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (!popupWindow.isShowing()) {
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            timer.start();
        }

    }


    /**
     * 获取常跑路线列表
     */
    private void getRouteList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserService.getUser(this).getUserId());
        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.routes.new.list.get", map,
                new ICallBack() {
                    @Override
                    public void execute(HttpResult result) {
                        if (result != null) {
                            if ("1".equals(result.getResult())) {
                                // The server result is cast without checks to a list of string
                                // maps.
                                List<Map<String, String>> resultList = (List<Map<String, String>>) result.getRsObj();
                                if (resultList != null) {
                                    // The list is replaced only on success with a non-null list;
                                    // on failure the old entries stay and the server's info is
                                    // shown.
                                    list.clear();
                                    list.addAll(resultList);
                                    addRouteGridAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Utils.toast(AddRouteActivity.this, result.getInfo());
                            }
                        }
                    }
                });

    }

    /**
     * 添加路线
     */
    private void addRoute(String address) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserService.getUser(this).getUserId());
        map.put("place_to_code", address);
        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.route.new.add", map,
                new ICallBack() {
                    @Override
                    public void execute(HttpResult result) {
                        if (result != null) {
                            if ("1".equals(result.getResult())) {

                                Utils.toast(AddRouteActivity.this, "添加成功");
                                // list still holds the count from before this add, so adding one
                                // gives the new total: with 4 routes, 5 > 4 shows the popup; with
                                // 3, 4 is not greater than 4, so no popup.
                                if (list.size() + 1 > 4) {
                                    showPopuwindow();
                                }
                                // Reloads so that the new route appears and list.size() is current
                                // for the next add.
                                getRouteList();
                            } else {
                                Utils.toast(AddRouteActivity.this, result.getInfo());
                            }
                        }
                    }
                });

    }

    /**
     * 删除常跑路线
     */
    private void deleteRoute(String address) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserService.getUser(this).getUserId());
        // The id here comes from the adapter's message 2.
        map.put("often_id", address);
        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.route.new.del", map,
                new ICallBack() {
                    @Override
                    public void execute(HttpResult result) {
                        if (result != null) {
                            if ("1".equals(result.getResult())) {

                                Utils.toast(AddRouteActivity.this, "删除成功");
                                // Reloads so that the deleted route leaves the grid.
                                getRouteList();
                            } else {
                                Utils.toast(AddRouteActivity.this, result.getInfo());
                            }
                        }
                    }
                });

    }
}
