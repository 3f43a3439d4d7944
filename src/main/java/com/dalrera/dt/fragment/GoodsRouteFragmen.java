/*
 * Shows a goods list filtered by a departure area and by the destination of one of the user's
 * saved routes, with pull-to-refresh and paging. onResume fetches the routes, takes the first
 * route's destination as endCode, and loads page 1. The route dropdown, the departure-city picker
 * (through the Handler) and the list gestures each reset pageNum and reload. All of these share
 * startCode, endCode, pageNum and the two lists. getGoodsRouteList does nothing until endCode is
 * set, and it drops responses for a page that is no longer current.
 */
package com.dalrera.dt.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.activity.AddRouteActivity;
import com.dalrera.dt.adapter.GoodsAdapter;
import com.dalrera.dt.adapter.PopwindAdapter;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.DbAreaService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.view.CityItemPopupView;
import com.dalrera.dt.view.JudgeActhenticationPopuwindow;
import com.dalrera.dt.view.RefreshAnimation;
import com.dalrera.dt.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsRouteFragmen extends BaseFragment implements View.OnClickListener {

    private LinearLayout choiceRouteLayout,topAddRoute,currentLocationLayout,goodsRouteEmpty;
    private RefreshListView listViews;
    private TextView choiceRoute,settingAddRoute,topCurrentLocation,goodsRouteEmptyText;
    private ImageView goodsRouteEmptyImage;
    private GoodsAdapter goodsAdapter;
    private JudgeActhenticationPopuwindow judge;
    private DbAreaService dbHelper;
    private PopupWindow popupWindow;
    private RefreshAnimation mPtrFrame;
    private CityItemPopupView cityPopu;
    /**
     * Backs goodsAdapter directly, so it is cleared and appended in place, never replaced.
     */
    private List<Map<String,String>> list = new ArrayList<>();//货源大厅的list列表
    /**
     * Also backs each PopwindAdapter built in showPopwind, and it is filled only by getRouteList.
     */
    private List<Map<String,String>> listRoute = new ArrayList<>();//线路的list列表
    private String startCode = "";  //出发地code
    private String endCode = "";    //目的地code
    /**
     * pNum is the page size sent as page_num; pageNum is the 1-based page sent as page_start.
     */
    private int pNum = 10, pageNum = 1; //每页10个 第一页
    public GoodsRouteFragmen() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_route, container, false);
        dbHelper = new DbAreaService(getActivity());
        cityPopu = new CityItemPopupView(getActivity());
        init(view);
        // Looks the stored location's city up in the area table to get the departure code. An
        // empty city leaves startCode as it was and shows the prompt text.
        Map<String, String> addr = UserService.getLocationInfo(getActivity());
        String city = MapUtils.getString(addr, "City");
        if (Utils.isNull(city)){
            topCurrentLocation.setText("请选择当前位置");
        }else{
            Map<String, String> m = dbHelper.queryAreaByAddr(city);
            startCode = MapUtils.getString(m,"CODE");    //出发地code
            topCurrentLocation.setText(city);
        }
        // Right after creation endCode is usually still empty, so this call only stops the refresh
        // indicator; real loading starts once onResume's route request picks a destination.
        getGoodsRouteList();
        return view;
    }

    private void init(View v){
        choiceRouteLayout = (LinearLayout) v.findViewById(R.id.choice_route_layout);
        choiceRoute = (TextView) v.findViewById(R.id.choice_route);
        settingAddRoute = (TextView) v.findViewById(R.id.to_add_route);
        listViews = (RefreshListView)v.findViewById(R.id.goods_list);
        mPtrFrame = (RefreshAnimation)v.findViewById(R.id.rotate_header_list_view_frame);
        currentLocationLayout = (LinearLayout)v.findViewById(R.id.current_location_layout);
        topCurrentLocation = (TextView)v.findViewById(R.id.top_current_location);
        topAddRoute = (LinearLayout)v.findViewById(R.id.top_add_route);
        goodsRouteEmpty = (LinearLayout)v.findViewById(R.id.goods_route_empty);
        goodsRouteEmptyImage = (ImageView)v.findViewById(R.id.goods_route_empty_image);
        goodsRouteEmptyText = (TextView)v.findViewById(R.id.goods_route_empty_text);

        goodsAdapter = new GoodsAdapter(getActivity(),list);
        listViews.setAdapter(goodsAdapter);

        settingAddRoute.setOnClickListener(this);
        topAddRoute.setOnClickListener(this);
        currentLocationLayout.setOnClickListener(this);

// 上拉加载更多和下拉刷新的列表的定义
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(listViews);


        listViews.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                getGoodsRouteList();
            }
        });
        // Paging relies on the page size of 10: fewer than 10 loaded rows means no further page
        // exists. For example, with 7 rows the footer shows the total of 7 and no request is sent.
        listViews.setQueryPageListener(new RefreshListView.OnQueryPageListener() {
            @Override
            public void onQueryPage() {
                if(list.size() >= 10){
                    pageNum++;
                    getGoodsRouteList();
                }else {
                    listViews.footNum("总共" + list.size() + "条数据");
                    listViews.refreshComplete();
                }

            }
        });

        choiceRouteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo user = UserService.getUser(getActivity());
                // A carrier status of "N" or empty shows the JudgeActhenticationPopuwindow instead
                // of the route dropdown. toRoute applies the same check.
                if("N".equals(user.getCarrierStatus()) || Utils.isNull(user.getCarrierStatus())){
                    showaJudgePopwind();
                }else{
                    showPopwind();
                }
            }
        });
    }

    private void showPopwind(){
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.popwind_listview,null,true);
        ListView listView = (ListView)mView.findViewById(R.id.popwind_listview);

        // A new adapter over listRoute is built on every open, so the dropdown always reflects the
        // latest route fetch.
        final PopwindAdapter adapter = new PopwindAdapter(getActivity(),listRoute);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position equal to listRoute.size(), one past the last route, opens the
                // add-route flow instead of selecting a route.
                if(position == listRoute.size()){
                    toRoute();
                }else {
                    String code = MapUtils.getString(adapter.getItem(position), "to_place_code");
                    // A route without a destination code is ignored, and the current selection and
                    // list stay as they were.
                    if (!Utils.isNull(code)) {
                        Map<String, String> m = dbHelper.queryAreaByCode(code);
                        choiceRoute.setText(MapUtils.getString(m, "TEXT"));
                        endCode = code;
                        pageNum = 1;
                        getGoodsRouteList();
                    }
                }
                // Dismissed in every branch, including when the picked route had no code.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });

        // Takes the route bar's width so the dropdown lines up under it. It is focusable, so it
        // takes key and touch input while open.
        popupWindow = new PopupWindow(mView, choiceRouteLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //点击其他地方消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if(!popupWindow.isShowing()){
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(choiceRouteLayout);
        }
    }

    @Override
    public void onClick(View view) {
        // Provinces are queried on every click, but only the departure-location case uses them;
        // the picker opens only when at least one province exists.
        List<Map<String, String>> provinces = dbHelper.queryAllPro();
        switch (view.getId()) {
            case R.id.current_location_layout:
                if (provinces != null && provinces.size() > 0) {
                    cityPopu.callPopup("depa", "选择出发地", provinces, null, handler);
                }
                break;
            case R.id.top_add_route:
                toRoute();
                break;
            case R.id.to_add_route:
                toRoute();
                break;
        }
    }

    private void toRoute(){
        UserInfo user = UserService.getUser(getActivity());
        if("N".equals(user.getCarrierStatus()) || Utils.isNull(user.getCarrierStatus())){
            showaJudgePopwind();
        }else{
            Intent intent = new Intent(getActivity(), AddRouteActivity.class);
            startActivity(intent);
        }
    }

    private void showaJudgePopwind(){
        judge = new JudgeActhenticationPopuwindow(getActivity());
        judge.showJudge();
    }

    /**
     * Chooses between three states. With no routes it shows the route-empty message and the
     * add-route button. With routes but no goods it shows the goods-empty message and hides the
     * button. With both it hides the empty view.
     */
    private void setEmpty(){
        if (listRoute != null && listRoute.size() >= 1) {
            if (list != null && list.size() >= 1) {
                goodsRouteEmpty.setVisibility(View.GONE);
            } else {
                goodsRouteEmpty.setVisibility(View.VISIBLE);
                settingAddRoute.setVisibility(View.GONE);
                goodsRouteEmptyImage.setImageDrawable(getResources().getDrawable(R.mipmap.empty_icon_goods));
                goodsRouteEmptyText.setText(getResources().getText(R.string.empty_goods_hall));
            }
        } else {
            goodsRouteEmpty.setVisibility(View.VISIBLE);
            settingAddRoute.setVisibility(View.VISIBLE);
            goodsRouteEmptyImage.setImageDrawable(getResources().getDrawable(R.mipmap.empty_empty_icon_location));
            goodsRouteEmptyText.setText(getResources().getText(R.string.route_empty_text));
        }
    }


    /**
     * Receives the departure-city picker's result as a JSON string in msg.obj, and only what == 1
     * is handled. A pick without a code still reloads page 1, now with an empty s_code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;

            Map<String, String> m = JsonUtil.jsonToMap(result);
            if (m != null && m.size() > 0) {
                switch (msg.what) {
                    case 1:
                        startCode = MapUtils.getString(m, "code");
                        if(!Utils.isNull(startCode)) {
                            topCurrentLocation.setText(MapUtils.getString(m, "addr"));
                        }else{
                            topCurrentLocation.setText("请选择当前位置");
                        }
                        pageNum = 1;

                        getGoodsRouteList();
                        break;
                }
            }
        }
    };

    //线路
    private void getRouteList(){
        Map<String, String> params = new HashMap<String, String>();
        UserInfo userInfo = UserService.getUser(getActivity());
        params.put("user_id", userInfo.getUserId());

        DefaultHttpUtils.executePostByStream(getActivity(), "yunba.carrier.v1.routes.new.list.get", params, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if(result != null) {
                    if ("1".equals(result.getResult())) {
                        // This local list shadows the goods field; only listRoute is changed here.
                        // A null list keeps the previous routes.
                        List<Map<String, String>> list = (List<Map<String, String>>) result.getRsObj();
                        if(list != null){
                            listRoute.clear();
                            listRoute.addAll(list);
                        }
                        if(listRoute.size() > 0){
                            choiceRouteLayout.setVisibility(View.VISIBLE);
                            topAddRoute.setVisibility(View.GONE);
                            String code = MapUtils.getString(listRoute.get(0),"to_place_code");
                            // If the first route has no destination code, endCode keeps its old
                            // value and no goods request is made.
                            if(!Utils.isNull(code)) {
                                endCode = code;
                                pageNum = 1;
                                Map<String, String> m = dbHelper.queryAreaByCode(code);
                                choiceRoute.setText(MapUtils.getString(m, "TEXT"));
                                getGoodsRouteList();
                            }
                        }else{
                            // With no routes, the goods are cleared and endCode is reset, so later
                            // refresh or page calls return early from getGoodsRouteList.
                            goodsAdapter.clear();
                            listViews.removeFoot();
                            endCode = "";
                            pageNum = 1;
                            choiceRouteLayout.setVisibility(View.GONE);
                            topAddRoute.setVisibility(View.VISIBLE);
                        }
                        setEmpty();

                    }else {
                        Utils.toast(getActivity(),result.getInfo());
                    }
                }
            }
        });
    }

    private void getGoodsRouteList(){
        // Without a destination no request is made, but refreshComplete still runs so a pull or
        // load-more indicator does not stay spinning.
        if(Utils.isNull(endCode)){
            listViews.refreshComplete();
            return;
        }

        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = UserService.getUser(getActivity());
        params.put("user_id", userInfo.getUserId());
        params.put("s_code",startCode);
        params.put("t_code",endCode);
        params.put("vehicle_type","");  //车辆类型
        params.put("vehicle_length","");    //车长
        params.put("page_num", String.valueOf(pNum));    //页面条数
        params.put("page_start", String.valueOf(pageNum));   //页码
        // Captures the page this request was for, so the callback can recognise a stale response.
        final int reqPage = pageNum;
        DefaultHttpUtils.executePostByStream(getActivity(), "yunba.carrier.v1.cargos.list.all.get", params, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                listViews.refreshComplete();
                // Drops responses that are no longer current. For example, if page 3 is pending
                // and the user pulls to refresh (pageNum becomes 1), the page 3 reply is ignored
                // so it cannot append to the fresh list.
                if(reqPage != pageNum){
                    return;
                }
                // Rolls back a failed page increment. If page 2 fails, pageNum returns to 1, so
                // the next load-more requests page 2 again.
                if((result == null || !"1".equals(result.getResult())) && pageNum > 1){
                    pageNum--;
                }
                if(result != null) {
                    if ("1".equals(result.getResult())) {
                        // A successful result is expected to hold a map whose "list" entry has the
                        // goods rows.
                        Map<String,List<Map<String,String>>> m = (Map<String,List<Map<String,String>>>) result.getRsObj();
                        List<Map<String,String>> list2 = m.get("list");
                        if(list2 != null){
                            // Page 1 replaces the rows, and later pages append to them.
                            if(pageNum == 1){
                                list.clear();
                            }
                            // An empty later page means the end was reached, so the footer shows
                            // the running total.
                            if(list2.size() == 0){
                                listViews.footNum("总共" + list.size() + "条数据");
                            }
                            list.addAll(list2);
                            goodsAdapter.notifyDataSetChanged();
                            if (pageNum == 1) {
                                listViews.setSelection(0);
                            }
                        }
                        // On page 1 a full page adds the footer so more can be loaded. A partial
                        // list adds the footer with the total, for example "总共4条数据" for 4 rows.
                        if(list.size() >= 10 && pageNum == 1){
                            listViews.addFoot();
                        }else if(list.size() < 10 && list.size() > 0){
                            listViews.addFoot();
                            listViews.footNum("总共" + list.size() + "条数据");
                        }
                        setEmpty();
                    }else {
                        Utils.toast(getActivity(),result.getInfo());
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning from AddRouteActivity refetches routes and reselects
        // the first route's destination.
        getRouteList();
    }
}
