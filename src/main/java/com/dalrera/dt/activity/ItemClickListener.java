/*
 * Handles a tap on a message row of MsgListActivity. The row position is turned into a remarkList
 * record. An unreplied record of type 8 or 10 fills the activity's dialog fields and shows the
 * reply dialog. Any other record is marked read and opened in MsgListInfoActivity.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalrera.dt.R;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import java.util.Map;

/**
 * 点击一条消息：未回复的车队邀请（8）、运单任务（10）弹出回复对话框；其他消息标记已读并打开消息详情。
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

    private final MsgListActivity activity;

    ItemClickListener(MsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表带有下拉刷新的表头，行号要减去表头数
        int index = position - activity.listView.getHeaderViewsCount();
        // Taps on a header, or taps made before the list is loaded, fall outside remarkList and
        // are ignored. For example, with one header, position 0 gives index -1.
        if (activity.remarkList == null || index < 0 || index >= activity.remarkList.size()) {
            return;
        }
        Map<String, String> record = activity.remarkList.get(index);
        String type = MapUtils.getString(record, "type");
        String content = MapUtils.getString(record, "resultContent");
        // Only content that starts with "{" is parsed as JSON. For plain text, null is passed
        // instead of the text.
        Map<String, String> contentMap = JsonUtil.jsonToMap(content.startsWith("{") ? content : null);
        // remark 记录回复结果（Y/N），未回复时为空
        boolean replied = !MapUtils.getString(record, "remark").isEmpty();

        if (!replied && ("8".equals(type) || "10".equals(type))) {
            // The reply dialog and its buttons read these fields later, for example
            // NegativeClickListener's check of dialogType, so they must be set before
            // showReplyDialog.
            activity.recordId = MapUtils.getString(record, "_id");
            activity.infoMap = contentMap;
            activity.dialogType = type;
            if ("8".equals(type)) {
                activity.dialogMessage = "是否接受车队邀请\n" + MapUtils.getString(contentMap, "info");
                activity.positiveText = activity.getString(R.string.receive);
                activity.negativeText = activity.getString(R.string.reject);
            } else {
                activity.dialogMessage = "是否接受运单任务\n发布人：" + MapUtils.getString(contentMap, "info")
                        + "\n联系电话：" + MapUtils.getString(contentMap, "tel");
                activity.positiveText = activity.getString(R.string.examine);
                activity.negativeText = activity.getString(R.string.ignore);
            }
            activity.showReplyDialog();
            return;
        }

        // The record's own remark is passed back as it stands, together with "Y".
        activity.userService.updateMsg(MapUtils.getString(record, "_id"), "Y", record.get("remark"));
        Intent intent = new Intent(activity, MsgListInfoActivity.class);
        // A JSON message shows its "info" text. When there is no "info" key, as with plain text,
        // the raw content is shown.
        intent.putExtra("msg", contentMap.containsKey("info") ? MapUtils.getString(contentMap, "info") : content);
        intent.putExtra("receiveDate", MapUtils.getString(record, "receive_date"));
        activity.startActivity(intent);
    }
}
