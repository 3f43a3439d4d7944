/*
 * Turns push messages into stored messages, unread counts, broadcasts and system notifications.
 * Each start hands the JSON string from the com.dalrera.dt.msgManage extra to a new
 * MsgManageThread. That thread decompresses the content, ignores messages addressed to another
 * user, stores the rest through DbMsgService, bumps the per-user unread count and branches on the
 * numeric type. getMsg builds the notification shown for every type and decides whether a tap
 * opens an activity or sends a broadcast.
 */
package com.dalrera.dt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalrera.dt.R;
import com.dalrera.dt.activity.MessageListActivity;
import com.dalrera.dt.activity.ResultActivity;
import com.dalrera.dt.activity.WaybillDetailsActivity;
import com.dalrera.dt.db.DbMsgService;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.io.IOException;
import java.util.Map;

public class MsgManageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent lands in the catch below; parsing and storage run off the main thread.
            String msg = intent.getStringExtra("com.dalrera.dt.msgManage");
            new Thread(new MsgManageThread(msg)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Maps the numeric type field of a push to a branch; getName returns OTHER for any number
     * without a constant, e.g. 8, so such messages fall to the default branch.
     */
    enum MessageType  {
        TXT(1), AUTHENTICATION(4), WAYBILLTYPE(5), OTHER(0);
        private int value = 0;

        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static String getName(int value) {
            for (MessageType c : MessageType.values()) {
                if (c.getValue()==value) {
                    return  c.name();
                }
            }
            return OTHER.name();
        }
    }

    /**
     * iss opens an activity and sen sends a broadcast; sen wins when both are given, and with
     * neither the message center opens.
     */
    private void getMsg(String msg, Intent iss, Intent sen){

        NotificationCompat.Builder notify = new NotificationCompat.Builder(this);
        PendingIntent intent;

        if(sen != null){
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the
            // extras of the newest message are the ones delivered on tap.
            intent = PendingIntent.getBroadcast(getBaseContext(),0,sen, PendingIntent.FLAG_CANCEL_CURRENT);
        }else {
            // 文字消息没有指定页面时打开消息中心
            intent = PendingIntent.getActivity(getBaseContext(), 0, iss != null ? iss : new Intent(this, MessageListActivity.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        notify.setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setTicker("您有1条未读消息")
                .setContentTitle("司机版")
                .setContentText(msg)
                .setContentInfo("")
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL);

        NotificationManager myNotify = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each new notification replace the previous one instead of
        // stacking.
        myNotify.notify(100, notify.build());
    }

    private class MsgManageThread implements Runnable {

        private String msg;

        public MsgManageThread(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            try {
                Map<String, String> message = JsonUtil.jsonToMap(msg);
                // A missing or non-numeric type throws here, and the outer catch drops the whole
                // message.
                int type =Integer.valueOf(message.get("type"));
                String content=message.get("content");
                String userId = message.get("userid");
                try {
                    // If decompression fails, the assignment is skipped and content keeps the
                    // received text.
                    content = Utils.uncompress(content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("mssss",type+"===="+content);

                // Only messages for the logged-in user are stored and shown; the others are just
                // logged.
                if(userId.equals(UserService.getUser(getApplicationContext()).getUserId())){
                    // 添加到消息表
                    DbMsgService service = new DbMsgService(getBaseContext());
                    service.addMsg(userId, content, message.get("type"), DateUtil.getCurrDateStr());
                    SharedPreferences sp = getSharedPreferences("com.weimincarrier.did_read", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // The lock makes read, increment and commit one step, so two messages handled
                    // on separate threads do not both write the same count.
                    synchronized (MsgManageService.class) {
                        int messNum = sp.getInt(userId,0);
                        messNum = messNum +1;
                        editor.putInt(userId,messNum);
                        editor.commit();
                    }
                    Map<String,String> push = null;
                    if(1!=type){
                         // Every type except plain text carries a JSON payload in content, parsed
                         // into push for the branches below.
                         push = JsonUtil.jsonToMap(content);
                    }
                    if(8==type){
                        // Type 8 wraps its text: the inner content field replaces the payload and,
                        // since 8 has no constant, is shown by the default branch.
                        content=JsonUtil.jsonToMap(content).get("content");
                    }
                    MessageType messageType = MessageType.valueOf(MessageType.getName(type));
                    // 判读是不是私发
                    if(UserService.getUser(getApplicationContext()).getUserId().equals(userId)){

                        switch (messageType){
                            // 文字消息
                            case TXT:
                                getMsg(content,null,null);
                                break;
                            // 确认审核结果
                            case AUTHENTICATION:
                                // 判断是否审核通过
                                String isPass = MapUtils.getString(push,"ispass");
                                String info = MapUtils.getString(push,"reamrk");
                                // The fixed rejection prefix is removed so only the reason remains
                                // in the broadcast and the notification.
                                info = info.replaceAll("您所提交的司机认证没有通过审核，原因是","");
                                Intent authen = new Intent("com.weimingfj.dt.ispass");
                                authen.putExtra("ispass", isPass);
                                authen.putExtra("info", info);
                                // setPackage limits delivery to receivers inside this app.
                                authen.setPackage(getApplicationContext().getPackageName());
                                getApplicationContext().sendBroadcast(authen);

                                UserInfo userInfo = UserService.getUser(getApplicationContext());
                                // The new review state is written back so later reads of the
                                // stored user see it.
                                userInfo.setCarrierStatus(isPass);
                                UserService.saveUserInfo(getApplicationContext(), userInfo);
                                Intent iss = new Intent(MsgManageService.this, ResultActivity.class);
                                iss.putExtra("ispass", isPass);
                                iss.putExtra("info", info);
                                getMsg(info,iss,null);
                                break;

                            // 推送运单
                            case WAYBILLTYPE:

                                String tripId = MapUtils.getString(push,"tripId");
                                String companyId = MapUtils.getString(push,"companyId");
                                String isB2c = MapUtils.getString(push,"tripType");
                                String openType = MapUtils.getString(push,"openType");
                                Intent waybillTypeIntent = new Intent("com.weimig.dt.finishOrderBroad");
                                waybillTypeIntent.putExtra("tripId",tripId);
                                waybillTypeIntent.setPackage(getApplicationContext().getPackageName());
                                MsgManageService.this.getApplicationContext().sendBroadcast(waybillTypeIntent);

                                Intent waybill = new Intent();

                                // openType 3 routes the tap through NotificationClickReceiver,
                                // which opens the main screen; other values open the waybill
                                // details with trip, company and trip type extras.
                                if(openType.equals("3")){
                                    getMsg(MapUtils.getString(push,"content"),null,new Intent(MsgManageService.this,NotificationClickReceiver.class));
                                }else{
                                    waybill.setClass(MsgManageService.this,WaybillDetailsActivity.class);
                                    waybill.putExtra("trip_id", tripId);
                                    waybill.putExtra("company_id", companyId);
                                    waybill.putExtra("isb2c", isB2c);
                                    getMsg(MapUtils.getString(push,"content"),waybill,null);
                                }

                                break;

                            default:
                                getMsg(content,null,null);
                                break;

                        }
                    }
                    //通知我的页面修改消息提示
                    Intent updateMy = new Intent("com.weimingfj.dt.myfragment");
                    getApplicationContext().sendBroadcast(updateMy);
                }else{
                    Log.d("info","友盟推送******"+"userid不同！推送userid="+userId+"本账号userid="+UserService.getUser(getApplicationContext()).getUserId());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
