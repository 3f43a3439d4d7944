/*
 * Shows a driver the details of one transport order and lets them accept or reject it. onCreate
 * calls initViews, which wires the views, reads the order id and status from the launching intent
 * and sends the detail request with an OrderDetailCallback bound to this activity. bindOrderDetail
 * fills the views from orderDetail, builds the three-entry call list, colours the destination tag
 * and picks which actions to show from the order status. Accept or reject goes from onClick to
 * showConfirmDialog and then to replyOrder. On the first back press, finishWithResult returns
 * agreeResult and orderRecordId to the caller if agreeResult has been set.
 */
package com.dalrera.dt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.CallDialogHelper;
import com.dalrera.comm.view.ScrollInListView;
import com.dalrera.dt.R;
import com.dalrera.dt.adapter.OrderInfoAdapter;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.db.DbMsgService;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkOrderInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK reply under this code re-runs
     * initViews and so reloads the order.
     */
    final int refreshRequestCode = 1;

    private TextView cargoNameView;// 货物名称
    private TextView cargoSizeView;// 货物数量 + 单位
    private TextView publisherView;// 发布人信息
    private TextView loadingAddrView;// 装货地
    private TextView departureView;// 始发地
    private TextView destView;// 目的地
    private TextView destSimpleView;// 目的地
    private TextView acceptUserView;// 接单方信息
    private TextView receiveAddrView;// 卸货地
    private TextView feeView;// 费用
    private TextView arriveDateView;// 到达时间
    private TextView remarkView;// 说明
    private ImageView phoneView;// 电话

    private ScrollInListView orderList; // 运单列表

    private OrderInfoAdapter orderInfoAdapter;
    private Button receiveButton;// 接单
    private Button rejectButton;// 拒绝接单
    LinearLayout actionLayout;
    DbMsgService userService;

    /**
     * Read from the intent extra "id"; it is sent as "id" in the detail request and as "orderId"
     * in the reply.
     */
    String orderId;
    Map<String, Object> orderDetail;
    List<Map<String, String>> orderItems;//运单项列表

    private UserInfo userInfo;
    private List<Map<String, String>> contactList;//取电话拨打时列表的数组
    String agreeResult = null;
    /**
     * Starts from the intent extra "status" (default 0), then bindOrderDetail replaces it with the
     * server's ORDERSTATUS.
     */
    int orderStatus;//运单状态
    /**
     * Stays null unless the order is pending and a stored type-"10" message refers to this order;
     * it is returned as the "oid" extra either way.
     */
    String orderRecordId;// 本地记录的_id

    /**
     * Created anew by each showConfirmDialog call; replyOrder reads it, so a dialog must have been
     * shown before any reply is sent.
     */
    private EditText reasonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        initViews();
    }

    /**
     * Also re-run on refresh: each call makes a new empty contactList, re-reads the intent and
     * sends a fresh detail request.
     */
    final void initViews() {
        cargoNameView = (TextView)findViewById(R.id.orderinfo_cargoName);
        cargoSizeView = (TextView)findViewById(R.id.orderinfo_cargoSize);
        publisherView = (TextView)findViewById(R.id.order_info_tv_publish_userinfo);
        loadingAddrView = (TextView)findViewById(R.id.orderinfo_loadingAddr);
        departureView = (TextView)findViewById(R.id.order_info_tv_depa);
        destView = (TextView)findViewById(R.id.order_info_tv_dest);
        destSimpleView=(TextView)findViewById(R.id.order_info_tv_dest_simple);
        acceptUserView = (TextView)findViewById(R.id.order_info_tv_accept_userinfo);
        receiveAddrView = (TextView)findViewById(R.id.orderinfo_receiveAddr);
        feeView = (TextView)findViewById(R.id.orderinfo_fee);
        arriveDateView = (TextView)findViewById(R.id.orderinfo_arriveDate);
        remarkView = (TextView)findViewById(R.id.orderinfo_remark);
        phoneView = (ImageView)findViewById(R.id.gs_info_tv_phone);

        orderList = (ScrollInListView)findViewById(R.id.orderinfo_list);

        receiveButton = (Button) findViewById(R.id.btn_rece);
        rejectButton = (Button)findViewById(R.id.btn_reje);
        actionLayout = (LinearLayout)findViewById(R.id.linear_orderinfo);

        // tvRight comes from BaseActivity; bindOrderDetail later hides it for some statuses and
        // for deleted orders.
        this.tvRight.setVisibility(View.VISIBLE);
        this.tvRight.setText(getResources().getString(R.string.text_order_back));
        this.tvRight.setOnClickListener(new BackClickListener(this));

        // 创建拨打电话时列表的数组
        contactList = new ArrayList<Map<String, String>>();

        // 当前用户信息
        userInfo = UserService.getUser(this);

        orderId = this.getIntent().getStringExtra("id");
        this.orderStatus = this.getIntent().getIntExtra("status", 0);
        userService = new DbMsgService(this);

        receiveButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        phoneView.setOnClickListener(this);

        loadOrderDetail();
    }

    /**
     * Sends userid and id to driver.transportOrderDetail and returns at once; the response goes to
     * OrderDetailCallback. userInfo must be non-null here.
     */
    private void loadOrderDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userInfo.getUserId());
        params.put("id", orderId);
        ApiClient.request(this, "driver.transportOrderDetail", params,new OrderDetailCallback(this));
    }

    /**
     * 绑定运单数据到页面
     */
    final void bindOrderDetail() {

        destSimpleView.setText(MapUtils.getString(orderDetail, "simple"));
        cargoNameView.setText(MapUtils.getString(orderDetail, "cargoName") + ":");
        // The amount and unit are joined with no space, so cargoSize 20 and cargoSizeType t show
        // as 20t.
        cargoSizeView.setText(MapUtils.getString(orderDetail, "cargoSize") + MapUtils.getString(orderDetail, "cargoSizeType"));
        publisherView.setText(MapUtils.getString(orderDetail, "consignor") + " " + MapUtils.getString(orderDetail, "consignorTel"));
        loadingAddrView.setText(MapUtils.getString(orderDetail, "loadingAddr"));
        departureView.setText(MapUtils.getString(orderDetail, "loadingCity"));
        destView.setText(MapUtils.getString(orderDetail, "receiveCity"));
        acceptUserView.setText(MapUtils.getString(orderDetail, "consignee") + " "
                + MapUtils.getString(orderDetail, "consigneeTel"));
        receiveAddrView.setText(MapUtils.getString(orderDetail, "receiveAddr"));
        remarkView.setText(MapUtils.getString(orderDetail, "remark"));
        //设置订单号
        tvTitle.setText(MapUtils.getString(orderDetail, "orderNo"));
        // 按receive_code前两位查找颜色并设置目的地背景
        List<Map<String, String>> list = StringUtil.getReceiveCodeColors(WorkOrderInfoActivity.this);
        // If receive_code is null or shorter than two characters, substring throws, the catch
        // leaves code as "", and only a colour entry keyed by "" can match.
        String receive_code = MapUtils.getString(orderDetail, "receive_code");
        String code ="";
        try {
            code = receive_code.substring(0,2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // code is never null at this point, so the else branch runs only when the colour list is
        // empty. It fetches the list again but does not use it, so the background stays unchanged
        // on this pass.
        if (list.size()>0&&code!=null){
            // Every colour map is checked; if several contain the prefix, the last one wins. For
            // example, "12" found in entries 0 and 2 applies entry 2's colour.
            for (int i = 0; i < list.size(); i++) {
                String setColor = list.get(i).get(code);
                if (setColor!=null){
                    destSimpleView.setBackgroundDrawable(StringUtil.createColorDrawable(destSimpleView.getWidth(), destSimpleView.getHeight(), Color.parseColor(setColor)));
                }
            }
        }else {
            StringUtil.getReceiveCodeColors(WorkOrderInfoActivity.this);
        }
        // 向联系人列表中添加发布人信息
        Map<String, String> publisherTel = new HashMap<String, String>();
        publisherTel.put("name", "发布人电话");
        publisherTel.put("tel", MapUtils.getString(orderDetail, "publisherTel"));
        // The size-below-3 checks cap the list at three. A second bind without initViews adds
        // nothing, so the numbers from the first bind stay.
        if(contactList.size() < 3) {
            contactList.add(publisherTel);
        }

        // 向联系人列表中添加发货人信息
        Map<String, String> consignorTel = new HashMap<String, String>();
        consignorTel.put("name", "发货人电话");
        consignorTel.put("tel", MapUtils.getString(orderDetail, "consignorTel"));
        if(contactList.size() < 3) {
            contactList.add(consignorTel);
        }

        // 向联系人列表中添加收货人信息
        Map<String, String> consigneeTel = new HashMap<String, String>();
        consigneeTel.put("name", "收货人电话");
        consigneeTel.put("tel", MapUtils.getString(orderDetail, "consigneeTel"));
        if(contactList.size() < 3) {
            contactList.add(consigneeTel);
        }

        // 展示费用
        if (!StringUtil.isEmpty(MapUtils.getString(orderDetail, "fee"))) {
            feeView.setText(MapUtils.getString(orderDetail, "fee") + "元");
        }

        arriveDateView.setText(MapUtils.getString(orderDetail, "arriveDate"));

        this.orderStatus = MapUtils.getInt(orderDetail, "ORDERSTATUS");
        // 展示按钮
        if (this.orderStatus == 0) {
            this.tvRight.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);

            // Scans stored type-"10" messages for one whose JSON resultContent has this orderId. A
            // record that fails to parse is skipped without stopping the scan, and the last
            // match's _id is kept.
            List<Map<String, String>> records = userService.selectMsgtype("10");
            for (int i = 0; i < records.size(); i++) {
                try {
                    Map<String, String> orderMap = JsonUtil.jsonToMap(MapUtils.getString(records.get(i),"resultContent"));
                    if (orderMap!= null && orderId.equals(MapUtils.getString(orderMap,"orderId"))) {
                        orderRecordId = MapUtils.getString(records.get(i),"_id");
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (this.orderStatus == 1) {
            this.tvRight.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
        }else if (this.orderStatus == 2) {
            this.tvRight.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        } else if (this.orderStatus == 3) {
            this.tvRight.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
        } else if (this.orderStatus == 4) {
            this.tvRight.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
        } else if (this.orderStatus == 5) {
            this.tvRight.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
        } else if (this.orderStatus == 6) {
            this.tvRight.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        }

        // A deleted order hides both actions, whatever its status.
        if("Y".equals(MapUtils.getString(orderDetail, "isdel"))) {
            this.tvRight.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        }

        //绑定运单区域数据
        orderInfoAdapter = new OrderInfoAdapter(this, R.layout.orderinfo_item,orderItems, new OrderItemBinder(this));
        orderList.setAdapter(orderInfoAdapter);
    }

    /**
     * isAgree is "Y" or "N" from the dialog. For acceptance the edit box is never shown, so the
     * reason sent is empty.
     */
    void replyOrder(String isAgree) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userInfo.getUserId());
        params.put("orderId", orderId);
        params.put("agree", isAgree);
        params.put("reason", reasonEdit.getText().toString());
        ApiClient.request(this, "driver.replyTransportOrder", params, new ReplyCallback(this, isAgree));
    }

    /**
     * 确认弹窗
     */
    private void showConfirmDialog(String mess, final String isSuc) {

        reasonEdit = new EditText(this);
        reasonEdit.setHint("请输入拒绝理由");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title_prompt);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        if ("N".equals(isSuc)) {
            builder.setView(reasonEdit);
        }
        builder.setMessage(mess);
        builder.setPositiveButton(R.string.btn_confirm, new ConfirmClickListener(this, isSuc));
        builder.setNegativeButton(R.string.btn_cancle, new CancelClickListener(this));
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set on the first press only, before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * While agreeResult is empty, the activity finishes without calling setResult. Otherwise it
     * returns RESULT_OK with "oid" (possibly null) and "agree".
     */
    private void finishWithResult() {
        if (StringUtil.isEmpty(agreeResult)) {
            this.finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("oid", orderRecordId);
        intent.putExtra("agree", agreeResult);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Only refreshRequestCode with RESULT_OK triggers a reload; other codes fall through, and
     * super is always called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
        switch (requestCode) {

            case refreshRequestCode://刷新当前
                if(resultCode == RESULT_OK){
                    this.initViews();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The call picker uses contactList, which is empty until bindOrderDetail has run.
            case R.id.gs_info_tv_phone:
                CallDialogHelper.show(this, contactList);
                break;
            case R.id.btn_rece:
                //接单
                showConfirmDialog("是否确定接收运单？","Y");
                break;
            case R.id.btn_reje:
                //拒绝接单
                showConfirmDialog("是否确定拒绝运单？","N");
                break;
            default:
                break;
        }
    }
}
