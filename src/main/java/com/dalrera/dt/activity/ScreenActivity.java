/*
 * Collects goods-source search filters and hands them back as one intent. Departure and
 * destination come from SiteActivity through request codes 10 and 20, which onActivityResult
 * handles. The departure can instead be pre-filled from the saved location through
 * driver.getAreaCode. Truck types come from dict.getTruckType and search periods from a string
 * array. search() turns the chosen filters into intent extras, returns that intent as the activity
 * result, broadcasts it as goodSourseSearch and closes the screen. fromCode, toCode, depa and dest
 * are the state shared by the pickers, the location lookup and search().
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

/**
 * 筛选框
 */
public class ScreenActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout depaLayout, destLayout;
	TextView fromText;
	private TextView toText;
	private EditText weightEdit, lengthEdit;
	Spinner genreSpinner;
	private Spinner daySpinner;
	private Button searchButton;
	/**
	 * Area code of the chosen departure, with toCode below for the destination. Both stay empty
	 * strings until a pick or the location lookup sets them, and search() sends them as they are.
	 */
	String fromCode = "";
	private String toCode = "";
	private UserInfo user;
	/**
	 * onActivityResult uses these request codes to tell a departure pick from a destination pick.
	 */
	private final int depaRequestCode = 10, destRequestCode = 20;
	List<String> genres;
	/**
	 * 1 for departure and 2 for destination; it goes to SiteActivity as the "to" extra.
	 */
	private int target;
	/**
	 * Place labels sent with the search. dest stays null until a destination is picked, and depa
	 * stays null until a pick or the location lookup sets it.
	 */
	private String dest;
	String depa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen);
		user = UserService.getUser(this);
		initViews();
	}

	private void initViews() {
		depaLayout = (RelativeLayout) findViewById(R.id.screen_rl_depa);
		destLayout = (RelativeLayout) findViewById(R.id.screen_rl_dest);
		fromText = (TextView) findViewById(R.id.screen_from);
		toText = (TextView) findViewById(R.id.screen_to);
		searchButton = (Button) findViewById(R.id.btn_screen);
		weightEdit = (EditText) findViewById(R.id.screen_weight_ed);
		genreSpinner = (Spinner) findViewById(R.id.screen_genre_ed);
		lengthEdit = (EditText) findViewById(R.id.screen_length_ed);
		daySpinner = (Spinner) findViewById(R.id.screen_day);
		tvTitle.setText(getResources().getString(R.string.menu_goods_source_search));
		// The list starts with the 全部 entry, which search() maps to an empty genre, and the
		// request appends the server's types after it.
		genres = new ArrayList<String>();
		genres.add("全部");
		HashMap<String, String> genrePara = new HashMap<String, String>();
		ApiClient.request(this, "dict.getTruckType", genrePara, new ResultCallback() {

			@Override
			public void onResult(HttpResult result) {
				// Only a result of "1" adds rows, one OPTION value per row. The adapter below is
				// set either way, so on failure the spinner offers just 全部.
				if (("1").equals(result.getResult())) {
					List<Map<String, Object>> tempRs = (List<Map<String, Object>>) result.getRsObj();
					for (Map<String, Object> temp : tempRs) {
						genres.add(temp.get("OPTION").toString());
					}
				}
				genreSpinner.setAdapter(new ArrayAdapter<String>(ScreenActivity.this, R.layout.car_add_spinner_item, genres));

			}
		});
		genreSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				try {
					// A blank truck type writes a hint into the destination label, toText, not
					// into the genre view.
					if (("").equals(genreSpinner.getSelectedItem().toString())) {
						ScreenActivity.this.toText.setText("请在设置中添加车辆类型");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// The day choices come from the screen_time array; search() maps its known labels to day
		// counts.
		final String[] arrDay = getResources().getStringArray(R.array.screen_time);
		final ArrayAdapter<String> adapterDay = new ArrayAdapter<String>(this, R.layout.car_add_spinner_item, arrDay);
		adapterDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daySpinner.setAdapter(adapterDay);

		depaLayout.setOnClickListener(this);
		destLayout.setOnClickListener(this);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenActivity.this.search();

			}
		});
		// Departure is pre-filled only while its label is empty and the location has both province
		// and city, with the code of the first area the city name finds.
		if (!("").equals(fromText.getText().toString())) {
		} else {
			if (UserService.getLocationInfo(this).get("Province") != null) {
				if (UserService.getLocationInfo(this).get("City") != null) {
					String tempDepa = (String) UserService.getLocationInfo(this).get("Province")
							+ (String) UserService.getLocationInfo(this).get("City");
					Map<String, String> depaMap = new HashMap<String, String>();
					depaMap.put("areaName", (String) UserService.getLocationInfo(this).get("City"));
					ApiClient.request(this, "driver.getAreaCode", depaMap, new ResultCallback() {

						@Override
						public void onResult(HttpResult result) {
							if (result.getResult().equals("1")) {
								List<Map<String, String>> rsList = (List<Map<String, String>>) result.getRsObj();

								if (rsList.size() > 0) {
									fromText.setText(tempDepa);
									fromCode = rsList.get(0).get("CODE");
									depa = tempDepa;
								}
							}
						}
					});
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Both rows open SiteActivity with the same extras. Only target and the request code
		// differ, and the request code decides which field the result fills.
		case R.id.screen_rl_depa:
			target = 1;
			intent.putExtra("to", target);
			intent.putExtra("user", user);
			intent.setClass(ScreenActivity.this, SiteActivity.class);
			startActivityForResult(intent, depaRequestCode);
			break;
		case R.id.screen_rl_dest:
			target = 2;
			intent.putExtra("to", target);
			intent.putExtra("user", user);
			intent.setClass(ScreenActivity.this, SiteActivity.class);
			startActivityForResult(intent, destRequestCode);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String code;

		switch (requestCode) {
		case depaRequestCode:
			if (resultCode == RESULT_OK) {
				// These are the extras SiteActivity.returnResult sets. The label joins them with
				// no separator, so a pick without a district shows just province and city.
				String prov = data.getExtras().getString("siteprovince");
				String city = data.getExtras().getString("sitecity");
				String district = data.getExtras().getString("sitedistrict");
				code = data.getExtras().getString("code");
				fromCode = code;
				depa = prov + city + district;
				fromText.setText(prov + city + district);

			}
			break;
		case destRequestCode:
			if (resultCode == RESULT_OK) {
				String prov = data.getExtras().getString("siteprovince");
				String city = data.getExtras().getString("sitecity");
				String district = data.getExtras().getString("sitedistrict");
				code = data.getExtras().getString("code");
				toCode = code;
				dest = prov + city + district;
				toText.setText(prov + city + district);

			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gathers the filters, returns them both as the activity result and as a goodSourseSearch
	 * broadcast, then finishes.
	 */
	final void search() {
		Intent intent = new Intent("goodSourseSearch");
		String from = fromCode;
		String to = toCode;
		String weight = weightEdit.getText().toString();
		String genre = "";
		// getSelectedItem is null when the spinner has no adapter yet, that is before the
		// truck-type request answers. The NullPointerException this causes is caught and leaves
		// genre empty.
		try {
			genre = genreSpinner.getSelectedItem().toString();
			if (("全部").equals(genre)) {
				genre = "";
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		String length = lengthEdit.getText().toString();
		String day = daySpinner.getSelectedItem().toString();
		// Known labels become day counts: 当天 gives "1", 3天内 gives "3", 一周内 gives "7" and 全部 gives
		// an empty string. Any other label is sent as its own text.
		if (("全部").equals(day)) {
			day = "";
		} else if (("当天").equals(day)) {
			day = "1";
		} else if (("3天内").equals(day)) {
			day = "3";
		} else if (("一周内").equals(day)) {
			day = "7";
		}
		// The destination code goes under the key sto and the day under scday. Weight and length
		// are the raw text of the fields and may be empty.
		intent.putExtra("from", from);
		intent.putExtra("sto", to);
		intent.putExtra("weight", weight);
		intent.putExtra("genre", genre);
		intent.putExtra("length", length);
		intent.putExtra("scday", day);
		intent.putExtra("depa", depa);
		intent.putExtra("dest", dest);
		// The same intent is both the activity result and a broadcast, so a caller waiting on
		// startActivityForResult and a goodSourseSearch receiver both get it.
		setResult(RESULT_OK, intent);
		sendBroadcast(intent);
		finish();

	}
}
