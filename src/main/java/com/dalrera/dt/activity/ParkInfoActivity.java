/*
 * Shows one park's details. onCreate reads the "pid" extra and posts it, with the user id and the
 * stored coordinates, to driver.getParkInfo. ParkInfoCallback turns a non-empty result into
 * parkInfo and calls fillParkInfo. That method fills the text views, shows a row for each service
 * flag bit, loads the image, lists the companies and then sizes the list to its rows. Until that
 * result arrives parkInfo stays null, and the touch listener on the name checks for this before
 * opening MapActivity.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.ScrollInListView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.base.BaseApplication;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ParkDetail;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.HashMap;
import java.util.Map;

public class ParkInfoActivity extends BaseActivity {
	private ImageView parkImage;
	private TextView nameView;
	private TextView addrView;
	private TextView distanceView;
	TextView phoneView;
	private TextView emptySpacesView;
	private TextView roomCountView;
	private TextView notificationView;
	private TextView descView;
	private TableRow roomRow;
	private TableRow stationsRow;
	private TableRow repairRow;
	private TableRow restaurantRow;
	TextView roomPhoneView;
	TextView stationsPhoneView;
	TextView restaurantPhoneView;
	TextView repairPhoneView;
	private ScrollInListView companyList;
	ParkDetail parkInfo;
	private UserInfo userInfo;
	/**
	 * Set when a press starts on the name's right-hand drawable and cleared on release or cancel.
	 * The map therefore opens only for a press that began on the icon.
	 */
	private boolean navPressed = false;
	private BaseApplication app;
	private View listDivider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_info);
		app = (BaseApplication) getApplication();
		initViews();
		loadParkInfo();
	}

	private void initViews() {
		userInfo = UserService.getUser(this);
		parkImage = (ImageView) findViewById(R.id.park_image);
		nameView = (TextView) findViewById(R.id.tv_park_name);
		addrView = (TextView) findViewById(R.id.tv_park_addr);

		distanceView = (TextView) findViewById(R.id.tv_park_distance);
		phoneView = (TextView) findViewById(R.id.tv_park_phone);

		emptySpacesView = (TextView) findViewById(R.id.tv_park_empty_spaces);
		roomCountView = (TextView) findViewById(R.id.tv_park_room_count);
		notificationView = (TextView) findViewById(R.id.tv_park_notification);
		descView = (TextView) findViewById(R.id.tv_park_desc);
		roomRow = (TableRow) findViewById(R.id.tr_service_room);
		restaurantRow = (TableRow) findViewById(R.id.tr_service_restaurant);
		repairRow = (TableRow) findViewById(R.id.tr_service_repair);
		stationsRow = (TableRow) findViewById(R.id.tr_service_stations);

		roomPhoneView = (TextView) findViewById(R.id.tv_room_phone);
		roomPhoneView.setOnClickListener(new ParkRoomPhoneClickListener(this));

		restaurantPhoneView = (TextView) findViewById(R.id.tv_restaurant_phone);
		restaurantPhoneView.setOnClickListener(new ParkRestaurantPhoneClickListener(this));

		repairPhoneView = (TextView) findViewById(R.id.tv_repair_phone);
		repairPhoneView.setOnClickListener(new ParkRepairPhoneClickListener(this));

		stationsPhoneView = (TextView) findViewById(R.id.tv_stations_phone);
		stationsPhoneView.setOnClickListener(new ParkStationsPhoneClickListener(this));

		companyList = (ScrollInListView) findViewById(R.id.lv_companys);
		companyList.setOnItemClickListener(new ParkCompanyItemClickListener(this));
		listDivider=findViewById(R.id.park_info_list_line);

		nameView.setOnTouchListener(new DrawableTouchListener());

		tvTitle.setText(getResources().getString(R.string.title_park_info));
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(getResources().getString(R.string.title_park_loc));
		tvRight.setOnClickListener(new ParkLocationClickListener(this));
		phoneView.setOnClickListener(new ParkPhoneClickListener(this));
	}

	private void loadParkInfo() {
		String pid = getIntent().getStringExtra("pid");
		requestParkInfo(pid);
	}
	
	/**
	 * Gives the list a fixed height equal to the sum of its rows' measured heights plus one
	 * divider between each pair of rows, so every row shows without the list scrolling. For 3 rows
	 * of 60 px and a 2 px divider, the height becomes 180 + 2 × 2 = 184. A list with no adapter is
	 * left unchanged.
	 */
	public void fitListHeight(ListView mListview){  
	    ListAdapter mAdapter = mListview.getAdapter();   
	    int totalHeight = 0;  
	    if (mAdapter != null) {
	        int count = mAdapter.getCount();  
	        for (int i = 0; i < count; i++) {  
	            View mView = mAdapter.getView(i, null, mListview);  
	            // Each row is measured with no size limit, so its natural height is counted rather
	            // than a height bounded by the list.
	            mView.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));  
	            totalHeight += mView.getMeasuredHeight();  
	        }  
	  
	        ViewGroup.LayoutParams params = mListview.getLayoutParams();  
	        params.height = totalHeight + (mListview.getDividerHeight()) * Math.max(0, mAdapter.getCount() - 1);  
	        mListview.setLayoutParams(params); 
	    }  
	} 

	private void requestParkInfo(String pid) {
		Map reqBody = new HashMap();
		reqBody.put("userid", userInfo.getUserId());
		// The stored location map is read once per key. Its "Longitude" and "Latitude" values are
		// sent as lng and lat.
		reqBody.put("lng", UserService.getLocationInfo(this).get("Longitude"));
		reqBody.put("lat", UserService.getLocationInfo(this).get("Latitude"));
		reqBody.put("pid", pid);
		ApiClient.request(this, "driver.getParkInfo", reqBody,
				new ParkInfoCallback());
	}

	private class ParkInfoCallback implements ResultCallback {

		@Override
		public void onResult(HttpResult result) {
			@SuppressWarnings("unchecked")
			Map<String, Object> dt = (Map<String, Object>) result.getRsObj();
			// A null or empty result leaves parkInfo as it was, so the screen keeps its layout
			// defaults.
			if (dt != null && !dt.isEmpty()) {
				parkInfo = new ParkDetail(dt);

				fillParkInfo();
			}
		}
	}

	private void fillParkInfo() {
		nameView.setText(parkInfo.getName());
		addrView.setText(parkInfo.getAddress());
		// The distance is not in the response. It comes from the "distance" extra, and the unit is
		// appended here.
		distanceView.setText(getIntent().getStringExtra("distance") + "Km");
		phoneView.setText(parkInfo.getPhone());
		emptySpacesView.setText(parkInfo.getEmptySpaces());
		roomCountView.setText(parkInfo.getRoomCount());
		notificationView.setText(parkInfo.getNotification());
		if (StringUtil.isEmpty(parkInfo.getNotification())) {
			notificationView.setVisibility(View.GONE);
		} else {
			notificationView.setVisibility(View.VISIBLE);
		}
		showServices(parkInfo.getServices());
		descView.setText(parkInfo.getDescription());
		// A park without an image path shows the bundled default picture. Otherwise the path is
		// turned into a URL before loading.
		if (StringUtil.isEmpty(parkInfo.getImagePath())) {
			parkImage.setImageResource(R.drawable.default_park);
		} else {
			ImageLoader.displayImage(StringUtil.toImageUrl(parkInfo.getImagePath()), parkImage);
		}
		// Each company map supplies COMPANY_NAME, OWNER_NAME and OWNER_MOBILE, which fill the
		// row's three text views in that order.
		if (parkInfo.getCompanies() != null) {
			SimpleAdapter listAdapter = new SimpleAdapter(this,
					parkInfo.getCompanies(), R.layout.company_list_item,
					new String[] { "COMPANY_NAME", "OWNER_NAME", "OWNER_MOBILE" },
					new int[] { R.id.tv_company_name, R.id.tv_owner_name,
							R.id.tv_owner_phone });
			companyList.setAdapter(listAdapter);

		}
		// The divider shows only when there is at least one company.
		if (parkInfo.getCompanies() != null && parkInfo.getCompanies().size() > 0) {
			listDivider.setVisibility(View.VISIBLE);
		} else {
			listDivider.setVisibility(View.GONE);
		}
		// Runs after the adapter is set, because the height is computed from the adapter's rows.
		fitListHeight(companyList);
	}

	// Service flags: 2 room, 4 stations, 8 repair, 16 restaurant
	private void showServices(int services) {
		// Each bit is tested separately, so several rows can show at once. For example, services
		// 10 (8 + 2) shows the room and repair rows. This method only makes rows visible and never
		// hides them.
		if ((services & 2) == 2) {
			roomRow.setVisibility(View.VISIBLE);
			roomPhoneView.setText(parkInfo.getRoomPhone());
		}
		if ((services & 4) == 4) {
			stationsRow.setVisibility(View.VISIBLE);
			stationsPhoneView.setText(parkInfo.getStationsPhone());
		}
		if ((services & 8) == 8) {
			repairRow.setVisibility(View.VISIBLE);
			repairPhoneView.setText(parkInfo.getRepairPhone());
		}
		if ((services & 16) == 16) {
			restaurantRow.setVisibility(View.VISIBLE);
			restaurantPhoneView.setText(parkInfo.getRestaurantPhone());
		}
	}

	/**
	 * Treats a press on the name's right compound drawable as a tap on a map button, and dims the
	 * icon while it is held.
	 */
	private class DrawableTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ct = false;
			TextView nameView = (TextView) v;
			// getCompoundDrawables returns left, top, right and bottom in that order, so index 2
			// is the right drawable.
			Drawable intent = nameView.getCompoundDrawables()[2];
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// True when the touch lies within the drawable's width, left of the right padding.
				// For width 500, padding 20 and a 40 px icon, x must exceed 440.
				if (event.getX() > nameView.getWidth()
						- nameView.getPaddingRight()
						- intent.getIntrinsicWidth()) {
					if (navPressed) {
						return false;
					} else {
						navPressed = true;
					}
					intent.setAlpha(150);
					nameView.invalidate();

				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				intent.setAlpha(255);
				nameView.invalidate();
				// The map opens only when the press began on the icon and the park has non-empty
				// lat and lng. An up event without such a press is not consumed.
				if (navPressed) {
					if (parkInfo == null || parkInfo.getLat() == null || parkInfo.getLng() == null
							|| "".equals(parkInfo.getLat())
							|| "".equals(parkInfo.getLng())) {

					} else {

						openMap();
					}
					navPressed = false;
				} else {
					return false;
				}

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture restores the icon and clears the press without opening the
				// map.
				intent.setAlpha(255);
				nameView.invalidate();
				navPressed = false;
			}
			return true;
		}
	}

	/**
	 * Reads parkInfo's lat and lng without checks, so callers must make sure parkInfo is loaded,
	 * as the touch listener does.
	 */
	final void openMap() {

		Intent mapActivity = new Intent();
		mapActivity.putExtra("lat", parkInfo.getLat());
		mapActivity.putExtra("lng", parkInfo.getLng());
		mapActivity.setClass(this, MapActivity.class);
		startActivity(mapActivity);
	}

}
