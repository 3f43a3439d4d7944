/*
 * Lets the user drill down from provinces to cities to districts, then returns the chosen names
 * and code. Each level is fetched with driver.getArea, using code as the parent code and an empty
 * code for the top level. AreaCallback rebuilds names and codes, rebinds the list and updates the
 * header. List clicks, the header texts and the button move code and the name fields down or up a
 * level. returnResult() hands provinceName, cityName, districtName and code back as the result and
 * as broadcasts.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteActivity extends BaseActivity implements View.OnClickListener {

	ListView listView;
	private TextView provinceText, cityText;
	ArrayList<String> names;
	List<String> codes;
	/**
	 * code is the parent for the next load and the code that is returned; provinceCode and
	 * cityCode remember earlier levels for going back up.
	 */
	String code = "", provinceCode = "", cityCode = "";

	private String type;
	private UserInfo user;
	private RelativeLayout provinceLayout;
	private Button provinceButton;

	String cityName = "";
	String provinceName = "", districtName = "";
	/**
	 * Empty names mark levels not yet chosen, and the click handlers test them in the order
	 * province, city, district.
	 */
	String level = "";
	private int target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_site);
		user = UserService.getUser(this);
		// The callers pass 1 or 2; the value is 0 if the extra is absent.
		target = getIntent().getIntExtra("to", 0);
		loadArea(new AreaCallback());
		initTitle();
		
	}

	
	private void initTitle() {
		tvTitle.setText(getResources().getString(R.string.site_sayest));
		type = this.getIntent().getStringExtra("type");
	}

	
	/**
	 * AreaCallback calls this after every load, so the views, adapter and listeners are bound anew
	 * with the fresh names.
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.list_site);
		provinceText = (TextView) findViewById(R.id.province);
		cityText = (TextView) findViewById(R.id.city);
		provinceButton = (Button) findViewById(R.id.btn_province);
		provinceLayout = (RelativeLayout) findViewById(R.id.lay_province);

		provinceText.setOnClickListener(this);
		cityText.setOnClickListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.site_list_item, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first pick is a province and loads its cities. The second is a city: it
				// moves the province code into provinceCode and loads the districts. The third is
				// a district, which returns at once with the district's code.
				if ("".equals(code)) {
					code = codes.get(position);
					provinceText.setText(names.get(position));
					provinceName = names.get(position);
					level = "1";
					loadArea(new AreaCallback());
				} else if ("".equals(cityName)) {
					cityText.setText(names.get(position));
					cityName = names.get(position);
					provinceCode = code;
					code = codes.get(position);
					cityCode = code;
					loadArea(new AreaCallback());
				} else if ("".equals(districtName)) {
					provinceCode = codes.get(position);
					code = provinceCode;
					districtName = names.get(position);
					returnResult();
				}
			}

		});
		provinceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the current selection while no district is chosen. Example: a province
				// alone returns its name, an empty city and district, and its code.
				if ("".equals(districtName)) {
					SiteActivity.this.returnResult();
				} else if ("".equals(cityName)) {
					loadArea(new AreaCallback());
				}

			}
		});

	}

	private void loadArea(ResultCallback callback) {
		ApiClient.request(this, "driver.getArea", buildParams(), callback);
	}

	private Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", user.getUserId());
		// An empty parentCode asks for the top level.
		params.put("parentCode", code);

		return params;
	}

	final void returnResult() {

		// The intent is set as the activity result and also sent as a parkSearch broadcast before
		// the activity finishes.
		Intent intent = new Intent("parkSearch");
		intent.putExtra("siteprovince", provinceName);
		intent.putExtra("sitecity", cityName);
		intent.putExtra("sitedistrict", districtName);
		intent.putExtra("code", code);
		setResult(RESULT_OK, intent);
		sendBroadcast(intent);
		finish();
		// ScreenActivity and SetFromToActivity set no type extra, so for them only the parkSearch
		// intent goes out.
		if (type != null) {
			if ("depa".equals(type)) {
				Intent intentBack = new Intent("goodSourseSearchDepa");
				intentBack.putExtra("siteprovince", provinceName);
				intentBack.putExtra("sitecity", cityName);
				intentBack.putExtra("sitedistrict", districtName);
				intentBack.putExtra("code", code);
				sendBroadcast(intentBack);
			} else if ("dest".equals(type)) {
				Intent intentBack = new Intent("goodSourseSearchDest");
				intentBack.putExtra("siteprovince", provinceName);
				intentBack.putExtra("sitecity", cityName);
				intentBack.putExtra("sitedistrict", districtName);
				intentBack.putExtra("code", code);
				sendBroadcast(intentBack);

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.province:
			// With a city chosen, clearing it and reloading with provinceCode lists that
			// province's cities again. With only a province chosen, provinceCode is still empty,
			// so both are cleared and the provinces reload.
			if(!("").equals(cityName)){
				cityName = "";
				cityCode = "";
				level=provinceCode;
			}else if(!("").equals(provinceName)){
				provinceCode="";
				provinceName="";
			}
			code = provinceCode;
			
			loadArea(new AreaCallback());
			break;
		case R.id.city:
			// Drops the city and reloads the children of provinceCode.
			cityName = "";
			cityCode = "";
			code=provinceCode;
			loadArea(new AreaCallback());
			break;
		default:
			break;
		}

	}

	class AreaCallback implements ResultCallback {

		@Override
		public void onResult(HttpResult result) {
			// A null result leaves the list and the header as they were.
			if (result.getRsObj() != null) {
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) result.getRsObj();
				names = new ArrayList<String>();
				codes = new ArrayList<String>();
				// toArray().length equals the row count, and each row gives its TEXT as the name
				// and its CODE as the code at the same index.
				for (int i = 0; i < mapList.toArray().length; i++) {
					names.add((String) mapList.get(i).get("TEXT"));
					codes.add((String) mapList.get(i).get("CODE"));
				}
				initViews();

				if ("".equals(provinceName)) {
					level = "gone";
				} else if ("".equals(cityName)) {
					level = "1";
				} else if ("".equals(districtName)) {
					level = "2";
				}
				// In the header, a province alone shows its name, a chosen city shows "province -
				// city", and nothing chosen hides the layout.
				if (!("").equals(provinceName) && ("").equals(cityName)) {
					provinceLayout.setVisibility(View.VISIBLE);
					provinceText.setText(provinceName);
				} else if (!("").equals(cityName)) {

					provinceText.setText(provinceName + " - " + cityName);
				} else if (("").equals(provinceName)) {
					provinceLayout.setVisibility(View.GONE);
				}
				// The list is enabled whenever a parent code is set.
				if(!("").equals(code)){
					listView.setEnabled(true);
				}
			}

		}

	}
}
