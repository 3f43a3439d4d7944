/*
 * Shows the user's collected goods in a pull-to-refresh list loaded from local storage through
 * GoodsService, for the user read from the hosting activity's intent. A tap opens
 * GoodsSourceDetailFragment for that row's gid. A long press confirms, then removes one collection
 * from both storage and the adapter. The title's right button opens a full-screen popup. From it
 * the user can clear every collection, or send the shown gids to the server and remove the ones it
 * reports back as overdue. The popup handlers reassign the fields ha and adapter from the list
 * view each time, so they act on whatever adapter is set on the list at that moment.
 */
package com.dalrera.dt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.adapter.DefaultListAdapter;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.MainFragmentActivity;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.GoodsService;
import com.dalrera.dt.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsCollectListFragment extends BaseFragment {

	private RefreshListView listView;
	private TitleView title;
	private GoodsService goodService;
	/**
	 * Header wrapper and inner adapter taken from listView by the popup handlers, kept as fields
	 * so the async overDue callback can reach the adapter.
	 */
	private HeaderViewListAdapter ha;
	private DefaultListAdapter adapter;
	private UserInfo user;
	private PopupWindow popupWindow;
	/**
	 * Loop state for overDue's request-building loop, held in fields rather than locals.
	 */
	private String gid;
	private View view;
	private int i;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.collect_goods_source, container, false); 
		// Every later storage call uses user.getUserId(), so the intent must carry a "user"
		// parcelable extra or those calls throw.
		user = (UserInfo) getActivity().getIntent().getParcelableExtra("user");
		goodService = new GoodsService(getActivity());
		// init must come after goodService is set, because it builds the adapter through
		// getAdapter, which queries goodService.
		init();
		return view;
	}

	private void init() {
		title = (TitleView) view.findViewById(R.id.title);
		listView = (RefreshListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HeaderViewListAdapter ha = (HeaderViewListAdapter) arg0.getAdapter();
				// The position includes the header counted by HeaderViewListAdapter, so
				// subtracting one gives the adapter row, e.g. tapping the first data row gives
				// position 1 and row 0.
				String gid = (String)((DefaultListAdapter)ha.getWrappedAdapter()).getItem(arg2-1).get("gid");
				GoodsSourceDetailFragment fragment = new GoodsSourceDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putString("gid", gid);
				// The detail screen needs the uid to look up and toggle this user's collected
				// state.
				bundle.putString("uid", user.getUserId());
				fragment.setArguments(bundle);
				((MainFragmentActivity)getActivity()).changeFragment(fragment, true);
			}
		});
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				HeaderViewListAdapter ha = (HeaderViewListAdapter) arg0.getAdapter();
				final DefaultListAdapter adapter = (DefaultListAdapter)ha.getWrappedAdapter();
				final String id = (String)adapter.getItem(arg2-1).get("gid");
				// index keeps the list position; the confirm handler subtracts one again to reach
				// the adapter row.
				final int index = arg2;
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()); 
				adb.setTitle(R.string.alert_title_prompt); 
				adb.setIcon(android.R.drawable.ic_dialog_info); 
				adb.setMessage("确定删除选定的货源？"); 
				adb.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) { 
						// The stored collection is removed first, then the adapter row, and the
						// notify redraws the list without re-querying storage.
						goodService.removeCollect(user.getUserId(), id);
						adapter.remove(index-1);
						adapter.notifyDataSetChanged();
					} 
				}); 
				adb.setNegativeButton(R.string.btn_cancle,new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {

					} 
				}); 
				adb.show();
				// Returning true consumes the long press, so the item-click handler does not also
				// open the detail screen.
				return true;
			}
		});
		// The adapter is filled synchronously from local storage; no server call is made for the
		// list.
		listView.setAdapter(getAdapter());
		listView.setEmptyViewText("无收藏数据");
		title.setOnLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack(); 
			}
		});
		title.setRightButtonText("更多");
		title.setOnRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
	}

	private DefaultListAdapter getAdapter() {
		List<Map<String, String>> list = goodService.queryCollectedGoods(user.getUserId());
		// Each row shows type, size, "from->to" route, release date and remark from the stored
		// map; a missing gFrom prints as "null" through String.valueOf.
		DefaultListAdapter adapter = new DefaultListAdapter(getActivity(),R.layout.goods_source_list_item,list,new DefaultListAdapter.IFillItem() {
			public void fill(View item, Map<String, String> data) {
				TextView tvPosition = (TextView) item.findViewById(R.id.position);
				TextView tvType = (TextView) item.findViewById(R.id.type);
				TextView tvSize = (TextView) item.findViewById(R.id.goods_size);
				TextView tvReleaseDate = (TextView) item.findViewById(R.id.release_date);
				TextView tvInfo = (TextView) item.findViewById(R.id.info);
				
				tvType.setText(data.get("gType"));
				tvSize.setText(data.get("gSize"));
				tvPosition.setText(new StringBuilder(String.valueOf(data.get("gFrom"))).append("->").append(data.get("gTo")).toString());
				tvReleaseDate.setText(data.get("releaseDate"));
				tvInfo.setText(data.get("remark"));
			}
		});
		return adapter;
	}
	
	private void showPopup() {
		View mView = getLayoutInflater(null).inflate(R.layout.collet_more_popup_menu, null, true);
		// Full-screen and focusable, so the menu covers the fragment and takes key events while
		// open.
		popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// PopupWindow needs a background drawable before outside touches and the back key will
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView tvCollectClearAll = (TextView) mView.findViewById(R.id.tv_collect_clear_all);
		TextView tvCollectOverdue = (TextView) mView.findViewById(R.id.tv_collect_delete_overdue);
		tvCollectClearAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// getAdapter queries storage anew, so this count reflects stored collections
				// rather than the rows currently shown.
				if(getAdapter().getCount() != 0)
				{
					new AlertDialog.Builder(getActivity())
					.setMessage("是否清空收藏夹")
					.setCancelable(false)
					.setPositiveButton(R.string.btn_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									if(listView != null){
										ha = (HeaderViewListAdapter) listView.getAdapter();
										adapter = ((DefaultListAdapter)ha.getWrappedAdapter());
										
										// Removing row i shifts later rows down while i still
										// advances, so one pass skips rows. With a,b,c: i=0
										// removes a, i=1 removes c, and the pass ends with b. The
										// outer while repeats passes until the count is zero.
										while(adapter.getCount() > 0){
											for(int i=0;i<adapter.getCount();i++){
												String gid = (String)adapter.getItem(i).get("gid");
												goodService.removeCollect(user.getUserId(), gid);
												adapter.remove(i);
											}
											adapter.notifyDataSetChanged();
										}
									}else{
										Toast.makeText(getActivity(), "无收藏数据", Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton(R.string.btn_cancle,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).setCancelable(true).show();
				}else{
				Toast toast = Toast.makeText(getActivity(), "没有可删除货源",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				}
			}
		});
		tvCollectOverdue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if(getAdapter().getCount() != 0)
				{
					overDue();
				}else{
					Toast toast = Toast.makeText(getActivity(), "没有可删除货源",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		// The popup is new on each call, so this check only guards the show and the listener
		// setup.
		if (!popupWindow.isShowing()) {
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(this.getView(), Gravity.CENTER, 0, 0);
			if (mView != null) {
				// A touch that reaches the popup's root view dismisses it. Returning false leaves
				// the event unconsumed.
				mView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.dismiss();
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * Asks for confirmation, then sends every shown gid to /driver/checkCargos. The gids the reply
	 * lists are removed from storage, and the list is rebuilt.
	 */
	private void overDue(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否删除过期信息").setCancelable(false)
		.setPositiveButton(R.string.btn_confirm,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if(listView != null){
					ha = (HeaderViewListAdapter) listView.getAdapter();
					adapter = ((DefaultListAdapter)ha.getWrappedAdapter());
					StringBuffer sbGid = new StringBuffer();
					StringBuffer sbUserId = new StringBuffer();
					if(adapter.getCount() > 0){
						for(i=0;i<adapter.getCount();i++){
							Map<String, String> m = adapter.getItem(i);
							gid = m.get("gid");

							// The last item gets no trailing comma, and the user id is repeated
							// once per gid. Gids g1,g2 with user u give gids "g1,g2" and userid
							// "u,u".
							if (i == adapter.getCount()-1){
								sbGid.append(gid);
								sbUserId.append(user.getUserId());
							}
							else {
								sbGid.append(gid+",");
								sbUserId.append(user.getUserId()+",");
							}

						}
						if((!sbGid.equals("")) && (!sbUserId.equals(""))){
							HashMap<String,String> map = new HashMap<String, String>();
							map.put("userid", sbUserId.toString());
							map.put("gids", sbGid.toString());
							// The request is asynchronous; the list changes only inside this
							// callback, after the reply arrives.
							DefaultHttpRequest.defaultReqest(
									getActivity(),
									"/driver/checkCargos", map,
									new ICallBack() {
										@Override
										public void execute(String result) {
											Map<String, String> resultMap = JsonUtil.jsonToMap(result);
											// On result "1" the reply's comma-separated "gids"
											// names the collections to remove. On any other result
											// its resultInfo is toasted.
											if ("1".equals(resultMap.get("result"))) {
												String[] strGids = resultMap.get("gids").split(",");
												if(strGids.length>0)
												{
													for(int i=0;i<strGids.length;i++)
													{
														goodService.removeCollect(user.getUserId(), strGids[i]);
													}
													adapter.notifyDataSetChanged();
													// init sets a fresh adapter queried from storage, so
													// the removed gids vanish from the list. The notify
													// before it only touches the old adapter.
													init();

												}
											}else {
												Toast.makeText(getActivity(), resultMap.get("resultInfo"), Toast.LENGTH_SHORT).show();
											}
										}

									});
						} 
					}
				}else{
					Toast.makeText(getActivity(), "无收藏数据", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton(R.string.btn_cancle,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		// This later setCancelable(true) replaces the earlier false, so back or an outside touch
		// can dismiss the dialog.
		builder.setCancelable(true).show();
	}
}
