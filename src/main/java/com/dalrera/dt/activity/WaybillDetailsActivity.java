/*
 * Shows the details of one transport trip and lets the driver move it to its next state. onCreate
 * reads the trip id, company id and b2c flag from the launch intent, registers a receiver and
 * calls init. init binds the views and starts the detail request. The response's tripMsg fills the
 * header, the load and fee rows and the action button, and its ordersMsg list is drawn either as
 * one card per order (flag "Y") or as one trip-level card above a ListView of orders. Confirming
 * the button posts the current location to the send or receive path. On success it reloads the
 * details and broadcasts the finish-order action.
 */
package com.dalrera.dt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.dt.R;
import com.dalrera.dt.adapter.WaybillDetailsAdapter;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.utils.XUtilsImage;
import com.dalrera.dt.view.BasePopupView;
import com.dalrera.dt.view.CallPopupView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields hold the bound views, the three launch extras and the trip state from the last detail
 * response. Each detail response rewrites the views, so every renderer clears its container before
 * adding to it.
 */
public class WaybillDetailsActivity extends BaseActivity {

    private TextView waybillStart;
    private TextView waybillDistance;
    private TextView waybillEnd;
    private CircleImageView waybillHead;
    private TextView waybillName;
    private TextView waybillLoad;
    private TextView detailsFee;
    private LinearLayout detailsFeeLayout;
    private TextView waybillTime;
    private TextView waybillMark;
    private TextView waybillDetalisButton;
    private LinearLayout goodsLayout;
    private ListView waybillList;
    /**
     * Trip id from the launch intent, or "" when the extra is absent. It is sent with both
     * requests and compared with the tripId extra of incoming broadcasts.
     */
    private String tripID;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it listens for the
     * whole life of the activity.
     */
    private ReceiveBroadCast searchReceiver;
    private IntentFilter filter;
    private ScrollView detailsScroll;
    /**
     * The trip_state value from the latest detail response. "0" shows the start button, "1" shows
     * the confirm button, and any other value hides the button.
     */
    private String type;
    /**
     * Only the exact value "Y" selects the per-order layout; null, "" or any other value falls
     * through to the trip-level layout.
     */
    private String isB2c;
    /**
     * Company id from the launch intent, defaulting to "", and sent with both requests.
     */
    private String companyID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waybill_details);
        // Each extra is read with a null check and defaults to "", so the later equals calls and
        // map puts never see null.
        isB2c = getIntent().getStringExtra("isb2c") == null ? "" : getIntent().getStringExtra("isb2c");
        tripID = getIntent().getStringExtra("trip_id") == null ? "" : getIntent().getStringExtra("trip_id");
        companyID = getIntent().getStringExtra("company_id") == null ? "" : getIntent().getStringExtra("company_id");
        tvTitle.setText("运单详情");
        // The receiver listens only for the finish-order action, which waybillHttp also sends
        // after a successful state change.
        searchReceiver = new WaybillDetailsActivity.ReceiveBroadCast();
        filter = new IntentFilter();
        filter.addAction("com.weimig.dt.finishOrderBroad");
        registerReceiver(searchReceiver, filter);
        // init calls findViewById, so it has to run after setContentView has inflated the layout.
        init();
    }

    /**
     * Binds every view first, then wires the button, then fetches. The fetch callback writes into
     * these fields, so the binding must come before getWaybillDetails.
     */
    private void init() {
        waybillStart = (TextView) findViewById(R.id.waybill_details_start);
        waybillDistance = (TextView) findViewById(R.id.waybill_distance);
        waybillEnd = (TextView) findViewById(R.id.waybill_end);
        waybillHead = (CircleImageView) findViewById(R.id.waybill_head);
        waybillName = (TextView) findViewById(R.id.waybill_name);
        waybillLoad = (TextView) findViewById(R.id.waybill_load);
        detailsFee = (TextView) findViewById(R.id.details_fee);
        detailsFeeLayout = (LinearLayout) findViewById(R.id.details_fee_layout);
        waybillTime = (TextView) findViewById(R.id.waybill_time);
        waybillMark = (TextView) findViewById(R.id.waybill_mark);
        waybillDetalisButton = (TextView) findViewById(R.id.waybilll_detalis_button);
        goodsLayout = (LinearLayout) findViewById(R.id.details_goods_layout);
        waybillList = (ListView) findViewById(R.id.waybill_details_list);
        detailsScroll = (ScrollView) findViewById(R.id.details_scroll);

        // The button's label doubles as its state. getWaybillDetails sets one of two labels from
        // trip_state, and this handler picks the server path by comparing that label. Changing a
        // label means changing it in both places.
        waybillDetalisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //1.开始发车 2.确认完成
                if (waybillDetalisButton.getText().toString().equals("开始发车")) {
                    // The label is also passed as the popup title, so the question reads "是否"
                    // followed by the label, for example "是否开始发车".
                    confirmWatbill(waybillDetalisButton.getText().toString(), tripID, companyID, "yunba.carrier.tms.orders.send");
                } else {
                    confirmWatbill(waybillDetalisButton.getText().toString(), tripID, companyID, "yunba.carrier.tms.orders.receive");
                }

            }
        });

        // This is the first load; later loads come from a successful state change or from a
        // matching broadcast.
        getWaybillDetails();

    }

    /**
     * Renders a non-b2c trip: one card built from the trip-level sender and receiver fields, with
     * the order number, goods and top divider hidden. The orders themselves go into the ListView
     * through WaybillDetailsAdapter. Clearing goodsLayout first means a reload replaces the card
     * instead of stacking a second one.
     */
    private void b2cN(final Map<String, Object> tripMap,List<Map<String, String>> waybillMap) {
        goodsLayout.removeAllViews();

        View view = LayoutInflater.from(this).inflate(R.layout.waybill_linear_item, null);
        waybillList.setVisibility(View.VISIBLE);

        TextView waybillNo = (TextView) view.findViewById(R.id.waybill_no);
        TextView waybillGoods = (TextView) view.findViewById(R.id.waybill_goods);
        View topView = view.findViewById(R.id.waybill_top_view);
        TextView waybillDetailsShipment = (TextView) view.findViewById(R.id.waybill_details_shipment);
        TextView waybillShipmentName = (TextView) view.findViewById(R.id.waybill_shipment_name);
        TextView waybillShipmentTel = (TextView) view.findViewById(R.id.waybill_shipment_tel);
        final ImageView waybillShipmentPhone = (ImageView) view.findViewById(R.id.waybill_shipment_phone);
        View waybillShipmentPhoneView = view.findViewById(R.id.waybill_shipment_phone_view);
        TextView waybillDetailsUnload = (TextView) view.findViewById(R.id.waybill_details_unload);
        TextView waybillUnloadName = (TextView) view.findViewById(R.id.waybill_unload_name);
        TextView waybillUnloadTel = (TextView) view.findViewById(R.id.waybill_unload_tel);
        final ImageView waybillUnloadPhone = (ImageView) view.findViewById(R.id.waybill_unload_phone);
        View waybillUnloadPhoneView = view.findViewById(R.id.waybill_unload_phone_view);
        ImageView shipmentMapImage = (ImageView) view.findViewById(R.id.shipment_map_image);
        ImageView unloadMapImage = (ImageView) view.findViewById(R.id.unload_map_image);

        waybillNo.setVisibility(View.GONE);
        waybillGoods.setVisibility(View.GONE);

        topView.setVisibility(View.GONE);

        // Captured as a final local so the click listener below dials the number that was shown
        // when the card was built.
        final String shipmentTel = MapUtils.getString(tripMap, "send_link_mobile");

        waybillDetailsShipment.setText(MapUtils.getString(tripMap, "send_company_addr"));
        waybillShipmentName.setText(MapUtils.getString(tripMap, "send_link_man"));
        waybillShipmentTel.setText(shipmentTel);

        // The call listener is attached to the surrounding phone view rather than to the icon, so
        // the whole area responds to taps.
        waybillShipmentPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPopupView.callPopup(WaybillDetailsActivity.this, shipmentTel);
            }
        });

        final String unloadTel = MapUtils.getString(tripMap, "arrive_link_mobile");

        waybillDetailsUnload.setText(MapUtils.getString(tripMap, "arrive_company_addr"));
        waybillUnloadName.setText(MapUtils.getString(tripMap, "arrive_link_man"));
        waybillUnloadTel.setText(unloadTel);

        waybillUnloadPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPopupView.callPopup(WaybillDetailsActivity.this, unloadTel);
            }
        });
        // One intent is shared by both map buttons of this card. Each click overwrites lat, lng
        // and address before starting it, so the tapped button's values always win. For example,
        // tapping unload after shipment sends the arrive_company values.
        final Intent intentMap = new Intent(WaybillDetailsActivity.this, MapActivity.class);

        final String shipmentLat = MapUtils.getString(tripMap, "send_company_lat");
        final String shipmentLng = MapUtils.getString(tripMap, "send_company_lng");
        final String shipmentAddress = MapUtils.getString(tripMap, "send_company_addr");
        shipmentMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentMap.putExtra("lat", shipmentLat);
                intentMap.putExtra("lng", shipmentLng);
                intentMap.putExtra("address", shipmentAddress);
                startActivity(intentMap);
            }
        });

        final String unloadLat = MapUtils.getString(tripMap, "arrive_company_lat");
        final String unloadLng = MapUtils.getString(tripMap, "arrive_company_lng");
        final String unloadAddress = MapUtils.getString(tripMap, "arrive_company_addr");
        unloadMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentMap.putExtra("lat", unloadLat);
                intentMap.putExtra("lng", unloadLng);
                intentMap.putExtra("address", unloadAddress);
                startActivity(intentMap);
            }
        });

        goodsLayout.addView(view);

        // A new adapter is built on every load, so the list always reflects the latest ordersMsg.
        WaybillDetailsAdapter adapter = new WaybillDetailsAdapter(WaybillDetailsActivity.this, waybillMap);
        waybillList.setAdapter(adapter);

        // Must follow setAdapter, because the height is computed from the adapter. The list sits
        // inside a ScrollView, so it is stretched to show every row instead of scrolling on its
        // own.
        setListViewHeight();

        // Scrolls the outer ScrollView to its end once the cards and list have been added.
        detailsScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Works out a fixed height for the ListView by measuring every row and adding the dividers
     * between them. For example, 3 rows of 120px with a 2px divider give 360 + 2*2 = 364px.
     */
    private void setListViewHeight() {

        ListAdapter listAdapter = waybillList.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // Passing null as convertView makes the adapter inflate a fresh row for each index, so
            // the rows are measured independently.
            View listItem = listAdapter.getView(i, null, waybillList);
            // measure(0, 0) passes the UNSPECIFIED spec with size 0, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = waybillList.getLayoutParams();
        // There are count minus one gaps between count rows, which is why the divider height is
        // multiplied by count - 1.
        params.height = totalHeight + (waybillList.getDividerHeight() * (listAdapter.getCount() - 1));
        waybillList.setLayoutParams(params);
    }

    /**
     * Renders a b2c trip with one card per order, each showing its order number, cargo and its own
     * sender and receiver. Every listener captures that order's values, so the buttons on
     * different cards act independently. An empty list leaves goodsLayout empty.
     */
    private void b2cY(List<Map<String, String>> waybillMap) {
        goodsLayout.removeAllViews();

        for (Map<String, String> getMap : waybillMap) {
            // Inflated with a null parent, so goodsLayout.addView below supplies the layout
            // params.
            View view = LayoutInflater.from(this).inflate(R.layout.waybill_linear_item, null);
            waybillList.setVisibility(View.VISIBLE);

            TextView waybillNo = (TextView) view.findViewById(R.id.waybill_no);
            TextView waybillGoods = (TextView) view.findViewById(R.id.waybill_goods);
            View topView = view.findViewById(R.id.waybill_top_view);
            TextView waybillDetailsShipment = (TextView) view.findViewById(R.id.waybill_details_shipment);
            TextView waybillShipmentName = (TextView) view.findViewById(R.id.waybill_shipment_name);
            TextView waybillShipmentTel = (TextView) view.findViewById(R.id.waybill_shipment_tel);
            final ImageView waybillShipmentPhone = (ImageView) view.findViewById(R.id.waybill_shipment_phone);
            TextView waybillDetailsUnload = (TextView) view.findViewById(R.id.waybill_details_unload);
            TextView waybillUnloadName = (TextView) view.findViewById(R.id.waybill_unload_name);
            TextView waybillUnloadTel = (TextView) view.findViewById(R.id.waybill_unload_tel);
            final ImageView waybillUnloadPhone = (ImageView) view.findViewById(R.id.waybill_unload_phone);
            ImageView shipmentMapImage = (ImageView) view.findViewById(R.id.shipment_map_image);
            ImageView unloadMapImage = (ImageView) view.findViewById(R.id.unload_map_image);

            waybillNo.setVisibility(View.VISIBLE);
            waybillGoods.setVisibility(View.VISIBLE);

            topView.setVisibility(View.VISIBLE);


            // The order number is prefixed with the "运单号：" label; cargos is shown as the server
            // sends it.
            waybillNo.setText("运单号：" + MapUtils.getString(getMap, "order_no"));
            waybillGoods.setText(MapUtils.getString(getMap, "cargos"));

            final String shipmentTel = MapUtils.getString(getMap, "send_link_mobile");

            waybillDetailsShipment.setText(MapUtils.getString(getMap, "send_company_addr"));
            waybillShipmentName.setText(MapUtils.getString(getMap, "send_link_man"));
            waybillShipmentTel.setText(shipmentTel);
            // Unlike the trip-level card, the call listeners here sit on the phone icons
            // themselves.
            waybillShipmentPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallPopupView.callPopup(WaybillDetailsActivity.this, shipmentTel);
                }
            });

            final String unloadTel = MapUtils.getString(getMap, "arrive_link_mobile");

            waybillDetailsUnload.setText(MapUtils.getString(getMap, "arrive_company_addr"));
            waybillUnloadName.setText(MapUtils.getString(getMap, "arrive_link_man"));
            waybillUnloadTel.setText(unloadTel);
            waybillUnloadPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallPopupView.callPopup(WaybillDetailsActivity.this, unloadTel);
                }
            });
            // A new intent is made per card and shared by that card's two map buttons. Each click
            // resets the extras before starting it.
            final Intent intentMap = new Intent(WaybillDetailsActivity.this, MapActivity.class);


            final String shipmentLat = MapUtils.getString(getMap, "send_company_lat");
            final String shipmentLng = MapUtils.getString(getMap, "send_company_lng");
            final String shipmentAddress = MapUtils.getString(getMap, "send_company_addr");
            shipmentMapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intentMap.putExtra("lat", shipmentLat);
                    intentMap.putExtra("lng", shipmentLng);
                    intentMap.putExtra("address", shipmentAddress);
                    startActivity(intentMap);
                }
            });

            final String unloadLat = MapUtils.getString(getMap, "arrive_company_lat");
            final String unloadLng = MapUtils.getString(getMap, "arrive_company_lng");
            final String unloadAddress = MapUtils.getString(getMap, "arrive_company_addr");
            unloadMapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intentMap.putExtra("lat", unloadLat);
                    intentMap.putExtra("lng", unloadLng);
                    intentMap.putExtra("address", unloadAddress);
                    startActivity(intentMap);
                }
            });

            goodsLayout.addView(view);

        }

        // Scrolls to the end once every card has been added.
        detailsScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Fills the trip header (route, distance, company, load, fee, time and remark) and rebuilds
     * the payment rows from pay_detail. detailsFeeLayout is cleared first so a reload does not
     * duplicate the rows.
     */
    private void setTripMsg(final Map<String, Object> tripMap) {
        detailsFeeLayout.removeAllViews();

        String distance = MapUtils.getString(tripMap, "trip_length");

        waybillStart.setText(MapUtils.getString(tripMap, "send_area"));
        // The kilometre suffix is added only when a distance exists: "12" becomes "12公里", and ""
        // stays "".
        waybillDistance.setText(distance.isEmpty() ? "" : distance + "公里");
        waybillEnd.setText(MapUtils.getString(tripMap, "arrive_area"));
        // Passes the default avatar drawable along with company_logo_url to XUtilsImage.
        XUtilsImage.setImg(this, waybillHead, getResources().getDrawable(R.mipmap.icon_avatar), MapUtils.getString(tripMap, "company_logo_url"));
        waybillName.setText(MapUtils.getString(tripMap, "company_name"));

        String weights = MapUtils.getString(tripMap, "total_weights");
        String volumes = MapUtils.getString(tripMap, "total_volumes");
        String count = MapUtils.getString(tripMap, "total_count");
        String load = MapUtils.getString(tripMap, "total_load");

        // Present parts are joined with "/". For example, weights "10", volumes "20", count "5",
        // load "厢式" give "10吨/20方/5件/厢式". A separator is added only after an earlier part:
        // volumes "20" alone gives "20方".
        String setLoad = "";

        if (!weights.isEmpty()) {
            setLoad = weights + "吨";
        }

        if (!volumes.isEmpty()) {
            setLoad = setLoad + (setLoad.isEmpty() ? "" : "/") + volumes + "方";
        }

        if (!count.isEmpty()) {
            setLoad = setLoad + (setLoad.isEmpty() ? "" : "/") + count + "件";
        }

        if (!load.isEmpty()) {
            setLoad = setLoad + (setLoad.isEmpty() ? "" : "/") + load;
        }

        waybillLoad.setText(setLoad);
        // An empty fee is shown as "0"; any other value is shown unchanged.
        detailsFee.setText(MapUtils.getString(tripMap, "fee").equals("") ? "0" : MapUtils.getString(tripMap, "fee"));

        //运费
        Map<String, String> payDetail = (Map<String, String>) tripMap.get("pay_detail");
        // A missing pay_detail becomes an empty map, so the five lookups below find nothing and
        // add no rows.
        if (payDetail == null) {
            payDetail = new HashMap<String, String>();
        }

        // Each of the five payment keys adds one label and amount row when its value is non-empty,
        // in a fixed order: cash, oil card, on arrival, on receipt return, monthly. For example,
        // pay_cash "300" and pay_arrive "200" give two rows, "现付现金 ¥300" and "到付 ¥200". Rows are
        // spaced 10dp apart, with a 10dp gap before the amount.
        if (!MapUtils.getString(payDetail, "pay_cash").equals("")) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams linlay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linlay.topMargin = Utils.dipToPx(10, this);
            linearLayout.setLayoutParams(linlay);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView feeType = new TextView(this);
            feeType.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            feeType.setText("现付现金");
            feeType.setTextSize(14);
            feeType.setTextColor(getResources().getColor(R.color.text_dark_grey));
            TextView fees = new TextView(this);
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lay.leftMargin = Utils.dipToPx(10, this);
            fees.setLayoutParams(lay);
            fees.setText("¥" + MapUtils.getString(payDetail, "pay_cash"));
            fees.setTextSize(14);
            fees.setTextColor(getResources().getColor(R.color.text_dark_grey));
            linearLayout.addView(feeType);
            linearLayout.addView(fees);
            detailsFeeLayout.addView(linearLayout);
        }

        // The oil-card row uses the same layout as the cash row, placed second.
        if (!MapUtils.getString(payDetail, "pay_oil").equals("")) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams linlay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linlay.topMargin = Utils.dipToPx(10, this);
            linearLayout.setLayoutParams(linlay);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView feeType = new TextView(this);
            feeType.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            feeType.setText("现付油卡");
            feeType.setTextSize(14);
            feeType.setTextColor(getResources().getColor(R.color.text_dark_grey));
            TextView fees = new TextView(this);
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lay.leftMargin = Utils.dipToPx(10, this);
            fees.setLayoutParams(lay);
            fees.setText("¥" + MapUtils.getString(payDetail, "pay_oil"));
            fees.setTextSize(14);
            fees.setTextColor(getResources().getColor(R.color.text_dark_grey));
            linearLayout.addView(feeType);
            linearLayout.addView(fees);
            detailsFeeLayout.addView(linearLayout);
        }

        // The pay-on-arrival row, placed third.
        if (!MapUtils.getString(payDetail, "pay_arrive").equals("")) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams linlay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linlay.topMargin = Utils.dipToPx(10, this);
            linearLayout.setLayoutParams(linlay);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView feeType = new TextView(this);
            feeType.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            feeType.setText("到付");
            feeType.setTextSize(14);
            feeType.setTextColor(getResources().getColor(R.color.text_dark_grey));
            TextView fees = new TextView(this);
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lay.leftMargin = Utils.dipToPx(10, this);
            fees.setLayoutParams(lay);
            fees.setText("¥" + MapUtils.getString(payDetail, "pay_arrive"));
            fees.setTextSize(14);
            fees.setTextColor(getResources().getColor(R.color.text_dark_grey));
            linearLayout.addView(feeType);
            linearLayout.addView(fees);
            detailsFeeLayout.addView(linearLayout);
        }

        // The pay-on-receipt-return row, placed fourth.
        if (!MapUtils.getString(payDetail, "pay_back").equals("")) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams linlay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linlay.topMargin = Utils.dipToPx(10, this);
            linearLayout.setLayoutParams(linlay);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView feeType = new TextView(this);
            feeType.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            feeType.setText("回单付");
            feeType.setTextSize(14);
            feeType.setTextColor(getResources().getColor(R.color.text_dark_grey));
            TextView fees = new TextView(this);
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lay.leftMargin = Utils.dipToPx(10, this);
            fees.setLayoutParams(lay);
            fees.setText("¥" + MapUtils.getString(payDetail, "pay_back"));
            fees.setTextSize(14);
            fees.setTextColor(getResources().getColor(R.color.text_dark_grey));
            linearLayout.addView(feeType);
            linearLayout.addView(fees);
            detailsFeeLayout.addView(linearLayout);
        }

        // The monthly payment row, placed last.
        if (!MapUtils.getString(payDetail, "pay_month").equals("")) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams linlay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linlay.topMargin = Utils.dipToPx(10, this);
            linearLayout.setLayoutParams(linlay);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView feeType = new TextView(this);
            feeType.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            feeType.setText("月付");
            feeType.setTextSize(14);
            feeType.setTextColor(getResources().getColor(R.color.text_dark_grey));
            TextView fees = new TextView(this);
            LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lay.leftMargin = Utils.dipToPx(10, this);
            fees.setLayoutParams(lay);
            fees.setText("¥" + MapUtils.getString(payDetail, "pay_month"));
            fees.setTextSize(14);
            fees.setTextColor(getResources().getColor(R.color.text_dark_grey));
            linearLayout.addView(feeType);
            linearLayout.addView(fees);
            detailsFeeLayout.addView(linearLayout);
        }

        waybillTime.setText(MapUtils.getString(tripMap, "create_time"));
        waybillMark.setText(MapUtils.getString(tripMap, "remark"));

        // The avatar click offers to call user_mobile, read from the captured tripMap when the
        // click happens.
        waybillHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallPopupView.callPopup(WaybillDetailsActivity.this, MapUtils.getString(tripMap, "user_mobile"));
            }
        });
    }

    /**
     * Asks the user to confirm the action named by title. waybillHttp runs only from the confirm
     * callback, so cancelling sends nothing. The "second" argument is passed to BasePopupView
     * unchanged.
     */
    private void confirmWatbill(String title, final String tripId, final String companyId, final String constent) {
        final BasePopupView basePopupView = new BasePopupView(this, "是否" + title, "确定", "取消");
        basePopupView.showPopupWindow(new BasePopupView.ISureListener() {
            @Override
            public void sureListener() {
                waybillHttp(tripId, companyId, constent);
            }
        }, "second");
    }

    /**
     * Fetches the trip and its orders with the user, trip and company ids, then redraws the whole
     * screen. It is called from init, after a successful state change and from the receiver, so
     * every renderer it calls clears its container first.
     */
    private void getWaybillDetails() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", UserService.getUser(this).getUserId());
        map.put("trip_id", tripID);
        map.put("company_id", companyID);

        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.tms.orders.detail.get", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // A null result is ignored, and the screen keeps whatever it showed before.
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        // On success, rsObj is cast to a map holding tripMsg (trip fields) and
                        // ordersMsg (a list of order maps).
                        Map<String, Object> resultMap = (Map<String, Object>) result.getRsObj();

                        Map<String, Object> tripMap = (Map<String, Object>) resultMap.get("tripMsg");
                        List<Map<String, String>> ordersMap = (List<Map<String, String>>) resultMap.get("ordersMsg");

                        type = MapUtils.getString(tripMap, "trip_state");

                        // Only states "0" and "1" have an action, and each sets the label that the
                        // button's click handler compares against.
                        if (type.equals("0")) {
                            waybillDetalisButton.setVisibility(View.VISIBLE);
                            waybillDetalisButton.setText("开始发车");
                        } else if (type.equals("1")) {
                            waybillDetalisButton.setVisibility(View.VISIBLE);
                            waybillDetalisButton.setText("确认完成");
                        } else {
                            waybillDetalisButton.setVisibility(View.GONE);
                        }

                        // The header and fees are filled before the layout is chosen, and both
                        // layouts then read the same tripMap and order list.
                        setTripMsg(tripMap);

                        if (isB2c.equals("Y")) {
                            b2cY(ordersMap);
                        } else {
                            b2cN(tripMap, ordersMap);
                        }
                    } else if ("6".equals(result.getResult())) {
                          // Result code "6" and every other failure code show the server's info
                          // text in a toast.
                          Utils.toast(WaybillDetailsActivity.this, result.getInfo());
                    } else {
                        Utils.toast(WaybillDetailsActivity.this, result.getInfo());
                    }
                }
            }
        });
    }

    /**
     * Posts a state change to the given path (send or receive, chosen from the button label) along
     * with the stored location. A location field that is empty is sent as "0"; for example, an
     * empty Latitude gives loc_lat "0".
     */
    private void waybillHttp(String tripID, String companyID, String path) {
        UserService user = new UserService();

        // Location comes from UserService's stored location info, read once for each of the three
        // fields.
        String lat = MapUtils.getString(user.getLocationInfo(this), "Latitude");
        String lng = MapUtils.getString(user.getLocationInfo(this), "Longitude");
        String addr = MapUtils.getString(user.getLocationInfo(this), "Address");

        // The toast only asks for location permission; the request below still goes out, with "0"
        // for each missing field.
        if (lat.isEmpty() || lng.isEmpty() || addr.isEmpty()) {
            Toast.makeText(WaybillDetailsActivity.this, "请打开定位权限", Toast.LENGTH_SHORT).show();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", UserService.getUser(this).getUserId());
        map.put("trip_id", tripID);
        map.put("company_id", companyID);
        map.put("loc_lat", lat.isEmpty() ? "0" : lat);
        map.put("loc_lng", lng.isEmpty() ? "0" : lng);
        map.put("loc_addr", addr.isEmpty() ? "0" : addr);

        DefaultHttpUtils.executePostByStream(this, path, map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if (result != null) {
                    if ("1".equals(result.getResult())) {
                        // A successful change reloads the details so the button and state show the
                        // new trip_state, then sends the finish-order broadcast.
                        getWaybillDetails();

                        Intent intent = new Intent("com.weimig.dt.finishOrderBroad");
                        // The broadcast carries no tripId extra. Other receivers registered for
                        // this action get it as well as this activity's own receiver.
                        sendBroadcast(intent);

                    } else {
                        Utils.toast(WaybillDetailsActivity.this, result.getInfo());
                    }
                }
            }
        });

    }

    // Reloads the details when an order of this trip has been finished elsewhere
    private class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, although the filter registered in onCreate lists only this
            // one.
            if (intent.getAction().equals("com.weimig.dt.finishOrderBroad")) {

                if (!Utils.isNull(intent.getStringExtra("tripId"))) {
                    // Reloads only when the broadcast names this activity's trip, so finishing
                    // other trips does not trigger a request here.
                    if (intent.getStringExtra("tripId").equals(tripID)) {
                        getWaybillDetails();
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it does not outlive the activity.
        if (searchReceiver != null) {
            unregisterReceiver(searchReceiver);

        }
    }
}
