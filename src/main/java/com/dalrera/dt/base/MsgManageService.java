/*
 * Background service that takes a pushed message as JSON from the "msgManage" extra, stores it and
 * routes it by its type field. Each start command spawns a thread running MessageTask, which
 * decodes the content and saves it through DbMsgService with the current user id and time. For
 * each handled type it then sends the matching in-app broadcasts and posts a notification that
 * opens MsgListActivity. Types 8 and 10 go out as local "fleetorder" broadcasts, which
 * BaseFragmentActivity turns into reply dialogs while it is resumed.
 */
package com.dalrera.dt.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.MsgListActivity;
import com.dalrera.dt.db.DbMsgService;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.JsonUtil;

import java.util.Map;

public class MsgManageService extends Service {



	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
    public IBinder onBind(Intent intent) {
	    return null; 
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			try {
				String content =intent.getStringExtra("msgManage");
				// Parsing and database work run off the main thread; each command gets its own
				// thread.
				new Thread(new MessageTask(content)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	private void showNotification(String title,String date,String content,String type) {
		Intent intent = new Intent(getBaseContext(), MsgListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("date", date);
		intent.putExtra("content", content);
		// Request code and notification id are both 0, so FLAG_CANCEL_CURRENT drops the previous
		// pending intent and the new notification replaces the old one; tapping it opens only the
		// latest message's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0 , intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification myNotify = new NotificationCompat.Builder(getBaseContext())
	    .setSmallIcon(R.drawable.logo_msg)
	    .setAutoCancel(true)
	    .setTicker("您有1条未读消息")
	    .setContentTitle("来自司机版的消息")
	    .setContentText(title)
	    .setContentInfo("1")
	    .setContentIntent(pendingIntent)
	    .setWhen(System.currentTimeMillis())
	    .setDefaults(Notification.DEFAULT_ALL)
	    .build();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(0, myNotify);
		
	}
	
	private class MessageTask implements Runnable{
		private String content;
		
		public MessageTask(String content){
			this.content = content;
		}
		
		@Override
		public void run() {
			try{
				Map<String,String> map = JsonUtil.jsonToMap(content);
				String type =map.get("type");
				// The decoded string is what gets stored, broadcast and shown for every type.
				String con =StringUtil.decode(map.get("content"));
				DbMsgService service = new DbMsgService(getApplicationContext());
				UserInfo userInfo = UserService.getUser(getApplicationContext());
				// This one timestamp is stored with the message and sent as the date extra, which
				// FleetBroadcastReceiver later passes to DbMsgService.update.
				String date = DateUtil.getCurrDateStr("yyyy-MM-dd HH:mm:ss");
				service.addMsg(userInfo.getUserId(), con, type, date);
				if(type.equals("1")){
					showNotification(con,date,con,type);
				}else if(type.equals("2")){
					Intent intent = new Intent("msgManage");
					intent.putExtra("goodsMsg",con);
					// setPackage limits delivery of these global broadcasts to receivers in this
					// app.
					intent.setPackage(getApplicationContext().getPackageName());
					getApplicationContext().sendBroadcast(intent);
					
					Intent intent1 = new Intent("msgReferch");
					intent1.putExtra("content", con);
					intent1.setPackage(getApplicationContext().getPackageName());
					getApplicationContext().sendBroadcast(intent1);
					
					
					Map<String,String> goodsdata = JsonUtil.jsonToMap(con);
					
					// Example: truck "A123" with color "blue" yields a text saying the cargo
					// request published for A123(blue) was replaced, with a prompt to tap for
					// details.
					String content = "您的车牌号为["+goodsdata.get("truck")+"("+goodsdata.get("truckColor")+")]发布的求货信息已被替换，点击查看详细信息。";
							
					showNotification(content,date,con,type);
				}else if("4".equals(type)){
					Map<String,String> truck = JsonUtil.jsonToMap(con);
					String truckid=truck.get("truckId");
					Intent intent = new Intent("msgManage");
					intent.putExtra("truckId",truckid);
					intent.setPackage(getApplicationContext().getPackageName());
					getApplicationContext().sendBroadcast(intent);
					
					String content = "您有车辆已经解绑";
					showNotification(content,date,con,type);
				}else if("5".equals(type)){
					Map<String,String> readData = JsonUtil.jsonToMap(con);
					String isPass = readData.get("ispass");
					String remark = readData.get("remark");
					
					// Only "Y" counts as passed; any other or missing ispass yields the failure
					// text with the remark appended.
					String content = "Y".equals(isPass)?"您的认证信息已通过审核。":"您的认证信息未通过审核。原因："+remark;
					// The status is written to the stored user record first, then open screens are
					// told through the change_status broadcast.
					userInfo.setCarrierStatus(isPass);
					//更新数据库中的信息
					UserService.saveUserInfo(getApplicationContext(), userInfo);
					
					/**
					 * 发送广播  ，更改页面中显示的 认证状态
					 */
					Intent rltIntent=new Intent("com.dalrera.dt.fragment.MyAccountNumberFragment.change_status");
					rltIntent.putExtra("ispass",isPass);
					rltIntent.putExtra("remark",remark);
					rltIntent.setPackage(getApplicationContext().getPackageName());
					getApplicationContext().sendBroadcast(rltIntent);
					showNotification(content, date, con, type);
				}else if("8".equals(type)){
                    Intent intent = new Intent("fleetorder");
                    intent.putExtra("date",date);
                    intent.putExtra("content",con);
                    intent.putExtra("ty", type);
                    // Local broadcasts reach only receivers registered with LocalBroadcastManager
                    // in this process, so with no resumed BaseFragmentActivity only the
                    // notification remains.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    showNotification("你有邀请信息",date,con,type);
                }else if("10".equals(type)){
                    Intent intent = new Intent("fleetorder");
                    intent.putExtra("date",date);
                    intent.putExtra("content",con);
                    intent.putExtra("ty", type);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    showNotification("你有运单信息",date,con,type);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
