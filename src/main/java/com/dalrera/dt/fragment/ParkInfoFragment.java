/*
 * Shows one park's details, fetched from `/driver/getParkInfo` with the user id, last stored
 * location and a `pid` taken from the fragment arguments. `refresh` sends the request, and
 * `CallBack` parses the JSON into `info`, after which `setParkContext` fills every view from it.
 * The refresh button, the phone dialog and the map link all read this shared `info`, which stays
 * null until the first reply arrives. Touching the right-hand icon of the park name opens
 * `MapActivity` at the park's coordinates.
 */
package com.dalrera.dt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.MapActivity;
import com.dalrera.dt.base.BaseApplication;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.base.BaseImageCache;
import com.dalrera.dt.pojo.ParkInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ParkInfoFragment extends BaseFragment {
	private View view;
	private TitleView title;
	private ImageView image;
	private TextView tvParkName;
	private TextView tvParkAddr;
	private TextView tvParkDistance;
	private TextView tvParkPhone;
	private TextView tvParkEmptySpaces;
	private TextView tvParkRoomNum;
	private TextView tvParkNotification;
	private TextView tvParkDesc;

	private TableRow trServiceRoom;
	private TableRow trServiceRestaurant;
	private TableRow trServiceRepair;
	private TableRow trServiceStations;
	private TextView tvRoomPhone;
	private TextView tvRestaurantPhone;
	private TextView tvRepairPhone;
	private TextView tvStationsPhone;

	private ListView lvCompanys;

	private ParkInfo info;
	private BaseApplication app;
	private UserInfo user;

	/**
	 * True only between an ACTION_DOWN that lands on the name's right icon and the matching UP or
	 * CANCEL. UP opens the map only when this is set.
	 */
	private boolean isOnClick = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.park_info, container, false);
		app = (BaseApplication) getActivity().getApplication();
		user = UserService.getUser(getActivity());
		init();
		// `init` must run first, because the reply handler writes into views it looks up.
		initContext();
		return view;
	}

	private void init() {
		title = (TitleView) view.findViewById(R.id.title);
		image = (ImageView) view.findViewById(R.id.park_image);
		tvParkName = (TextView) view.findViewById(R.id.tv_park_name);
		tvParkAddr = (TextView) view.findViewById(R.id.tv_park_addr);
		tvParkDistance = (TextView) view.findViewById(R.id.tv_park_distance);
		tvParkPhone = (TextView) view.findViewById(R.id.tv_park_phone);
		tvParkEmptySpaces = (TextView) view
				.findViewById(R.id.tv_park_empty_spaces);
		tvParkRoomNum = (TextView) view.findViewById(R.id.tv_park_room_count);
		tvParkNotification = (TextView) view
				.findViewById(R.id.tv_park_notification);
		tvParkDesc = (TextView) view.findViewById(R.id.tv_park_desc);
		trServiceRoom = (TableRow) view.findViewById(R.id.tr_service_room);
		trServiceRestaurant = (TableRow) view
				.findViewById(R.id.tr_service_restaurant);
		trServiceRepair = (TableRow) view.findViewById(R.id.tr_service_repair);
		trServiceStations = (TableRow) view
				.findViewById(R.id.tr_service_stations);
		tvRoomPhone = (TextView) view.findViewById(R.id.tv_room_phone);
		tvRestaurantPhone = (TextView) view
				.findViewById(R.id.tv_restaurant_phone);
		tvRepairPhone = (TextView) view.findViewById(R.id.tv_repair_phone);
		tvStationsPhone = (TextView) view.findViewById(R.id.tv_stations_phone);
		lvCompanys = (ListView) view.findViewById(R.id.lv_companys);

		// Only the name's right icon acts as a map button; see `ImageButtonOnTouchListener`.
		tvParkName.setOnTouchListener(new ImageButtonOnTouchListener());

		title.setText(getResources().getText(R.string.title_park).toString());
		title.setRightButtonText("刷新");
		title.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		title.setOnRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the first load has finished, the id it was opened with is asked for again.
				refresh(info != null ? info.getPid() : getArguments().getString("pid"));
			}
		});
		tvParkPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = tvParkPhone.getText().toString();
				// An empty phone field, for example before the park has loaded, opens no dialog.
				if (!"".equals(phone)) {
					new AlertDialog.Builder(getActivity())
							.setMessage("是否拨打园区电话[" + phone + "]?")
							.setPositiveButton(R.string.btn_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// `ACTION_CALL` starts the call directly rather than
											// opening the dialer, so the confirm dialog is the
											// only step before dialing.
											Intent intent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ phone));
											startActivity(intent);
										}
									})
							.setNegativeButton(R.string.btn_cancle,
									new DialogInterface.OnClickListener() {
										// No action needed; the dialog closes itself when either
										// button is pressed.
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();

				}
			}
		});
	}

	private void initContext() {
		String id = getArguments().getString("pid");
		refresh(id);
	}

	/**
	 * Adds up each row's measured height plus one divider between each pair of rows, so the list
	 * is as tall as its content rather than scrolling. Three rows of 60 px with a 2 px divider
	 * give 180 + 2×2 = 184 px. With no adapter the height is left as it was.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Measure specs of 0 are UNSPECIFIED, so each row reports its natural height.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * The request runs asynchronously; the view changes only when `CallBack` receives the reply.
	 */
	private void refresh(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", user.getUserId());
		map.put("lng", UserService.getLocationInfo(getActivity()).get("Longitude"));
		map.put("lat", UserService.getLocationInfo(getActivity()).get("Latitude"));
		map.put("pid", id);
		DefaultHttpRequest.defaultReqest(getActivity(),
				"/driver/getParkInfo", map, new CallBack());

	}

	private void setParkContext() {
		tvParkName.setText(info.getParkName());
		tvParkAddr.setText(info.getAddress());
		// The distance comes from the arguments, not the server reply, so a refresh does not
		// change it; "3.2" shows as "3.2Km".
		tvParkDistance.setText(getArguments().getString("distance") + "Km");
		tvParkPhone.setText(info.getTel());
		tvParkEmptySpaces.setText(info.getParkLot());
		tvParkRoomNum.setText(info.getRoomNum());
		tvParkNotification.setText(info.getParkNotification());
		// An empty notice is hidden instead of leaving a blank line.
		if(Utils.isNull(info.getParkNotification())){
			tvParkNotification.setVisibility(View.GONE);
		}else{
			tvParkNotification.setVisibility(View.VISIBLE);
		}
		createSpecialServiceView(info.getServCode());
		tvParkDesc.setText(info.getParkDesc());
		if (Utils.isNull(info.getParkPic())) {
			image.setImageResource(R.drawable.default_park);
		} else {
			BaseImageCache.loadImage(StringUtil.toImageUrl(info.getParkPic()), image);
		}
		if(info.getCompanysList()!=null){
		SimpleAdapter adapter = new SimpleAdapter(getActivity(),
				info.getCompanysList(), R.layout.company_list_item, new String[] {
						"COMPANY_NAME", "OWNER_NAME", "OWNER_MOBILE" }, new int[] {
						R.id.tv_company_name, R.id.tv_owner_name,
						R.id.tv_owner_phone});
		lvCompanys.setAdapter(adapter);
		}
		// Called even when no adapter was set; in that case the list keeps its previous height.
		setListViewHeightBasedOnChildren(lvCompanys);
	}
	
	/**
	 * `servCode` is a bit mask where 2 is the room, 4 stations, 8 repair and 16 the restaurant.
	 * For example, 10 = 8|2 shows the room and repair rows. Rows are only made visible here; a row
	 * whose bit is clear keeps its current visibility.
	 */
	private void createSpecialServiceView(int servCode){
		if((servCode&2)==2){
			trServiceRoom.setVisibility(View.VISIBLE);
			tvRoomPhone.setText(info.getPhone_servCode_2());
		}
		if((servCode&4)==4){
			trServiceStations.setVisibility(View.VISIBLE);
			tvStationsPhone.setText(info.getPhone_servCode_4());
		}
		if((servCode&8)==8){
			trServiceRepair.setVisibility(View.VISIBLE);
			tvRepairPhone.setText(info.getPhone_servCode_8());
		}
		if((servCode&16)==16){
			trServiceRestaurant.setVisibility(View.VISIBLE);
			tvRestaurantPhone.setText(info.getPhone_servCode_16());
		}
	}

	private void gotoMap() {
		Intent i = new Intent();
		i.putExtra("lat", info.getLat());
		i.putExtra("lng", info.getLng());
		i.setClass(getActivity(), MapActivity.class);
		startActivity(i);
	}

	/**
	 * Index 2 of the compound drawables is the right-hand one. With a width of 400, right padding
	 * of 10 and a 40-wide icon, only touches with x > 350 start a press, which dims the icon to
	 * alpha 150.
	 */
	private class ImageButtonOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView tv = (TextView) v;
			Drawable drawable = tv.getCompoundDrawables()[2];
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (event.getX() > tv.getWidth() - tv.getPaddingRight()
						- drawable.getIntrinsicWidth()) {
					// A second DOWN while a press is active is not consumed.
					if (isOnClick)
						return false;
					isOnClick = true;
					drawable.setAlpha(150);
					tv.invalidate();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				drawable.setAlpha(255);
				tv.invalidate();
				if (!isOnClick)
					return false;
				// Navigates only when both coordinates are non-null and non-empty; otherwise the
				// press just ends.
				if (info != null && info.getLat() != null
						&& info.getLng() != null
						&& !"".equals(info.getLat())
						&& !"".equals(info.getLng())) {
					gotoMap();
				}
				isOnClick = false;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				drawable.setAlpha(255);
				tv.invalidate();
				isOnClick = false;
			}
			// Every other event is consumed, so the TextView's own touch handling never sees it.
			return true;
		}

	}

	private class CallBack implements ICallBack {

		@Override
		public void execute(String result) {
			Map<String, Object> tempMap = JsonUtil.jsonToMapObject(result);
			// An empty or unparsable reply is ignored, so the previously shown park stays on
			// screen.
			if (null == tempMap || tempMap.isEmpty())
				return;
			// Replacing `info` also changes which id the refresh button asks for next.
			info = new ParkInfo(tempMap);
			setParkContext();
		}

	}

}
