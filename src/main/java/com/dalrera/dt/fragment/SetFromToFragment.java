/*
 * Lets a driver publish a truck route made of origin, destination, an expiry date and a remark,
 * and reuse earlier routes from a history list. onCreateView wires the views, loads the history
 * through GoodsService, sets the expiry to five days ahead and may pre-fill the origin from the
 * stored location. The two place fields start picker activities, and onActivityResult copies their
 * area codes into codefrom and codeto. Confirm runs ints, which validates and posts
 * /driver/publishTruck. On success setfromCallBack saves the route to the car info and the
 * history, then closes the fragment.
 */
package com.dalrera.dt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.adapter.DefaultListAdapter;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.util.Helper;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.SiteActivity;
import com.dalrera.dt.activity.SiteDestinationActivity;
import com.dalrera.dt.base.BaseApplication;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.GoodsService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetFromToFragment extends BaseFragment implements View.OnClickListener {
	private View set;
	private TitleView title;
	/**
	 * Area codes sent as source and dest. They are set by the location lookup, a history row click
	 * or a picker result, and stay null until one of those happens.
	 */
	private String codefrom, codeto;
	private TextView etTo, etFrom;
	private Button btnConfirm;
	private BaseApplication app;
	private UserInfo user;
	private RelativeLayout reviseday;
	/**
	 * 1 when the origin picker is opened, 2 for the destination picker; passed to the picker as
	 * the "to" extra.
	 */
	private int to;
	/**
	 * Effective-day count as text, filled by ints just before the request that reads it.
	 */
	private String day;
	/**
	 * Expiry date: today plus five days at start, then replaced by the date picker.
	 */
	private Calendar endDay;
	private String TIME_FORMAT = "yyyy.MM.dd";
	private TextView etstopday;
	private GoodsService goodService;
	private RefreshListView listView;
	private EditText setremark;
	/**
	 * Today's date in TIME_FORMAT, sent as the publish date and used as the lower bound for the
	 * expiry date.
	 */
	private String jsonday;
	private TextView etRemark;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		set = inflater.inflate(R.layout.set_from_to, container, false);
		user = UserService.getUser(getActivity());
		app = (BaseApplication) (getActivity().getApplication());
		title = (TitleView) set.findViewById(R.id.title);
		btnConfirm = (Button) set.findViewById(R.id.btn_confirm);
		etFrom = (TextView) set.findViewById(R.id.et_from);
		etTo = (TextView) set.findViewById(R.id.et_to);
		etRemark = (TextView) set.findViewById(R.id.et_remark);
		etstopday = (TextView) set.findViewById(R.id.stop_day);
		reviseday = (RelativeLayout) set.findViewById(R.id.revise_day);
		goodService = new GoodsService(getActivity());
		listView = (RefreshListView) set.findViewById(R.id.listView_set);
		setremark = (EditText) set.findViewById(R.id.set_to_remark);


		etRemark.setText("现在");
		// init needs listView and goodService, so it must run after they are assigned above.
		init(set);
		setDateTime();
		reviseday.setOnClickListener(this);
		etFrom.setOnClickListener(this);
		etTo.setOnClickListener(this);

		// Pre-fills the origin only when it is empty and the stored location has both a Province
		// and a City.
		if ("".equals(etFrom.getText().toString())
				&& UserService.getLocationInfo(getActivity()).get("Province") != null
				&& UserService.getLocationInfo(getActivity()).get("City") != null) {
			String place = (String) UserService.getLocationInfo(getActivity()).get("Province")
					+ (String) UserService.getLocationInfo(getActivity()).get("City");
			Map<String, String> param = new HashMap<>();
			// Only the city name is sent for the lookup; the province is used only in the
			// displayed text.
			param.put("areaName", (String) UserService.getLocationInfo(getActivity()).get("City"));
			DefaultHttpRequest.defaultReqestNoProgress(getActivity(),
					"/driver/getAreaCode", param, new ICallBack() {
						@Override
						public void execute(String result) {
							Map<String, Object> tempMap = JsonUtil
									.jsonToMapObject(result);
							// On result "1", ajaxObject becomes codefrom and the field shows
							// province and city joined with no separator, e.g. "P" and "C" give
							// "PC".
							if ("1".equals(tempMap.get("result"))) {
								codefrom = MapUtils.getString(tempMap,
										"ajaxObject");
								etFrom.setText(place);
							}
						}
					});
		}
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to stop repeat submits; ints enables it again when no request is sent,
				// otherwise setfromCallBack does.
				btnConfirm.setEnabled(false);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
				ints();
			}
		});
		title.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
				getFragmentManager().popBackStack();
			}
		});
		return set;
	}

	private void init(View view) {
		listView.setAdapter(getAdapter());
		listView.setEmptyViewText("无");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// RefreshListView adds a header row, so the adapter arrives wrapped and positions
				// are shifted by one: position 1 is history row 0.
				HeaderViewListAdapter ha = (HeaderViewListAdapter) arg0
						.getAdapter();
				Map<String, String> item = ((DefaultListAdapter) ha
						.getWrappedAdapter()).getItem(arg2 - 1);
				// A history row restores both place texts, both codes and the remark, so
				// confirming re-posts that route.
				etFrom.setText(item.get("setf"));
				etTo.setText(item.get("setto"));
				codefrom = item.get("codef");
				codeto = item.get("codeto");
				setremark.setText(item.get("remark"));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				HeaderViewListAdapter ha = (HeaderViewListAdapter) arg0
						.getAdapter();
				final DefaultListAdapter adapter = (DefaultListAdapter) ha
						.getWrappedAdapter();
				// The row's "times" value is the key passed to deleteSet.
				final String id = adapter.getItem(arg2 - 1).get("times");
				// The raw position is kept so the removal below can use the same minus-one shift
				// as the lookup.
				final int index = arg2;
				AlertDialog.Builder adb = new AlertDialog.Builder(
						getActivity());
				adb.setTitle(R.string.alert_title_prompt);
				adb.setIcon(android.R.drawable.ic_dialog_info);
				adb.setMessage("确定删除选定的历史记录？");
				adb.setPositiveButton(R.string.btn_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes the stored row for this car and "times" key, then drops
								// it from the visible list without reloading.
								goodService.deleteSet(UserService.getCarInfo(getActivity()).getCarId(), id);
								adapter.remove(index - 1);
								adapter.notifyDataSetChanged();
							}
						});
				adb.setNegativeButton(R.string.btn_cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				adb.show();
				return true;
			}
		});
	}

	private void ints() {
		if (etFrom.getText().toString().equals("")) {
			Helper.showToast(getActivity(), "请输入出发地");
		} else if (etTo.getText().toString().equals("")) {
			Helper.showToast(getActivity(), "请输入目的地");
		} else {

			// Both dates are parsed in TIME_FORMAT, so they compare at day level.
			Calendar stopday = DateUtil.strToCalendar(etstopday.getText()
					.toString(), TIME_FORMAT);
			Calendar openday = DateUtil
					.strToCalendar(jsonday, TIME_FORMAT);
			// DateUtil.calcDaysNums gives the day count between expiry and today; it is sent as
			// effectiveDays.
			int days = DateUtil.calcDaysNums(stopday, openday);
			// The expiry must be strictly after today. With the default five-day expiry the check
			// passes, but choosing today gives false and shows the toast.
			boolean b = stopday.after(openday);
			if (b) {
				day = String.valueOf(days);
				requestDataProgress(new setfromCallBack());
				// Returning here skips the re-enable below, because the request callback does it.
				return;
			} else {
				Toast.makeText(getActivity(), "截止时间不能低于当前时间", Toast.LENGTH_SHORT).show();
			}
		}
		// Runs when no request is sent; after a request the reply callback enables it.
		btnConfirm.setEnabled(true);
	}

	private void requestDataProgress(ICallBack callBack) {
		DefaultHttpRequest.defaultReqest(getActivity(), "/driver/publishTruck",
				setfromParam(), callBack);
	}

	/**
	 * Reads codefrom, codeto, jsonday and day, so it must run after ints has set day.
	 */
	private Map<String, String> setfromParam() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", user.getUserId());
		map.put("cid", UserService.getCarInfo(getActivity()).getCarId());
		map.put("source", codefrom);
		map.put("dest", codeto);
		map.put("date", jsonday);
		map.put("effectiveDays", day);
		map.put("remark", setremark.getText().toString());
		return map;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.et_from:
			to = 1;
			intent.putExtra("to", to);
			intent.putExtra("user", user);
			intent.setClass(getActivity(), SiteActivity.class);
			startActivityForResult(intent, SET_FROM);
			break;
		case R.id.et_to:
			to = 2;
			intent.putExtra("to", to);
			intent.putExtra("user", user);
			intent.setClass(getActivity(), SiteDestinationActivity.class);
			startActivityForResult(intent, SET_TO);
			break;
		case R.id.revise_day:
			// The picker opens on the current expiry date. Calendar months are zero-based, the
			// same as the picker's, so no conversion is needed.
			DatePickerDialog dpd = new DatePickerDialog(getActivity(), mDateSetListener,
					endDay.get(Calendar.YEAR), endDay.get(Calendar.MONTH),
					endDay.get(Calendar.DAY_OF_MONTH));
			dpd.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Request codes that tell the origin and destination picker results apart in onActivityResult.
	 */
	private final int SET_FROM = 10;
	private final int SET_TO = 20;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String siteprovince, sitecity, sitedistrict;
		switch (requestCode) {
		case SET_FROM:
			if (resultCode == Activity.RESULT_OK) {
				// The origin picker returns single strings; the display concatenates province,
				// city and district, and the code goes to codefrom.
				siteprovince = data.getExtras().getString("siteprovince");
				sitecity = data.getExtras().getString("sitecity");
				sitedistrict = data.getExtras().getString("sitedistrict");
				codefrom = data.getExtras().getString("code");
				etFrom.setText(siteprovince + sitecity + sitedistrict);
			}
			break;
		case SET_TO:
			if (resultCode == Activity.RESULT_OK) {
				// The destination picker returns lists, and the display uses the most specific
				// level that has entries.
				List<String> siteprovinces = data.getExtras().getStringArrayList(
						"siteprovince");
				List<String> sitecities = data.getExtras().getStringArrayList(
						"sitecity");
				List<String> sitedistricts = data.getExtras().getStringArrayList(
						"sitedistrict");
				codeto = data.getExtras().getString("code");
				// With districts, the first line is the first province and city, and the second
				// line lists districts with commas. Districts [d1, d2] give "PC\nd1,d2".
				if (sitedistricts.size() > 0) {
					int size = sitedistricts.size();
					etTo.setText(siteprovinces.get(0) + sitecities.get(0)
							+ "\n" + sitedistricts.get(0));
					// Appends entries 1 to size-1 after the first one, so a single entry adds no
					// commas.
					for (int i = 0; i < size - 1; i++) {
						etTo.setText(etTo.getText().toString() + ","
								+ sitedistricts.get(i + 1));
					}
					// Leaves the switch early; the other levels are ignored once one has produced
					// the text.
					break;
				} else if (sitecities.size() > 0) {
					int size = sitecities.size();
					etTo.setText(siteprovinces.get(0) + "\n"
							+ sitecities.get(0));
					for (int i = 0; i < size - 1; i++) {
						etTo.setText(etTo.getText().toString() + ","
								+ sitecities.get(i + 1));
					}
					break;
				} else if (siteprovinces.size() > 0) {
					int size = siteprovinces.size();
					etTo.setText(siteprovinces.get(0));
					for (int i = 0; i < size - 1; i++) {
						etTo.setText(etTo.getText().toString() + ","
								+ siteprovinces.get(i + 1));
					}
					break;
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 失效日期
	 */
	private void setDateTime() {
		// Calendar.add rolls over month and year ends, e.g. five days after the 28th of a 30-day
		// month lands on the 3rd.
		endDay = Calendar.getInstance();
		endDay.add(Calendar.DAY_OF_MONTH, 5);
		DateUtil.getDateStr(endDay, TIME_FORMAT);
		// jsonday is fixed when the view is created and is not refreshed if the screen stays open
		// past midnight.
		jsonday = DateUtil.getCurrDateStr(TIME_FORMAT);
		updateDateDisplay();
	}

	private void updateDateDisplay() {
		etstopday.setText(DateUtil.getDateStr(endDay, TIME_FORMAT));
	}

	/**
	 * 选择日期后更新截止日期
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// The picked date is not checked here; ints checks it on confirm.
			endDay.set(year, monthOfYear, dayOfMonth);
			updateDateDisplay();
		}
	};

	/**
	 * 历史记录列表适配器
	 */
	private DefaultListAdapter getAdapter() {
		// History rows for the current car are read when the adapter is built; each row shows
		// "setf->setto", "day-daystop" and the remark.
		List<Map<String, String>> history = goodService.querySets(UserService.getCarInfo(getActivity())
				.getCarId());
		DefaultListAdapter adapter = new DefaultListAdapter(getActivity(),
				R.layout.set_from_item, history,
				new DefaultListAdapter.IFillItem() {
					@Override
					public void fill(View view, Map<String, String> map) {
						TextView settext = (TextView) view
								.findViewById(R.id.set_lis_text);
						TextView setday = (TextView) view
								.findViewById(R.id.set_lis_days);
						TextView setremarks = (TextView) view
								.findViewById(R.id.set_remark);
						settext.setText(map.get("setf") + "->"
								+ map.get("setto"));
						setday.setText(map.get("day") + "-"
								+ map.get("daystop"));
						setremarks.setText(map.get("remark"));
					}
				});
		return adapter;

	}

	private class setfromCallBack implements ICallBack {
		@Override
		public void execute(String result) {
			Map<String, Object> tempMap = JsonUtil.jsonToMapObject(result);
			Map<String, String> comm = new HashMap<>();
			// Result "1" means the publish succeeded; any other value only shows a failure toast.
			if ("1".equals(tempMap.get("result").toString())) {
				// Reloads the user when it or the stored car info is missing.
				if (user == null || UserService.getCarInfo(getActivity()) == null) {
					user = UserService.getUser(getActivity());
				}
				// Stores the published route on the local car info and marks it with isMy "Y"
				// before saving it.
				CarInfo car = UserService.getCarInfo(getActivity());
				// 出发地
				car.setYlSource(etFrom.getText().toString());
				// 目的地
				car.setYlDest(etTo.getText().toString());
				// 发布日期
				car.setYlStartDate(jsonday);
				// 失效日期
				car.setYlEndDate(etstopday.getText().toString());
				// 备注
				car.setYRemark(setremark.getText().toString());
				car.setIsMy("Y");
				UserService.saveCarInfo(getActivity(), car);

				// Adds a history row stamped with the current time, holding both texts, both codes
				// and both dates.
				comm.put("time", DateUtil.getCurrDateStr());
				comm.put("cid", car.getCarId());
				comm.put("from", etFrom.getText().toString());
				comm.put("to", etTo.getText().toString());
				comm.put("codefrom", codefrom);
				comm.put("codeto", codeto);
				comm.put("daystop", etstopday.getText().toString());
				comm.put("day", jsonday);
				comm.put("remark", setremark.getText().toString());
				goodService.insertSet(comm);
				Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT).show();
				// Leaves the screen after success.
				getFragmentManager().popBackStack();
			} else {
				Helper.showToast(getActivity(), "请求失败");
			}
			// Re-enabled on both outcomes, so the user can submit again after a failure.
			btnConfirm.setEnabled(true);
		}
	}
}
