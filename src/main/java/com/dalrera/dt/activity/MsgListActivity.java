/*
 * Shows the signed-in user's stored messages in a pull-to-refresh list and, when opened with a
 * "date" extra, may ask the user to answer the matching invitation. onCreate reads the
 * notification extras and the database rows for that date. setupView then decides whether to open
 * the reply dialog and loads the list through loadMessages. showReplyDialog marks the record read
 * before showing two buttons. replyTeam and replyTransportOrder post an answer to the server with
 * callbacks that receive the agree value. onActivityResult saves an answer returned by a child
 * screen and marks that message read.
 */
package com.dalrera.dt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.db.DbMsgService;
import com.dalrera.dt.pojo.MessageInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息通知 Activity。
 */
public class MsgListActivity extends BaseActivity {
    // 定义Activity请求代码常量
    final int requestCode;
    RefreshListView listView;
    // 定义系统的Service
    DbMsgService userService;
    ArrayAdapter<MessageInfo> adapter;
    // 定义映射列表作为ListView数据
    List<MessageInfo> messageList;
    // 记录是否同意指派任务
    private String agree;
    Map<String, String> infoMap;
    /**
     * Dialog button labels, plus the database _id of the first message matched by date. recordId
     * stays null when no row matched or no "date" extra was given.
     */
    String positiveText, negativeText, recordId;
    String dialogType;
    String dialogMessage;
    // 记录文本框输入的内容
    EditText reasonInput;
    // 定义操作类型
    private String type;
    List<Map<String, String>> remarkList;
    private UserInfo userInfo;
    private String userId;

    /**
     * Sets the request code to 1, the only code onActivityResult acts on.
     */
    public MsgListActivity() {
        requestCode = 1;
    }

    /**
     * Activity被创建时候回调该方法。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);
        userService = new DbMsgService(this);
        // 获取用户已经登录时初始化的UserInfo
        userInfo = UserService.getUser(this);
        // Starts empty so that MapUtils lookups get a map even when the activity opens without a
        // "date" extra.
        infoMap = new HashMap<String, String>();
        // 从消息通知打开时，取出该消息的类型、接收时间和内容
        if (getIntent().hasExtra("date")) {
            type = getIntent().getStringExtra("type");
            // Rows stored for the notification's date; only the first one drives recordId and the
            // dialog check.
            remarkList = userService.selectMsg(getIntent().getStringExtra("date"));
            recordId = remarkList.isEmpty() ? null : MapUtils.getString(remarkList.get(0), "_id");
            infoMap = JsonUtil.jsonToMap(getIntent().getStringExtra("content"));
        }
        setupView();
    }

    private void setupView() {
        // Expects UserService.getUser to have returned a user; userId scopes the list query and
        // both server replies.
        userId = userInfo.getUserId();
        listView = (RefreshListView) this.findViewById(R.id.listView);
        listView.setEmptyViewText("无消息通知");
        tvTitle.setText(getResources().getString(
                R.string.lbl_msg_list));
        // 为刷新事件添加监听器
        listView.setOnRefreshListener(new RefreshListener(this));
        listView
                .setOnItemClickListener(new ItemClickListener(this));
        // 为列表项的长按事件添加监听器
        listView
                .setOnItemLongClickListener(new ItemLongClickListener(this));
        // 如果有消息记录且第一条消息没有备注，
        // 按类型（车队邀请、运单任务）弹出对话框提示用户选择
        if (!StringUtil.isEmpty(recordId)
                && StringUtil.isEmpty(MapUtils.getString(
                remarkList.get(0), "remark"))) {
            // remarkList.get(0) above is reached only when recordId is non-empty, which requires a
            // non-empty remarkList, so it never runs on an empty or absent list. Type "8" adds the
            // inviter info and a reason box; type "10" adds the publisher and phone; any other
            // type opens no dialog.
            if ("8".equals(type)) // 如果是车队邀请
            {
                dialogType = type;
                dialogMessage = "是否接受车队邀请\n"
                        + MapUtils.getString(infoMap, "info");
                positiveText = getString(R.string.receive);
                negativeText = getString(R.string.reject);
                showReplyDialog(); // 显示对话框请求回复
            } else if ("10".equals(type)) // 如果是运单邀请
            {
                dialogType = type;
                dialogMessage = "是否接受运单任务\n发布人："
                        + MapUtils.getString(infoMap, "info")
                        + "\n联系电话："
                        + MapUtils.getString(infoMap, "tel");
                positiveText = getString(R.string.examine);
                negativeText = getString(R.string.ignore);
                showReplyDialog(); // 显示对话框请求回复
            }
        }
        // Runs whether or not a dialog was opened, so the list fills behind it.
        loadMessages();
    }

    /**
     * 显示消息
     *
     * @param curGroupValList 消息内容
     */
    private void showMessages(final List<Map<String, String>> curGroupValList) {
        // Hands the rows to MessageLoadTask through runOnUiThread, so they are applied on the UI
        // thread whatever thread calls this.
        runOnUiThread(new MessageLoadTask(this, curGroupValList));
    }

