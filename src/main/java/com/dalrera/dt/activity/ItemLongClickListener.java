/*
 * Asks before deleting a long-pressed message of MsgListActivity. The record id is read when the
 * dialog is built. Only the confirm button deletes and then reloads through loadMessages; cancel
 * just closes the dialog.
 */
package com.dalrera.dt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.dalrera.dt.R;
import com.dalrera.dt.utils.MapUtils;

/**
 * 长按一条消息：确认后从本地删除该消息并刷新列表。
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final MsgListActivity activity;

    ItemLongClickListener(MsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - activity.listView.getHeaderViewsCount();
        if (activity.remarkList == null || index < 0 || index >= activity.remarkList.size()) {
            // Returning false for a header or an out-of-range row leaves the long press
            // unconsumed.
            return false;
        }
        final String recordId = MapUtils.getString(activity.remarkList.get(index), "_id");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.alert_title_prompt);
        builder.setMessage("是否删除该消息");
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The "_id" string kept from the record is parsed to an int for delMsg.
                activity.userService.delMsg(Integer.parseInt(recordId));
                activity.loadMessages();
            }
        });
        builder.setNegativeButton(R.string.btn_cancle, null);
        builder.show();
        // Returning true consumes the long press, so the normal item click does not follow it.
        return true;
    }
}
