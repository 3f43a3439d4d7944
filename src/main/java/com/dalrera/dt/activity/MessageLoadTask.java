/*
 * Builds the message list of MsgListActivity from local records and runs as a Runnable meant for
 * the UI thread. Each record becomes a MessageInfo. Then the records, the messages and a new
 * MsgListInfoAdapter are stored on the activity, and the adapter is set on listView.
 */
package com.dalrera.dt.activity;

import com.dalrera.comm.adapter.MsgListInfoAdapter;
import com.dalrera.dt.R;
import com.dalrera.dt.pojo.MessageInfo;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 在 UI 线程把本地消息记录（msg_info 表的行）显示到消息列表。
 */
class MessageLoadTask implements Runnable {

    private final MsgListActivity activity;
    private final List<Map<String, String>> records;

    MessageLoadTask(MsgListActivity activity, List<Map<String, String>> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public void run() {
        List<MessageInfo> messages = new ArrayList<MessageInfo>();
        for (Map<String, String> record : records) {
            String content = MapUtils.getString(record, "resultContent");
            MessageInfo message = new MessageInfo();
            message.setType(MapUtils.getString(record, "type"));
            message.setReceiveDate(MapUtils.getString(record, "receive_date"));
            message.setContent(content);
            // 求货、车队邀请、运单消息的内容是 JSON：车牌号在 truck 中，显示的文字在 info 中
            message.setExtra(content);
            // Only content that starts with "{" is parsed, so plain text messages get no plate
            // number.
            if (content.startsWith("{")) {
                message.setPlateNumber(MapUtils.getString(JsonUtil.jsonToMap(content), "truck"));
            }
            messages.add(message);
        }
        // remarkList is replaced together with the adapter, which keeps the row lookups in
        // ItemClickListener and ItemLongClickListener matched to the rows shown.
        activity.remarkList = records;
        activity.messageList = messages;
        activity.adapter = new MsgListInfoAdapter(activity, R.layout.msg_list_item_a, messages);
        activity.listView.setAdapter(activity.adapter);
    }
}
