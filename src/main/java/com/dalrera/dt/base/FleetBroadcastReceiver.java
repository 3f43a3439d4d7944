/*
 * Turns a local "fleetorder" broadcast into a dialog asking the driver to answer it. Type 8 is a
 * fleet invitation with a text field for a refusal reason, and type 10 is a waybill task showing
 * the publisher and phone number. onReceive parses the JSON content into fields that the reply
 * methods read, so replyTeam and replyTransportOrder work only after onReceive has run for the
 * same message. Both reply methods send the answer to the server through ApiClient.
 */
package com.dalrera.dt.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.R;
import com.dalrera.dt.db.DbMsgService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class FleetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Added to the dialog only for type 8, where it collects the refusal reason.
     */
    EditText reasonInput;
    Context context;
    Map<String,String> contentMap;
    String type;
    DbMsgService userService;
    String date;
    private String userId;
    private String message;
    private String positiveLabel,negativeLabel;

    @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;
            // Read on every broadcast so each reply carries the current user's id.
            this.userId = UserService.getUser(context).getUserId();
            if(intent.getAction().equals("fleetorder")){
                date  = intent.getStringExtra("date");
                 contentMap = JsonUtil.jsonToMap(intent.getStringExtra("content"));
                 type = intent.getStringExtra("ty");

                // MsgManageService sends this action only with ty 8 or 10.
                if("8".equals(type)){
                    message = "是否接受车队邀请\n"+ MapUtils.getString(contentMap,"info");
                    positiveLabel = context.getString(R.string.receive);
                    negativeLabel = context.getString(R.string.reject);
                }else if("10".equals(type)){
                    message = "是否接受运单任务\n" +
                            "发布人：" +
                            MapUtils.getString(contentMap,"info")+
                            "\n" +
                            "联系电话：" +
                            MapUtils.getString(contentMap,"tel")
                    ;
                    positiveLabel = context.getString(R.string.examine);
                    negativeLabel = context.getString(R.string.ignore);
                }

                userService = new DbMsgService(context);
                reasonInput = new EditText(context);
                reasonInput.setHint("如果拒绝请输入拒绝理由");

                // The date extra equals the timestamp MsgManageService stored with addMsg, so that
                // same value, with "Y", is passed to DbMsgService.update.
                userService.update("Y",null,date);
                //显示对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.alert_title_prompt);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                if("8".equals(type)){
                    builder.setView(reasonInput);
                }
                builder.setMessage(message);

                // Both listeners receive this instance, whose fields hold the parsed message, the
                // user id and the reason input.
                builder.setPositiveButton(positiveLabel,new PositiveClickListener(this));
                builder.setNegativeButton(negativeLabel,new NegativeClickListener(this));
                builder.show();
            }
        }



    /**
     * 向服务器端返回消息
     */
    final void replyTeam( final String agree,String reason){
            // Answers a fleet invitation on driver.replyTeam, identifying it by the inviter taken
            // from the parsed content; ReplyTeamCallback is also given agree.
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("userid",userId);
            params.put("inviter", MapUtils.getString(contentMap,"inviter"));
            params.put("agree",agree);
            params.put("reason",reason);
            ApiClient.request(context, "driver.replyTeam", params,new ReplyTeamCallback(this,agree));
    }

    final void replyTransportOrder(final String agree,String reason) {
        // Same shape as replyTeam but for a waybill, keyed by orderId and sent to
        // driver.replyTransportOrder.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("userid",userId);
        params.put("orderId", MapUtils.getString(contentMap,"orderId"));
        params.put("agree",agree);
        params.put("reason",reason);
        ApiClient.request(context, "driver.replyTransportOrder", params,new ReplyOrderCallback(this,agree));
    }

}
