/*
 * Shows one merchant's details, selected by the "id" intent extra. It sends the user id, the
 * stored longitude and latitude, and that id to driver.merchantsInfo. The callback fills the text
 * views, keeps the merchant's coordinates, and loads the first photo. The options-menu navigation
 * item opens MapActivity with those coordinates, and only after the callback has stored non-empty
 * values for both.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.RoundedImageView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.base.BaseApplication;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryDetailActivity extends BaseActivity {

	private Intent intent;
	private UserInfo userInfo;
	private UserService userService;
	private ImageView callButton;
	/**
	 * Falls back to 0 when the intent carries no "id" extra, and 0 is then sent as "0".
	 */
	private int merchantId = 0;
	/**
	 * 网点信息： 详情、名称、地址、电话、介绍、详细信息、照片
	 */
	private TextView descriptionText;
	private TextView nameText;
	private TextView addressText;
	TextView phoneText;
	private TextView introText;
	private TextView infoText;
	private RoundedImageView photoView;
	private String longitude;
	private String latitude;
	private BaseApplication baseApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_list_detail);

		intent = getIntent();
		merchantId = intent.getIntExtra("id", 0);
		baseApp = (BaseApplication) getApplication();

		userInfo = UserService.getUser(this);

		initViews();
		loadMerchantInfo();
	}

	public void initViews() {
		tvTitle.setText(getResources().getString(
				R.string.title_merchants_info));
		descriptionText = (TextView) findViewById(R.id.tv_merchants_descount);
		nameText = (TextView) findViewById(R.id.tv_marchants_name);
		addressText = (TextView) findViewById(R.id.tv_marchants_addr);
		phoneText = (TextView) findViewById(R.id.tv_marchants_phone);
		introText = (TextView) findViewById(R.id.tv_marchants_intro);
		infoText = (TextView) findViewById(R.id.tv_marchants_info);
		photoView = (RoundedImageView) findViewById(R.id.marchants_image);

		callButton = (ImageView) findViewById(R.id.iv_call);
		callButton.setOnClickListener(new CallClickListener(this));
	}

	public void loadMerchantInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getUserId());
		// Location comes from UserService's stored map under the "Longitude" and "Latitude" keys.
		params.put("lng", UserService.getLocationInfo(this).get("Longitude"));
		params.put("lat", UserService.getLocationInfo(this).get("Latitude"));
		params.put("merchantsId", "" + merchantId);
		ApiClient.request(DiscoveryDetailActivity.this, "driver.merchantsInfo", params, new MerchantInfoCallback());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_marchants_item, menu);
		
		menu.findItem(R.id.menu_item_marchants_loc).setTitle(getResources().getString(R.string.title_marchant_loc));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		case R.id.menu_item_marchants_loc:
			Log.d("导航", "导航");
			// Before the response arrives both coordinates are null, so the tap only logs.
			if (latitude != null && longitude != null && !"".equals(latitude) && !"".equals(longitude)) {
				navigateToMap();
			}
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Passes the coordinates as strings under "lat" and "lng".
	 */
	private void navigateToMap() {
		Intent intent = new Intent();
		intent.putExtra("lat", latitude);
		intent.putExtra("lng", longitude);
		intent.setClass(DiscoveryDetailActivity.this, MapActivity.class);
		startActivity(intent);
	}

	class MerchantInfoCallback implements ResultCallback {

		private MerchantInfoCallback() {
		}

		@Override
		public void onResult(HttpResult httpResult) {

			// An empty or null payload returns early and leaves the views as laid out.
			Map<String, Object> data = (Map) httpResult.getRsObj();
			if (data == null || data.isEmpty()) {
				return;
			}

			descriptionText.setText(MapUtils.getString(data, "specialInfo"));
			nameText.setText(MapUtils.getString(data, "merchantsName"));
			addressText.setText(MapUtils.getString(data, "areaCity"));
			phoneText.setText(MapUtils.getString(data, "contactTel"));

			introText.setText(MapUtils.getString(data, "about"));
			infoText.setText(MapUtils.getString(data, "detailInfo"));

			// Stored for the navigation menu item.
			longitude = MapUtils.getString(data, "lng");
			latitude = MapUtils.getString(data, "lat");

			// PHOTOPATH is comma-separated. For "a.jpg,b.jpg" only a.jpg is displayed, but both
			// paths go to PhotoClickListener. Without a path the default park image is shown.
			if (!StringUtil.isEmpty(MapUtils.getString(data, "PHOTOPATH"))) {
				String photoPaths[] = MapUtils.getString(data, "PHOTOPATH").split(",");
				Log.d("path:", StringUtil.toImageUrl(photoPaths[0]));
				ImageLoader.displayImage(StringUtil.toImageUrl(photoPaths[0]), photoView);

				photoView.setOnClickListener(new PhotoClickListener(this, photoPaths));

			} else {
				photoView.setImageResource(R.drawable.default_park);
			}

		}
	}
}