    /**
     * 加载消息列表的工具方法
     */
    final void loadMessages() {
        // 获取消息列表并显示
        showMessages(userService.queryMsg(userId));
        // When the list reports state 2, onQueryPage is called after the rows are posted.
        if (listView.getState() == 2) {
            listView.onQueryPage();
        }
    }

    /**
     * 回复车队邀请。
     *
     * @param agree  回复类型
     * @param reason 拒绝时输入的理由
     */
    void replyTeam(String agree, String reason) {
        // inviter comes from the notification's content JSON; agree is also passed to
        // ReplyTeamCallback along with the request.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("inviter", MapUtils.getString(infoMap, "inviter"));
        // 设置接受、拒绝邀请
        params.put("agree", agree);
        params.put("reason", reason);
        // 向服务器发送请求
        ApiClient.request(this, "driver.replyTeam", params,
                new ReplyTeamCallback(this, agree));
    }

    /**
     * 回复运单任务。
     *
     * @param agree  回复类型
     * @param reason 拒绝时输入的理由
     */
    void replyTransportOrder(String agree, String reason) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        // Same request shape as replyTeam, but keyed by the orderId from the content JSON and sent
        // to driver.replyTransportOrder.
        params.put("orderId", MapUtils.getString(infoMap, "orderId"));
        params.put("agree", agree);
        params.put("reason", reason);
        ApiClient.request(this,
                "driver.replyTransportOrder", params,
                new ReplyTransportOrderCallback(this, agree));
    }

    /**
     * 定义显示对话框的工具方法
     */
    final void showReplyDialog() {
        // The record is marked read with "Y" before the dialog shows, so it stays read even if the
        // dialog closes without a choice. agree is still null at this point unless
        // onActivityResult set it earlier.
        reasonInput = new EditText(this);
        reasonInput.setHint("如果拒绝请输入拒绝理由");
        // 将已经读取的消息标记为已读
        userService.updateMsg(recordId, "Y",
                agree);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.alert_title_prompt);
        // 设置该对话框的图标
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        // 车队邀请时为对话框显示理由输入框
        if ("8".equals(dialogType)) {
            // Only team invitations get the reason box; the order dialog shows text and buttons
            // only.
            alertDialog.setView(reasonInput);
        }
        // 设置对话框显示的消息内容
        alertDialog.setMessage(dialogMessage);
        // 为对话框上的确认按钮添加事件监听器
        alertDialog.setPositiveButton(positiveText,
                new PositiveClickListener(this));
        // 为对话框上的取消按钮添加事件监听器
        alertDialog.setNegativeButton(negativeText,
                new NegativeClickListener(this));
        // 显示该对话框
        alertDialog.show();
    }

    /**
     * 处理Activity返回值的回调方法。
     *
     * @param requestCode 请求代码
     * @param resultCode  响应代码
     * @param data        Intent对象，用以传输、传递数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled. The returned oid names the message, agree
        // is saved in the field, and the message is then marked read with that answer.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // 获得Intent中的附加数据
                    String oid = data.getExtras().getString("oid");// 取出数据
                    agree = data.getExtras().getString(
                            "agree");
                    // 将该信息标记为已读
                    userService
                            .updateMsg(oid, "Y", agree);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
