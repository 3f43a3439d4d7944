/*
 * Handles push broadcasts by action: custom messages are forwarded to MsgManageService, received
 * notifications are stored through DbMsgService for the current user, and opened notifications
 * launch MsgListActivity with the push extras. Registration ID and rich-push actions cause no
 * further work.
 */
package com.dalrera.dt.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dalrera.dt.activity.MsgListActivity;
import com.dalrera.dt.db.DbMsgService;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.Utils;

/**
 * 监控推送事件
 * @Filename: MsgReceiver.java
 *
 */
public class MsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			@SuppressWarnings("unused")
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			@SuppressWarnings("unused")
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String  msg = bundle.getString(JPushInterface.EXTRA_ALERT);
			DbMsgService service = new DbMsgService(context);
			UserInfo user = UserService.getUser(context);
			// Stored with type 1 and the current time formatted as yyyy-MM-dd HH:mm:ss.
			service.addMsg(user.getUserId(), msg,"1", DateUtil.getCurrDateStr("yyyy-MM-dd HH:mm:ss"));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, MsgListActivity.class);
			i.putExtras(bundle);
			// NEW_TASK is needed because a receiver's context is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
		}
	}
	private void processCustomMessage(Context context, Bundle bundle) {
		Intent msgIntent=new Intent(context, MsgManageService.class); 
		String msg=bundle.getString(JPushInterface.EXTRA_MESSAGE);
		// The service starts only when Utils.isNull does not report the text, which travels under
		// the msgManage extra.
		if(!Utils.isNull(msg)){
			msgIntent.putExtra("msgManage", msg);
			Log.d("info", "收到的消息："+msg);
			context.startService(msgIntent);
		}
	}
}
