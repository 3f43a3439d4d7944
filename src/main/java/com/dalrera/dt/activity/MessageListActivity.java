/*
 * Lists the current user's messages from the local msg_info table, newest first, and rebuilds the
 * list on creation, on pull-to-refresh, on tapping the empty-state image and on a refresh
 * broadcast. A long press deletes one row after confirmation. A tap opens the detail screen with
 * content chosen by message type. Leaving through the return icon or the back key resets the
 * stored unread count to zero.
 */
package com.dalrera.dt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.adapter.MessageListAdapter;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.db.DBManager;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.view.BasePopupView;
import com.dalrera.dt.view.RefreshAnimation;
import com.dalrera.dt.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends BaseActivity {
	private RefreshListView		listView;
	private View				v_empty;
	private LinearLayout		ll_empty;
	private BroadcastReceiver	updateReceiver;
	/**
	 * Replaced on every refresh and handed to a new adapter; the empty-state checks read its size.
	 */
	private List<Map<String, String>> listMap;
	private MessageListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);

		// 注册刷新本页广播
		updateReceiver = new UdateReceiver();
		// Registered before init and unregistered in onDestroy.
		IntentFilter updateTokenIntentFilter = new IntentFilter("com.weimingfj.dt.myfragment");
		registerReceiver(updateReceiver, updateTokenIntentFilter);
		init();
	}

	private void init() {
		tvTitle.setText("消息中心");
		ivReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭消息红点
				closeMessageNum();
				MessageListActivity.this.finish();
			}
		});
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		// The empty view is inflated once into ll_empty and then only shown or hidden; tapping its
		// image reloads the list.
		v_empty = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.empty_list_view, null);
		((TextView) v_empty.findViewById(R.id.tv_empty_text)).setText("暂时没有您的消息哦~");
		ll_empty.addView(v_empty);
		ImageView empty_img = (ImageView) v_empty.findViewById(R.id.empty_img);
		empty_img.setBackgroundResource(R.mipmap.empty_icon_message);
		empty_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshMessageList();
			}
		});

		listView = (RefreshListView) findViewById(R.id.message_listview);
		// 下拉刷新：列表即刷新框的 PtrHandler
		((RefreshAnimation) findViewById(R.id.rotate_header_list_view_frame)).setPtrHandler(listView);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshMessageList();
				// The reload is synchronous, so the pull-to-refresh header can be closed straight
				// away.
				listView.refreshComplete();
			}
		});

		listMap = new ArrayList<Map<String, String>>();
		refreshMessageList();
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				BasePopupView basePopupView = new BasePopupView(MessageListActivity.this, "删除此条消息？", "确定", "取消");
				basePopupView.showPopupWindow(new BasePopupView.ISureListener() {

					@Override
					public void sureListener() {
						// Re-queries only the ids with the same filter and order as
						// refreshMessageList, so position picks the row id. The two line up only
						// while the table is unchanged since the last refresh.
						List<Map<String, String>> list_date = DBManager.getInstance(MessageListActivity.this).query(
								"select _id from msg_info where userid=? ORDER BY receive_date DESC",
								new String[] { UserService.getUser(MessageListActivity.this).getUserId() });
						DBManager.getInstance(MessageListActivity.this).delete(
								"delete from msg_info where _id=?", new Object[] { MapUtils.getString(list_date.get(position), "_id") });
						// The row is dropped from the adapter rather than reloading the list, then
						// the empty state is rechecked.
						adapter.remove(position);
						ll_empty.setVisibility(listMap.size() == 0 ? View.VISIBLE : View.GONE);
					}
				}, "second");
				// Returning true consumes the long press so that the item click listener does not
				// also fire.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				messageInfo(adapter.getItem(position));
			}
		});

	}

	/**
	 * Type "1" content is passed raw without parsing. Type "4" passes the value under "reamrk"
	 * from the parsed content, type "5" the "content" value, and type "8" parses the content again
	 * and passes its "content". Every other type passes the raw resultContent. All branches
	 * forward the receive date.
	 */
	private void messageInfo(Map<String, String> map) {
		String type = MapUtils.getString(map, "type");
		Map<String, String> rstMap = null;
		if (!type.equals("1")) {
			rstMap = JsonUtil.jsonToMap(MapUtils.getString(map, "resultContent"));
		}
		if (type.equals("4")) {
			String remark;
			MapUtils.getString(rstMap, "ispass");
			remark = MapUtils.getString(rstMap, "reamrk");
			Intent intent_toMsgDetail = new Intent(MessageListActivity.this, MessageListDetailActivity.class);
			intent_toMsgDetail.putExtra("resultContent", remark);
			intent_toMsgDetail.putExtra("receive_date", MapUtils.getString(map, "receive_date"));
			startActivity(intent_toMsgDetail);
		} else if (type.equals("5")) {
			Intent intent = new Intent(MessageListActivity.this, MessageListDetailActivity.class);
			intent.putExtra("resultContent", MapUtils.getString(rstMap, "content"));
			intent.putExtra("receive_date", MapUtils.getString(map, "receive_date"));
			startActivity(intent);
		} else if (type.equals("8")) {
			Intent intent = new Intent(MessageListActivity.this, MessageListDetailActivity.class);
			String content = (String) JsonUtil.jsonToMap(MapUtils.getString(map, "resultContent")).get("content");
			intent.putExtra("resultContent", content);
			intent.putExtra("receive_date", MapUtils.getString(map, "receive_date"));
			startActivity(intent);
		} else {
			Intent intent = new Intent(MessageListActivity.this, MessageListDetailActivity.class);
			intent.putExtra("resultContent", MapUtils.getString(map, "resultContent"));
			intent.putExtra("receive_date", MapUtils.getString(map, "receive_date"));
			startActivity(intent);
		}
	}

	/**
	 * Clears the old adapter, queries the table again and installs a new adapter on every call;
	 * ll_empty is shown only when the query returns no rows.
	 */
	private void refreshMessageList() {
		if (adapter != null) {
			adapter.clear();
		}
		listMap = DBManager.getInstance(MessageListActivity.this).query(
				"select * from msg_info where userid=? ORDER BY receive_date DESC",
				new String[] { UserService.getUser(MessageListActivity.this).getUserId() });
		adapter = new MessageListAdapter(MessageListActivity.this, listMap);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		ll_empty.setVisibility(listMap.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private class UdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.weimingfj.dt.myfragment".equals(action)) {
				refreshMessageList();
			}
		}
	}

	/**
	 * Stores an unread count of 0 under the user id key in a private preferences file; commit
	 * writes it synchronously before the activity finishes.
	 */
	private void closeMessageNum() {
		SharedPreferences sp = getSharedPreferences("com.weimincarrier.did_read", Context.MODE_PRIVATE);
		SharedPreferences.Editor spedit = sp.edit();
		spedit.putInt(UserService.getUser(MessageListActivity.this).getUserId(), 0);
		spedit.commit();
	}

	/**
	 * 点击返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the unread count and finishes, like the return icon; other keys keep the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 关闭消息红点
			closeMessageNum();
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}
}
