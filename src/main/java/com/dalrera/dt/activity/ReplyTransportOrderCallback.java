/*
 * Same handling as ReplyTeamCallback, except that the success toast names the transport order as
 * its subject.
 */
package com.dalrera.dt.activity;

/**
 * 回复运单任务的结果：与车队邀请的回复相同（记为已读、记下回复、刷新列表，失败时提示原因），提示对象为运单任务。
 */
class ReplyTransportOrderCallback extends ReplyTeamCallback {

    ReplyTransportOrderCallback(MsgListActivity activity, String agree) {
        super(activity, agree, "运单任务");
    }
}
