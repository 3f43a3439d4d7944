/*
 * Lets the user step through a three-level area tree of provinces, cities and districts, and
 * returns the chosen area codes to the caller. Each level is fetched from "driver.getArea" with
 * the current parentCode, and DestinationAreaCallback rebuilds the list from the reply. A row tap
 * goes down one level, and messages from the adapter through handler set the level from the code's
 * suffix and fetch again. Tapping the header text goes back up. The fields level, parentCode,
 * lastSelected and the name and code lists are shared by all these paths, and finishWithResult
 * packs them into the result intent.
 */
package com.dalrera.dt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.adapter.SiteDestinationAdapter;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.view.FixGridLayout;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteDestinationActivity extends BaseActivity implements View.OnClickListener {

	 private String toCode;
	List<Map<String, String>> siteList;
	ListView listSites;
	String parentCode = "";
	String provinceCode = "";
	String cityCode = "";
	/**
	 * Depth of the list on screen: 0 for provinces, 1 for cities and 2 for districts.
	 * updateSelection reads it to choose between the header text and a tag view.
	 */
	int level = 0;
	String lastSelected = "";
	String levelFlag = "";
	String addExtra;
	private Button siteButton;
	private FixGridLayout siteLayout;
	RelativeLayout destinationLayout;
	private TextView destinationText;
	private ScrollView scrollView;
	private SiteDestinationAdapter adapter;
	private UserInfo userInfo;
	/**
	 * Names picked at level 0, in order; the header text is rebuilt from them when one is
	 * unpicked.
	 */
	private List<String> pathNames = new ArrayList<String>();
	/**
	 * Tag views under the list, keyed by area code so that an unpick removes the matching view.
	 */
	private Map<String, TextView> tagViews = new HashMap<String, TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_destination);
		tvTitle.setText(getResources().getString(R.string.car_daily));
		userInfo = UserService.getUser(this);
		this.toCode = getIntent().getStringExtra("toCode");

		addExtra = getIntent().getStringExtra("add");
		siteButton = (Button) findViewById(R.id.site_destination_btn);
		listSites = (ListView) findViewById(R.id.list_site_destination);
		siteLayout = (FixGridLayout) findViewById(R.id.site_lay);
		destinationLayout = (RelativeLayout) findViewById(R.id.lay_destination);
		destinationText = (TextView) findViewById(R.id.destination);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		destinationText.setOnClickListener(this);
		provinces = new ArrayList<String>();
		provinces = new ArrayList<String>();
		cities = new ArrayList<String>();
		districts = new ArrayList<String>();
		selectedCodes = new ArrayList<String>();
		// parentCode is still empty here, so the first request sends an empty parentCode.
		requestArea(new DestinationAreaCallback());
		siteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finishWithResult();

			}
		});

	}

	/**
	 * Shows a pick (what 1) or an unpick (what 2) in the header or the tags, or clears all tags
	 * (what 3). For 1 and 2, msg.obj is a map with CODE and TEXT; for 3 it is not read.
	 */
	private void updateSelection(Message msg) {
		@SuppressWarnings("unchecked")
		final Map<String, Object> stemMap = (Map<String, Object>) msg.obj;

		switch (msg.what) {
		case 1:

			if (level == 0) {
				destinationText.setText(destinationText.getText().toString()
						+ (String) stemMap.get("TEXT") + "  ");
				pathNames.add((String) stemMap.get("TEXT"));
			} else {
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				siteLayout.addView(textView, layoutParams);
				textView.setText((String) stemMap.get("TEXT"));
				textView.setTextSize(23);
				textView.setTextColor(getResources().getColor(R.color.black));
				textView.setPadding(10, 0, 0, 0);
				tagViews.put((String) stemMap.get("CODE"), textView);
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
			break;
		case 2:

			if (level == 0) {
				// The name must already be in pathNames: otherwise lastIndexOf gives -1 and
				// remove(-1) throws IndexOutOfBoundsException. If a name appears twice, its last
				// copy goes.
				pathNames
						.remove(pathNames.lastIndexOf(stemMap.get("TEXT")));
				destinationText.setText("");
				for (int i = 0; i < pathNames.size(); i++) {
					destinationText.setText(destinationText.getText().toString()
							+ pathNames.get(i) + "  ");
				}
			} else {
				this.siteLayout.removeView(tagViews.get(stemMap.get("CODE")));
			}
			break;
		case 3:

			this.siteLayout.removeAllViews();
			break;
		default:
			break;
		}

	}

	private void initList() {

		// A new adapter is built for each reply, and it is handed handler, whose messages carry
		// what 1 or 2 and a CODE/TEXT map.
		adapter = new SiteDestinationAdapter(siteList, this, handler);
		listSites.setAdapter(adapter);
		listSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, String> selection = siteList.get(position);
				lastSelected = selection.get("CODE");

				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = selection;
				// updateSelection runs while level is still the tapped row's level, so a tap on a
				// province goes into the header text.
				updateSelection(msg);
				level += 1;
				parentCode = selection.get("CODE");
				(level == 1 ? provinces : level == 2 ? cities : districts).add(selection.get("TEXT"));
				requestArea(new DestinationAreaCallback());

			}
		});
	}

	private void requestArea(ResultCallback callback) {
		ApiClient.request(this, "driver.getArea", buildParams(),
				callback);

	}

	private Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getUserId());
		params.put("parentCode", parentCode);

		return params;
	}

	/**
	 * The level comes from the code's suffix. With "120000", "120100" and "120101", a pick gives
	 * level 0, 1 and 2. The "0000" test comes first because such codes also end in "00".
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			updateSelection(msg);
			@SuppressWarnings("unchecked")
			String code = ((Map<String, String>) msg.obj).get("CODE");
			if (msg.what == 1) {
				if (code.endsWith("0000")) {
					level = 0;
					destinationLayout.setVisibility(View.GONE);
					selectedCodes.clear();
					cities.clear();
					districts.clear();
				} else if (code.endsWith("00")) {
					level = 1;
					selectedCodes.clear();
					cities.clear();
					districts.clear();
				} else {
					level = 2;
				}
				lastSelected = code;

			} else if (msg.what == 2) {
				// An unpick clears the lists below the unpicked code's level and lowers level by
				// one. For a district, the earlier pick held in lastSelected is removed before
				// lastSelected becomes code.
				if (code.endsWith("0000")) {
					selectedCodes.clear();
					cities.clear();
					provinces.clear();
				} else if (code.endsWith("00")) {
					selectedCodes.clear();
					cities.clear();
				} else {
					destinationLayout.setVisibility(View.VISIBLE);
					selectedCodes.remove(lastSelected);
					districts.remove(lastSelected);
				}
				lastSelected = code;
				level -= 1;
			}
			// parentCode follows the latest pick or unpick, so the request at the end lists that
			// code's children.
			parentCode = lastSelected;
			if (lastSelected.endsWith("0000")) {
				provinceCode = lastSelected;
				cityCode = "0000";
			} else if (lastSelected.endsWith("00")) {
				cityCode = lastSelected;
			}
			// At level 2 with no code held, finishWithResult falls back to returning parentCode.
			if (selectedCodes.size() >= 1 || level == 2) {
				siteButton.setEnabled(true);
			} else {
				siteButton.setEnabled(false);
			}
			requestArea(new DestinationAreaCallback());
		}
	};

	/**
	 * 返回数据
	 */
	final void finishWithResult() {
		// The ticked rows of the shown level are picked; if none is, parentCode is returned
		// instead. Codes are joined with commas: ["a","b"] gives "a,b".
		for (Map<String, String> site : siteList) {
			if ("Y".equals(site.get("isselect"))) {
				selectedCodes.add(site.get("CODE"));
				(level == 0 ? provinces : level == 1 ? cities : districts).add(site.get("TEXT"));
			}
		}
		if (selectedCodes.isEmpty()) {
			this.selectedCodes.add(parentCode);
		}
		StringBuffer buffer = new StringBuffer();
		for (String str : this.selectedCodes) {
			buffer.append(str).append(",");
		}
		if (buffer.length() > 0) {
			buffer.setLength(buffer.length() - 1);
		}

		Intent intent = new Intent();
		// The casts hold because onCreate creates all three lists as ArrayList.
		intent.putStringArrayListExtra("siteprovince",
				(ArrayList<String>) provinces);
		intent.putStringArrayListExtra("sitecity", (ArrayList<String>) cities);
		intent.putStringArrayListExtra("sitedistrict",
				(ArrayList<String>) districts);
		intent.putExtra("code", buffer.toString());
		setResult(Activity.RESULT_OK, intent);

		finish();

	}

	List<String> provinces;
	List<String> cities;
	List<String> districts;
	List<String> selectedCodes;

	/**
	 * Runs on each area reply. A null rsObj leaves the list and the header as they were.
	 */
	class DestinationAreaCallback implements ResultCallback {

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(HttpResult result) {
			if (result.getRsObj() != null) {
				siteList = (List<Map<String, String>>) result.getRsObj();

				initList();
				if (provinces.isEmpty()) {
					// 显示省
					levelFlag = "gone";
				} else if (cities.isEmpty()) {
					// 显示地级市
					levelFlag = "1";
				} else if (districts.isEmpty()) {
					// 显示县级市
					levelFlag = "2";
				}
				// The header reads provinces.get(0) at level 1 and cities.get(0) at level 2 when
				// those lists are filled.
				if (level == 1) {
					destinationLayout.setVisibility(View.VISIBLE);
					destinationText.setText(provinces.isEmpty() ? "" : provinces.get(0));
				} else if (level == 2) {
					destinationText.setText((provinces.isEmpty() ? "" : provinces.get(0)) + "-"
							+ (cities.isEmpty() ? "" : cities.get(0)));
				} else if (level == 0) {
					destinationLayout.setVisibility(View.GONE);
					destinationText.setText("");
				}

				if (!"".equals(parentCode)) {
				

					listSites.setEnabled(true);
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		Message msg = Message.obtain();
		switch (v.getId()) {
		case R.id.destination:
			if (level == 2) {
				cities.clear();
				districts.clear();
				selectedCodes.clear();
				level = 1;
				cityCode = "";
				lastSelected = "";
			} else if (level == 1) {
				provinceCode = "";
				lastSelected = "";
				level = 0;
				selectedCodes.clear();
				cities.clear();
				provinces.clear();
			} else if (level == 0) {
				break;
			}
			// what 3 removes all tag views; msg.obj stays null, which case 3 does not read.
			msg.what = 3;
			updateSelection(msg);
			parentCode = provinceCode;
			requestArea(new DestinationAreaCallback());
			break;
		}

	}

}
