/*
 * Renders message rows from MessageInfo items, choosing the title and body text by the message's
 * type code. Types "1", "4" and "5" show the stored content, "2" builds a sentence around the
 * plate number, and "3" appends the extra field as a quantity. Types "8" and "10" parse extra as a
 * JSON map and show its "info" entry, and any other type leaves the inflated row unfilled. The
 * adapter passes the same list to ArrayAdapter and keeps its own reference, so getCount, clear and
 * removeItem act on the list that getItem reads.
 */
package com.dalrera.comm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.pojo.MessageInfo;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import java.util.List;
import java.util.Map;

public class MsgListInfoAdapter extends ArrayAdapter<MessageInfo>{
	
	/**
	 * Holds the message of the most recent getView call and is overwritten on every call, so it is
	 * only meaningful inside that call.
	 */
	private MessageInfo currentMsg;
	private Context context; 
	private List<MessageInfo> messages;
	
	
	@Override
	public int getCount() {
		// Counts the shared list, so this count stays in step with getItem and with any removeItem
		// or clear calls.
		return messages.size();
	}

	public MsgListInfoAdapter(Context context, int textViewResourceId,
			List<MessageInfo> objects) {
		super(context, textViewResourceId,objects);
		this.context = context;
		messages =objects;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// A fresh row is inflated on every call and convertView is ignored, so nothing is carried
		// over from a previously shown message.
		View dealOrderView = LayoutInflater.from(context).inflate(
				R.layout.msg_list_item_a, null);
		
	    currentMsg = getItem(position);
		
	    TextView msgTitle = (TextView) dealOrderView
				.findViewById(R.id.tv_msg_item_sender);
		
		TextView msgReceiveDate = (TextView) dealOrderView
				.findViewById(R.id.tv_msg_item_receive_date);
		
		TextView msgContent = (TextView) dealOrderView
				.findViewById(R.id.tv_msg_item_con);
		
		// Type codes are compared as strings with the literal first, so a null type matches no
		// branch instead of throwing.
		if("1".equals(currentMsg.getType())){
			
			msgTitle.setText("系统消息");
			
			msgReceiveDate.setText(currentMsg.getReceiveDate());
			
			msgContent.setText(currentMsg.getContent());
			
			
		}else if("2".equals(currentMsg.getType())){
			
			msgTitle.setText("系统消息");
			
			msgReceiveDate.setText(currentMsg.getReceiveDate());
			
			msgContent.setText("车牌号为[" + currentMsg.getPlateNumber() + "]已更新了求货信息");
			
			
		}else if("3".equals(currentMsg.getType())){
			
			msgTitle.setText("提示：货源推荐");
			
			msgReceiveDate.setText(currentMsg.getReceiveDate());
			
			msgContent.setText(currentMsg.getContent()+"\n数量： "+currentMsg.getExtra());
			
			
		}
		else if("4".equals(currentMsg.getType())){
			
			msgTitle.setText("解绑消息");
			
			msgReceiveDate.setText(currentMsg.getReceiveDate());
			
			msgContent.setText(currentMsg.getContent());
						
		}else if("5".equals(currentMsg.getType())){
			
			msgTitle.setText("系统消息");
			
			msgReceiveDate.setText(currentMsg.getReceiveDate());
			
			msgContent.setText(currentMsg.getContent());
						
		}else if("8".equals(currentMsg.getType())){
			
			msgTitle.setText("车队邀请");
			
			msgReceiveDate.setText(currentMsg.getReceiveDate());
			
			try {
				// If extra is missing or is not a JSON object, the exception is printed and the
				// content view keeps its text from the layout.
				msgContent.setText(MapUtils.getString(JsonUtil.jsonToMap(currentMsg.getExtra()), "info"));				
			} catch (Exception e) {
				e.printStackTrace();
			}
						
		}else if("10".equals(currentMsg.getType())){
			
			msgTitle.setText("运单消息");
			
			msgReceiveDate.setText(currentMsg.getReceiveDate());
			
			try {
				msgContent.setText(MapUtils.getString(JsonUtil.jsonToMap(currentMsg.getExtra()), "info"));				
			} catch (Exception e) {
				e.printStackTrace();
			}
						
		}
		
		return dealOrderView;
	}
	
	@Override
	public void clear() {
		// This replaces ArrayAdapter's clear and does not call notifyDataSetChanged, so the caller
		// has to refresh the list view afterwards, as with removeItem.
		messages.clear();
	}
	
	public void removeItem(int position) {
		messages.remove(position);
	}

	public interface OnItemActionListener {
		void onAction(View resultView, Map<String, String> data);
	}
}
