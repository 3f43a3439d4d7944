/*
 * Shows a pull-to-refresh, paged list fetched by POST and filtered by departure, destination,
 * vehicle type and vehicle length. Clicks on the four filter layouts open a city popup or a car
 * popup, and each reports the choice back through its own Handler. The handlers store the filter
 * field, reset pageNum to 1 and reload. getGoodsHallList sends the filters with pNum as page_num
 * and pageNum as page_start, then merges the reply into list, which GoodsAdapter shares. pageNum
 * is shared by refresh, paging, the handlers and the callback, which checks it to drop replies for
 * a page no longer wanted.
 */
package com.dalrera.dt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.adapter.GoodsAdapter;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.DbAreaService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.view.CarPopwindow;
import com.dalrera.dt.view.CityItemPopupView;
import com.dalrera.dt.view.RefreshAnimation;
import com.dalrera.dt.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsHallFragent extends BaseFragment implements View.OnClickListener{

    private TextView goodsHallDeparture, goodsHallDestination, goodsHallCarType, goodsHallCarLength;  //出发地，目的地,车型，车长
    private LinearLayout goodsHallDepartureLayout, goodsHallDestinationLayout, goodsHallCarTypeLayout, goodsHallCarLengthLayout;
    private LinearLayout goodsEmptyLayout;
    private RefreshListView listView;
    private GoodsAdapter goodsAdapter;
    private RefreshAnimation mPtrFrame;

    /**
     * Backs the adapter directly; it is cleared and appended in place, so the adapter keeps the
     * same reference.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    private CityItemPopupView cityPopu; //选择城市
    private DbAreaService dbHelper; //数据库

    /**
     * These start empty, and the 全国 city entry or the 不限 car entry sets them back to empty.
     */
    private String depaCode = "";
    private String destCode = "";
    private String carType = "";
    private String carLength = "";
    /**
     * pNum stays at 10 and is sent as page_num. pageNum is the 1-based page sent as page_start,
     * and it changes on refresh, paging, filter choices and failed loads.
     */
    private int pNum = 10;
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_goods_hall, container, false);
        // Creates the database helper and the popups that onClick uses later.
        dbHelper = new DbAreaService(getActivity());    //数据库
        cityPopu = new CityItemPopupView(getActivity());    //选择城市
        carPopwindow = new CarPopwindow(getActivity());
        init(view);
        return view;
    }

    /**
     * 初始化布局
     * @param view
     */
    private void init(View view) {

        goodsHallDeparture = (TextView) view.findViewById(R.id.goods_hall_departure);
        goodsHallDestination = (TextView) view.findViewById(R.id.goods_hall_destination);
        goodsHallCarType = (TextView) view.findViewById(R.id.goods_hall_car_type);
        goodsHallCarLength = (TextView) view.findViewById(R.id.goods_hall_car_length);

        goodsHallDepartureLayout = (LinearLayout) view.findViewById(R.id.goods_hall_departure_layout);
        goodsHallDestinationLayout = (LinearLayout) view.findViewById(R.id.goods_hall_destination_layout);
        goodsHallCarTypeLayout = (LinearLayout) view.findViewById(R.id.goods_hall_car_type_layout);
        goodsHallCarLengthLayout = (LinearLayout) view.findViewById(R.id.goods_hall_car_length_layout);
        goodsEmptyLayout = (LinearLayout) view.findViewById(R.id.goods_empty_layout);

        listView = (RefreshListView) view.findViewById(R.id.goods_hall_list);
        mPtrFrame = (RefreshAnimation) view.findViewById(R.id.rotate_header_list_view_frame);

        goodsHallDepartureLayout.setOnClickListener(this);
        goodsHallDestinationLayout.setOnClickListener(this);
        goodsHallCarTypeLayout.setOnClickListener(this);
        goodsHallCarLengthLayout.setOnClickListener(this);

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(listView);

        goodsAdapter = new GoodsAdapter(getActivity(),list);
        listView.setAdapter(goodsAdapter);

        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A refresh restarts from page 1, so the callback clears the list before adding
                // rows.
                pageNum = 1;
                getGoodsHallList();

            }
        });

        listView.setQueryPageListener(new RefreshListView.OnQueryPageListener() {
            @Override
            public void onQueryPage() {

                // Asks for another page only when at least 10 rows are loaded. With fewer, the
                // first page came back short, so the footer shows the total and the loading state
                // ends.
                if (list.size() >= 10) {

                    pageNum++;
                    getGoodsHallList();

                } else {

                    listView.footNum("总共" + list.size() + "条数据");
                    listView.refreshComplete();

                }

            }
        });

        getGoodsHallList();

    }

    @Override
    public void onClick(View view) {

        // Province rows are read on every click, including the car filter clicks that do not use
        // them.
        List<Map<String, String>> cityData = dbHelper.queryAllPro(); //省数据

        switch (view.getId()){

            case R.id.goods_hall_departure_layout:  //出发地
                if (cityData != null && cityData.size() > 0) {
                    // Passes an extra 全国 entry with an empty CODE alongside the provinces; the
                    // popup opens only when the province query returned rows.
                    Map<String, String> add = new HashMap<>();
                    add.put("TEXT", "全国");
                    add.put("CODE", "");
                    cityPopu.callPopup("depa","选择出发地",cityData,add,handler);
                }
                break;
            case R.id.goods_hall_destination_layout:  //目的地
                if (cityData != null && cityData.size() > 0) {
                    Map<String, String> add = new HashMap<>();
                    add.put("TEXT", "全国");
                    add.put("CODE", "");
                    cityPopu.callPopup("dest","选择目的地",cityData,add,handler);
                }
                break;
            case R.id.goods_hall_car_type_layout:   //车型
                // Wraps each array string in a map under the key text, the shape the car popup
                // takes; one carHandler receives both type and length choices.
                String[] arrType = getResources().getStringArray(R.array.car_type_item);
                List<Map<String, String>> listCarType = new ArrayList<>();
                for(int i = 0; i < arrType.length; i++){
                    Map<String, String> mapData = new HashMap<>();
                    mapData.put("text",arrType[i]);
                    listCarType.add(mapData);
                }
                carPopwindow.showCarLengthOrTypePopupWindow("carType", "请选择需求车型", listCarType, carHandler);
                break;
            case R.id.goods_hall_car_length_layout: //车长
                String[] arrLength = getResources().getStringArray(R.array.car_length_item);
                List<Map<String, String>> listCarLength = new ArrayList<>();
                for(int i = 0; i < arrLength.length; i++){
                    Map<String, String> mapData = new HashMap<>();
                    mapData.put("text",arrLength[i]);
                    listCarLength.add(mapData);
                }
                carPopwindow.showCarLengthOrTypePopupWindow("carLength", "请选择车长", listCarLength, carHandler);

                break;
        }
    }

    /**
     * Receives a city choice as a JSON string in msg.obj. A what of 1 sets the departure and 2 the
     * destination, each from the code and addr keys. A null or empty map is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result = (String) msg.obj;
            Map<String, String> resultData = JsonUtil.jsonToMap(result); //转换成map集合
            if (resultData != null && resultData.size() > 0) {

                switch (msg.what){

                    //出发地
                    case 1:
                        depaCode = MapUtils.getString(resultData, "code");
                        goodsHallDeparture.setText(MapUtils.getString(resultData, "addr"));
                        // Resetting to page 1 makes the callback replace the list instead of
                        // appending to it.
                        pageNum = 1;
                        getGoodsHallList();
                        break;
                    //目的地
                    case 2:
                        destCode = MapUtils.getString(resultData, "code");
                        goodsHallDestination.setText(MapUtils.getString(resultData, "addr"));
                        pageNum = 1;
                        getGoodsHallList();
                        break;
                }

            }

        }
    };


    private CarPopwindow carPopwindow;
    private Handler carHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result = (String) msg.obj;
            // A what of 1 is a vehicle type and 2 a vehicle length; the label shows the text as
            // picked, while the stored filter may differ.
            if (!Utils.isNull(result)) {

                switch (msg.what){

                    //车型
                    case 1:
                        // The 不限 choice clears the filter but still shows 不限 in the label.
                        if (result.equals("不限")) {
                            carType = "";
                        } else {
                            carType = result;
                        }
                        goodsHallCarType.setText(result);
                        pageNum = 1;
                        getGoodsHallList();
                        break;
                    //车长
                    case 2:
                        if (result.equals("不限")) {
                            carLength = "";
                        } else {
                            // Drops the last character of the picked text, so "abc" is stored as
                            // "ab"; a one-character text gives an empty filter.
                            carLength = result.substring(0, result.length() - 1);
                        }
                        goodsHallCarLength.setText(result);
                        pageNum = 1;
                        getGoodsHallList();
                        break;

                }

            }
        }
    };

    private void getGoodsHallList() {

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserService.getUser(getActivity()).getUserId());
        map.put("s_code", depaCode);
        map.put("t_code", destCode);
        map.put("vehicle_type", carType);
        map.put("vehicle_length", carLength);
        map.put("page_num", String.valueOf(pNum));
        map.put("page_start", String.valueOf(pageNum));
        // Captures the page this request asks for, so the callback can tell whether pageNum has
        // moved on.
        final int reqPage = pageNum;

        DefaultHttpUtils.executePostByStream(getActivity(), "yunba.carrier.v1.cargos.list.all.get", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // The refresh and loading state end even for a reply the guard below drops.
                listView.refreshComplete();
                // A later refresh, page request or filter change has altered pageNum, so this
                // reply is discarded. Example: page 2 is requested, then a pull sets pageNum to 1,
                // and the page-2 reply sees 2 != 1 and returns.
                if (reqPage != pageNum) {
                    return;
                }
                // On a failure past page 1, steps pageNum back so the next scroll asks for the
                // same page again; a failed page 3 leaves pageNum at 2.
                if ((result == null || !"1".equals(result.getResult())) && pageNum > 1) {
                    pageNum--;
                }
                if (result != null) {
                    if ("1".equals(result.getResult())) {

                        // Expects rsObj to be a map holding a list of string maps under the key
                        // list.
                        List<Map<String, String>> resultList = (List<Map<String, String>>) ((Map) result.getRsObj()).get("list");
                        if (resultList != null) {
                            if (pageNum == 1) {
                                list.clear();
                            }
                            // An empty page shows the running total in the footer.
                            if(resultList.size() == 0){
                                listView.footNum("总共" + list.size() + "条数据");
                            }
                            list.addAll(resultList);
                            goodsAdapter.notifyDataSetChanged();
                            // Scrolls to the top only for a fresh first page, so appended pages
                            // keep the scroll position.
                            if (pageNum == 1) {
                                listView.setSelection(0);
                            }
                        }

                        // A first page of 10 or more rows gets a footer for loading more. A list
                        // of 1 to 9 rows gets a footer with the total, so 7 rows show a total of
                        // 7. A list of 10 or more past page 1 leaves the footer as it is.
                        if (list.size() >= 10 && pageNum == 1) {
                            listView.addFoot();
                        } else if (list.size() < 10 && list.size() > 0) {
                            listView.addFoot();
                            listView.footNum("总共" + list.size() + "条数据");
                        }

                        // With no rows the footer is removed and the empty layout shown; otherwise
                        // the empty layout is hidden.
                        if(list.size() == 0){
                            listView.removeFoot();
                            goodsEmptyLayout.setVisibility(View.VISIBLE);
                        }else{
                            goodsEmptyLayout.setVisibility(View.GONE);
                        }


                    } else {
                        // A reply whose result is anything other than 1 only shows its info as a
                        // toast, and the list stays as it was.
                        Utils.toast(getActivity(), result.getInfo());
                    }
                }
            }
        });
    }
}
