/*
 * Publishes a truck's route and keeps a local history of published routes. The departure comes
 * from SiteActivity, from the saved location via driver.getAreaCode, or from a history row. The
 * destination comes from SiteDestinationActivity, which can return several areas. submit() checks
 * both labels and that the stop date lies after today, then sends driver.publishTruck. On success,
 * PublishCallback stores the route on the saved CarInfo, inserts a history row through
 * GoodsService and opens MainTabActivity with the codes and names.
 */
package com.dalrera.dt.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.adapter.DefaultListAdapter;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.base.BaseApplication;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.GoodsService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置车源
 */
public class SetFromToActivity extends BaseActivity implements View.OnClickListener {
	TextView fromText, toText;
	private TextView remarkText, stopDayText;
	Button confirmButton;
	private RelativeLayout dayLayout;
	EditText remarkEdit;
	/**
	 * Codes and labels of the two ends. The codes go to the server and the names go to
	 * MainTabActivity; all four are null until something sets them.
	 */
	String fromCode, toCode,fromName,toName;

	UserInfo user;
	/**
	 * Holds the stop date: initDate sets it five days ahead and the date picker changes it.
	 */
	Calendar calendar;
	/**
	 * Today's date in datePattern, sent as the start date and compared against the stop date in
	 * submit().
	 */
	private String date;
	/**
	 * Day count computed in submit() from the stop date and date, then sent by buildPublishParams.
	 */
	private String effectiveDays;
	private RefreshListView listView;
	private BaseApplication app;
	GoodsService goodsService;
	private int target;
	/**
	 * Request codes that route picker results in onActivityResult.
	 */
	private final int fromRequestCode = 10, toRequestCode = 20;
	/**
	 * Used both to write the stop label and to parse it back in submit(), so the two must stay the
	 * same pattern.
	 */
	private String datePattern = "yyyy.MM.dd";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_from_to);
		// The layout's own title bar is its fragment twin's; this screen has the action bar.
		findViewById(R.id.title).setVisibility(View.GONE);
		app = (BaseApplication) getApplication();
		initViews();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		user = UserService.getUser(SetFromToActivity.this);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		fromText = (TextView) findViewById(R.id.et_from);
		toText = (TextView) findViewById(R.id.et_to);
		remarkText = (TextView) findViewById(R.id.et_remark);
		stopDayText = (TextView) findViewById(R.id.stop_day);
		dayLayout = (RelativeLayout) findViewById(R.id.revise_day);
		goodsService = new GoodsService(SetFromToActivity.this);
		listView = (RefreshListView) findViewById(R.id.listView_set);
		remarkEdit = (EditText) findViewById(R.id.set_to_remark);
		tvTitle.setText(getResources().getString(R.string.title_good));

		remarkText.setText("现在");
		// initDate fills date, calendar and the stop label that submit() later parses.
		initDate();
		dayLayout.setOnClickListener(this);
		fromText.setOnClickListener(this);
		toText.setOnClickListener(this);
		// Same location pre-fill as ScreenActivity. It runs only while the departure label is
		// empty and the location has both province and city, and it uses the first code found for
		// the city name. Here it also sets fromName.
		if (!("").equals(fromText.getText().toString())) {
		} else {
			if (UserService.getLocationInfo(this).get("Province") != null) {
				if (UserService.getLocationInfo(this).get("City") != null) {
					String tempDepa = (String) UserService.getLocationInfo(this).get("Province")
							+ (String) UserService.getLocationInfo(this).get("City");
					Map<String, String> depaMap = new HashMap<String, String>();
					depaMap.put("areaName", (String) UserService.getLocationInfo(this).get("City"));
					ApiClient.request(SetFromToActivity.this, "driver.getAreaCode", depaMap, new ResultCallback() {

						@Override
						public void onResult(HttpResult result) {
							if (result.getResult().equals("1")) {
								List<Map<String, String>> rsList = (List<Map<String, String>>) result.getRsObj();

								if (rsList.size() > 0) {
									fromText.setText(tempDepa);
									fromCode = rsList.get(0).get("CODE");
									fromName = tempDepa;
								}
							}
						}
					});
				}
			}
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// The history list is queried once, when the screen is built.
		listView.setAdapter(buildAdapter());
		listView.setEmptyViewText("无");
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tempText = (TextView) view.findViewById(R.id.set_text);
				String loads = tempText.getText().toString();
				// c ends as the index of the first colon, because indexOf gives the first one;
				// with no colon it stays 1. Example: "AB:CD" gives c = 2, from "AB" and to "CD".
				int c = 1;
				for (int i = 0; i < loads.length(); i++) {
					if (loads.indexOf(":") == i) {
						c = i;
					}
				}
				// A row with an empty from part, a leading # or a # right after the colon changes
				// nothing.
				if (("").equals(loads.substring(0, c)) || null == loads.substring(0, c) || ("#").equals(loads.substring(0, 1))
						|| ("#").equals(loads.substring(c + 1, c + 2))) {
				} else {
					// A history pick sets the labels, the names and the row's codes.
					fromName=(loads.substring(0, c));
					toName=(loads.substring(c + 1));
					fromText.setText(fromName);
					toText.setText(toName);
					fromCode = ((Map<String, String>) parent.getItemAtPosition(position)).get("codef");
					toCode = ((Map<String, String>) parent.getItemAtPosition(position)).get("codeto");
				}
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * Validates and publishes. An empty departure or destination label only shows a toast and
	 * sends nothing.
	 */
	final void submit() {
		if (fromText.getText().toString().equals("")) {
			Utils.toast(SetFromToActivity.this, "请输入出发地");
		} else if (toText.getText().toString().equals("")) {
			Utils.toast(SetFromToActivity.this, "请输入目的地");
		} else {
			// now holds the parsed stop-date label and date2 holds today's date, both read with
			// datePattern.
			Calendar now = DateUtil.strToCalendar(stopDayText.getText().toString(), datePattern);
			Calendar date2 = DateUtil.strToCalendar(this.date, datePattern);
			int differDays = DateUtil.calcDaysNums(now, date2);
			// Only a stop date strictly after today passes; a stop date of today shows the toast
			// instead.
			boolean afterDay = now.after(date2);
			if (afterDay) {
				// effectiveDays must be set before publishTruck runs, because buildPublishParams
				// reads it.
				effectiveDays = String.valueOf(differDays);
				publishTruck(new PublishCallback());
			} else {
				Toast.makeText(SetFromToActivity.this, "截止时间不能低于当前时间", Toast.LENGTH_SHORT).show();
			}
		}
		confirmButton.setEnabled(true);
	}

	/**
	 * 发布车源请求
	 */
	private void publishTruck(ResultCallback callback) {
		// Parameters are built at call time, so they reflect the fields as submit() left them.
		ApiClient.request(SetFromToActivity.this, "driver.publishTruck", buildPublishParams(), callback);
	}

	/**
	 * 构造请求参数
	 */
	private Map<String, String> buildPublishParams() {
		Map<String, String> params = new HashMap<String, String>();
		// Requires a user with a car. The codes come from the pickers, the location or a history row.
		params.put("userid", user.getUserId());
		params.put("cid", UserService.getCarInfo(this).getCarId());
		params.put("source", fromCode);
		params.put("dest", toCode);
		params.put("date", this.date);
		params.put("effectiveDays", this.effectiveDays);
		params.put("remark", remarkEdit.getText().toString());
		return params;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.revise_day:
			// The picker starts at the current stop date. Calendar.MONTH is zero-based, which is
			// what DatePickerDialog expects.
			DatePickerDialog dateDialog = new DatePickerDialog(SetFromToActivity.this, dateListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

			dateDialog.show();
			break;
		case R.id.et_from:
			target = 1;
			intent.putExtra("to", target);
			intent.putExtra("user", user);
			intent.setClass(SetFromToActivity.this, SiteActivity.class);
			startActivityForResult(intent, fromRequestCode);
			break;
		// The destination picker also receives the current codes, under the keys fromeCode and
		// toCode.
		case R.id.et_to:
			target = 2;
			intent.putExtra("to", target);
			intent.putExtra("user", user);
			intent.putExtra("fromeCode", fromCode);
			intent.putExtra("toCode", toCode);
			intent.setClass(SetFromToActivity.this, SiteDestinationActivity.class);
			startActivityForResult(intent, toRequestCode);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String code;

		switch (requestCode) {
		case fromRequestCode:
			if (resultCode == RESULT_OK) {
				// SiteActivity returns single strings here; the label and fromName join them with
				// no separator.
				String prov = data.getExtras().getString("siteprovince");
				String city = data.getExtras().getString("sitecity");
				String district = data.getExtras().getString("sitedistrict");
				code = data.getExtras().getString("code");
				fromCode = code;
				fromText.setText(prov + city + district);
				fromName=(prov + city + district);
			}
			break;
		case toRequestCode:
			if (resultCode == RESULT_OK) {
				// The destination picker returns one list per level plus a single code string.
				List<String> prov = data.getExtras().getStringArrayList("siteprovince");
				List<String> city = data.getExtras().getStringArrayList("sitecity");
				List<String> district = data.getExtras().getStringArrayList("sitedistrict");
				code = data.getExtras().getString("code");
				toCode = code;

				// The label uses the deepest level that has entries: the first province and city,
				// a line break, then every district joined by commas. Example: districts [X, Y]
				// give province+city, a newline, then "X,Y". Cities alone, or provinces alone, are
				// listed the same way.
				if (district.size() > 0) {
					int length = district.size();
					toText.setText(prov.get(0) + city.get(0) + "\n" + district.get(0));
					for (int i = 0; i < length - 1; i++) {
						toText.setText(toText.getText().toString() + "," + district.get(i + 1));
					}
				} else if (city.size() > 0) {
					int length = city.size();
					toText.setText(prov.get(0) + "\n" + city.get(0));
					for (int i = 0; i < length - 1; i++) {
						toText.setText(toText.getText().toString() + "," + city.get(i + 1));
					}
				} else if (prov.size() > 0) {
					int length = prov.size();
					toText.setText(prov.get(0));
					for (int i = 0; i < length - 1; i++) {
						toText.setText(toText.getText().toString() + "," + prov.get(i + 1));
					}
				}
				// toName copies the label; if all three lists are empty, the label and toName keep
				// the earlier text.
				toName=toText.getText().toString();

			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发送请求回调
	 */
	private class PublishCallback implements ResultCallback {

		@Override
		public void onResult(HttpResult result) {
			Map<String, String> setMap = new HashMap<String, String>();

			if ("1".equals(result.getResult())) {
				// Reloads the user when it or the saved car is missing; the car is read again on
				// the next line either way.
				if (SetFromToActivity.this.user == null || UserService.getCarInfo(SetFromToActivity.this) == null) {
					user = UserService.getUser(SetFromToActivity.this);
				}
				CarInfo car = UserService.getCarInfo(SetFromToActivity.this);
				// Stores the labels, start date, stop label and remark on the saved car and marks
				// it with IsMy "Y".
				car.setYlSource(fromText.getText().toString());
				car.setYlDest(toText.getText().toString());
				car.setYlStartDate(date);
				car.setYlEndDate(stopDayText.getText().toString());
				car.setYRemark(remarkEdit.getText().toString());
				car.setIsMy("Y");
				UserService.saveCarInfo(SetFromToActivity.this, car);
				// The history row keeps both labels and codes with a timestamp and the car id,
				// which buildAdapter later queries by.
				setMap.put("time", DateUtil.getCurrDateStr("yyyy-MM-dd HH:mm:ss"));
				setMap.put("cid", car.getCarId());
				setMap.put("from", fromText.getText().toString());
				setMap.put("to", toText.getText().toString());
				setMap.put("codefrom", fromCode);
				setMap.put("codeto", toCode);
				setMap.put("daystop", stopDayText.getText().toString());
				setMap.put("day", date);
				setMap.put("remark", remarkEdit.getText().toString());
				goodsService.insertSet(setMap);
				Toast.makeText(SetFromToActivity.this, "求货成功", Toast.LENGTH_SHORT).show();
			
				// RESULT_OK goes back to any caller, then MainTabActivity opens with type
				// goodSourse and the chosen ends.
				setResult(RESULT_OK);
				finish();
				  Intent intent = new Intent( SetFromToActivity. this, MainTabActivity. class);
				  intent.putExtra("type", "goodSourse");
				
				  intent.putExtra("codefrom", fromCode);
				  intent.putExtra("codeto", toCode);
				  intent.putExtra("namefrom", fromName);
				  intent.putExtra("nameto", toName);
				  
				  if (intent != null){ startActivity(intent); }
				 
			} else {
				Utils.toast(SetFromToActivity.this, "请求失败");
			}
			// The button is re-enabled after both outcomes.
			confirmButton.setEnabled(true);
		}
	}

	/**
	 * A picked date replaces the stop date and refreshes its label; it is checked against today
	 * only in submit().
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			calendar.set(year, month, day);
			refreshStopDate();
		}
	};

	/**
	 * The stop date defaults to five days after today, and date is today.
	 */
	private void initDate() {
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 5);
		DateUtil.getDateStr(calendar, datePattern);
		date = DateUtil.getCurrDateStr(datePattern);
		refreshStopDate();
	}

	/**
	 * Writes calendar into the stop label in datePattern, the form submit() parses.
	 */
	final void refreshStopDate() {
		stopDayText.setText(DateUtil.getDateStr(calendar, datePattern));

	}

	private DefaultListAdapter buildAdapter() {
		DefaultListAdapter adapter;
		List<Map<String, String>> mapList;
		// Needs a saved car. Rows are those saved by PublishCallback for this cid.
		mapList = goodsService.querySets(UserService.getCarInfo(this).getCarId());
		// Each row shows setf and setto joined by a colon, the format the item click handler
		// splits.
		adapter = new DefaultListAdapter(this, R.layout.set_from_item, mapList, new DefaultListAdapter.IFillItem() {
			@Override
			public void fill(View view, Map<String, String> obj) {
				((TextView) view.findViewById(R.id.set_text)).setText(obj.get("setf") + ":" + obj.get("setto"));
			}
		});
		return adapter;
	}

}
