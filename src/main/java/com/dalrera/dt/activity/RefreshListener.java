/*
 * Pull-to-refresh on the message list reloads the local messages through
 * MsgListActivity.loadMessages; no request is sent from here.
 */
package com.dalrera.dt.activity;

import com.dalrera.comm.view.RefreshListView;

/**
 * 消息列表下拉刷新：重新读取本地消息。
 */
class RefreshListener implements RefreshListView.OnRefreshListener {

    private final MsgListActivity activity;

    RefreshListener(MsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadMessages();
    }
}
