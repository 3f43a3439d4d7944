/*
 * Lists received messages, choosing each row's title and body from the message's type field. For
 * types 4, 5 and 8 the body is read from resultContent parsed as JSON; any other type shows
 * resultContent as it is. Every row shows receive_date as its time.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import java.util.List;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter {

  private Context mContext = null;
  /** List表body数据 */
  private List<Map<String, String>> list;
  private Map<String,String> map;

  public MessageListAdapter(Context ctx, List<Map<String, String>> list) {
    mContext = ctx;
    this.list = list;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Map<String, String> getItem(int i) {
    return list.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public boolean isEnabled(int i) {
    return true;
  }

  @Override
  public View getView(final int i, View view, ViewGroup viewGroup) {
    map = getItem(i);
    ViewHolder holder;
    // A recycled view keeps its holder in the tag, but the three child views are still looked up
    // again on every call.
    if (view == null) {
      view = LayoutInflater.from(mContext).inflate(R.layout.message_item, viewGroup, false);
      holder = new ViewHolder();
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    holder.messageInfo = (TextView) view.findViewById(R.id.message_info);
    holder.messageTime = (TextView) view.findViewById(R.id.message_time);
    holder.messageTitle = (TextView) view.findViewById(R.id.message_title);
    String type = MapUtils.getString(list.get(i),"type");
    if (type.equals("4")){
      holder.messageTitle.setText("认证消息");
      String resultContent = MapUtils.getString(list.get(i),"resultContent");
      // Type 4 parses resultContent as JSON and takes the body from the key "reamrk".
      Map<String,String> map2 = JsonUtil.jsonToMap(resultContent);
      String info = MapUtils.getString(map2,"reamrk");
      String date = MapUtils.getString(list.get(i),"receive_date");
      holder.messageInfo.setText(info);
      holder.messageTime.setText(date);
    }else if (type.equals("5")){
      holder.messageTitle.setText("车次消息");
      // Type 5 takes the body from the parsed JSON's "content" key.
      Map<String,String> map1 = JsonUtil.jsonToMap(MapUtils.getString(list.get(i),"resultContent"));
      String  date = MapUtils.getString(list.get(i),"receive_date");
      String info = MapUtils.getString(map1,"content");
      holder.messageInfo.setText(info);
      holder.messageTime.setText(date);
    }else if (type.equals("8")){
      holder.messageTitle.setText("来自客服端的消息");
      Map<String,String> map2 = JsonUtil.jsonToMap(MapUtils.getString(list.get(i),"resultContent"));
      // Type 8 reads "content" with a plain map get instead of MapUtils.getString, and casts the
      // value to CharSequence for setText.
      holder.messageInfo.setText((CharSequence)map2.get("content"));
      holder.messageTime.setText(MapUtils.getString(list.get(i),"receive_date"));
    }else{
      // Any other type is not parsed: the raw resultContent string is shown under the same
      // customer-service title used for type 8.
      holder.messageTitle.setText("来自客服端的消息");
      holder.messageInfo.setText(MapUtils.getString(list.get(i),"resultContent"));
      holder.messageTime.setText(MapUtils.getString(list.get(i),"receive_date"));
    }
    return view;
  }

  /** 
   * List表消息一条数据内容
   *
   */
  private class ViewHolder {
    /** List表消息内容view */
    TextView messageInfo;
    /** List表消息时间view */
    TextView messageTime;
    /** List表消息标题 */
    TextView messageTitle;
  }

  /** 清空所有数据 */
  public void clear() {
    // Empties the list given to the constructor, which the caller also holds, and refreshes the
    // rows.
    list.clear();
    notifyDataSetChanged();
  }

  /** 通知更新界面删除选中项 */
  public void remove(int position){
    // position indexes the backing list directly; the rows are redrawn afterwards.
    list.remove(position);
    notifyDataSetChanged();
  }

}
