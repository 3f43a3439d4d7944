/*
 * Form screen that binds a truck to the logged-in user. The "isGps" extra ("Y" or "N") decides
 * which of two layouts shows, which fields are checked and which API method submitBinding calls.
 * onCreate reads the plate, cid and contacts from the intent, falling back to the user's name and
 * phone, and initViews wires the views and asks for truck types in the no-GPS case. onClick checks
 * the fields and either submits or asks for confirmation when the contact phone is not the user's.
 * onActivityResult writes the chosen route from SiteDestinationActivity into the route text.
 * Server replies go to callback objects built with this activity.
 */
package com.dalrera.dt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.HashMap;
import java.util.List;

public class AddCarInfoActivity extends BaseActivity implements
		View.OnClickListener {
	
	//============= view引用相关定义 ===========================================
	private Button bindButton;
	//有gps车辆相关  
	private LinearLayout gpsLayout;
	/**
	 * GPS-truck fields: terminal number, owner and owner phone.
	 */
	private EditText gpsInfoEdit;
	private EditText ownerEdit,ownerTelEdit;
	TextView dailyRouteText;		//线路
	private EditText contactEdit,contactTelEdit;
	//无gps车辆相关
	private LinearLayout unbindGpsLayout;
	/**
	 * No-GPS fields: color and type spinners plus brand, length and weight.
	 */
	private Spinner colorSpinner;
	Spinner typeSpinner;
	private EditText brandEdit,lengthEdit,weightEdit;
	TextView dailyRouteNoGpsText;	//线路
	private EditText contactNoGpsEdit,contactTelNoGpsEdit;
	//============= view引用相关定义结束 =======================================
	
	//============= tools相关定义 ==============================================
	private UserService userService;	//登录用户相关缓存服务类
	UserInfo userInfo;					//登录用户实体类
	private Intent intent;				//应从上一页面跳转过来,取参数
	//============= tools相关定义结束 ==========================================
	
	//============= 参数相关定义 ===============================================
	List<String> provinceList;
	/**
	 * isGps must be present. Values other than "Y" and "N" leave both layouts as inflated, and the
	 * bind button then does nothing.
	 */
	private String carNo,cid,contacts,contactTel,isGps;
	String type;
	String addType;
	/**
	 * Request code for the route picker; onActivityResult matches on it.
	 */
	private final int siteRequestCode = 1;		//选择运营路线的请求码
	//============= 参数相关定义结束 ===========================================


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car_info);
		tvTitle.setText(getResources().getString(R.string.binding_truck));
		userInfo = UserService.getUser(getApplicationContext());
		
		intent = getIntent();
		// The carNo extra must be present and is upper-cased here. It is sent only on the no-GPS
		// path.
		carNo = intent.getStringExtra("carNo").toUpperCase();
		isGps = intent.getStringExtra("isGps");
		cid = intent.getStringExtra("cid");
		type = intent.getStringExtra("type");
		addType = intent.getStringExtra("addType");
		// When StringUtil.isEmpty reports the extra as empty, the logged-in user's name (and, next
		// line, phone) fills the contact fields.
		contacts = StringUtil.isEmpty(intent.getStringExtra("contacts"))?userInfo.getUserName():intent.getStringExtra("contacts");
		contactTel = StringUtil.isEmpty(intent.getStringExtra("contactTel"))?userInfo.getTel():intent.getStringExtra("contactTel");
		
		initViews();
	}
	
	/**
	 * 初始化UI显示
	 */
	public void initViews() {
		// 绑定GPS车辆相关的布局view
		gpsLayout = (LinearLayout) findViewById(R.id.layout_bind_gps);
		gpsInfoEdit = (EditText) findViewById(R.id.edt_gps_info);
		ownerEdit = (EditText) findViewById(R.id.edt_car_owner);
		ownerTelEdit = (EditText) findViewById(R.id.edt_car_owner_tel);
		dailyRouteText = (TextView) findViewById(R.id.tv_car_daily);
		dailyRouteText.setOnClickListener(this);
		contactEdit = (EditText) findViewById(R.id.edt_business_contract);
		contactEdit.setText(contacts);
		contactTelEdit = (EditText) findViewById(R.id.edt_business_contract_tel);
		contactTelEdit.setText(contactTel);

		// 无GPS车辆的布局
		unbindGpsLayout = (LinearLayout) findViewById(R.id.layout_unbind_gps);
		colorSpinner = (Spinner) findViewById(R.id.sp_add_car_color);
		// The color spinner gets its choices from a fixed resource array, while the type spinner
		// gets no adapter here.
		String[] colorData =  getResources().getStringArray(R.array.car_no_color);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, colorData);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		colorSpinner.setAdapter(adapter);
		typeSpinner = (Spinner) findViewById(R.id.sp_add__car_type);
		lengthEdit = (EditText) findViewById(R.id.edt_car_length);
		weightEdit = (EditText) findViewById(R.id.edt_car_weight);
		brandEdit = (EditText) findViewById(R.id.edt_car_brand);
		dailyRouteNoGpsText = (TextView) findViewById(R.id.tv_car_daily_no_gps);
		dailyRouteNoGpsText.setOnClickListener(this);
		contactNoGpsEdit = (EditText) findViewById(R.id.edt_business_contract_no_gps);
		contactNoGpsEdit.setText(contacts);
		contactTelNoGpsEdit = (EditText) findViewById(R.id.edt_business_contract_tel_no_gps);
		contactTelNoGpsEdit.setText(contactTel);

		bindButton = (Button) findViewById(R.id.btn_binding_truck);
		bindButton.setOnClickListener(this);

		// Only the layout that matches isGps is shown.
		if (isGps.equals("Y")) {
			gpsLayout.setVisibility(View.VISIBLE);
			unbindGpsLayout.setVisibility(View.GONE);
		} else if (isGps.equals("N")) {
			gpsLayout.setVisibility(View.GONE);
			unbindGpsLayout.setVisibility(View.VISIBLE);
		}
		// Requests truck types only when isGps is "N".
		loadTruckTypes();
	}

	
	//=================== click监听相关开始===================================
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_binding_truck: 				 // 提交绑定车辆

			// 校验输入框，
			if (isGps.equals("Y")) {
				// Checks run in order and stop at the first empty field, showing that field's
				// hint. This branch compares the raw text to "", so spaces pass, while the no-GPS
				// branch trims.
				if (gpsInfoEdit.getText().toString().equals("")) {
					Toast.makeText(AddCarInfoActivity.this, gpsInfoEdit.getHint(),Toast.LENGTH_SHORT).show();
				} else if (ownerEdit.getText().toString().equals("")) {
					Toast.makeText(AddCarInfoActivity.this, ownerEdit.getHint(), Toast.LENGTH_SHORT).show();
				} else if (ownerTelEdit.getText().toString().equals("")) {
					Toast.makeText(AddCarInfoActivity.this, ownerTelEdit.getHint(), Toast.LENGTH_SHORT).show();
				} else if (contactEdit.getText().toString().equals("")) {
					Toast.makeText(AddCarInfoActivity.this, "请输入业务联系人！", Toast.LENGTH_SHORT).show();
				} else if (contactTelEdit.getText().toString().equals("")) {
					Toast.makeText(AddCarInfoActivity.this, "请输入业务联系电话！", Toast.LENGTH_SHORT).show();
				} else if (!userInfo.getTel().equals(contactTelEdit.getText().toString())) {
					//弹出非本人设置的提醒
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.alert_title_prompt);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setMessage("业务联系电话非本人，可能无法联系到你，是否继续？");
					builder.setPositiveButton(R.string.goods_cancel_yes,new ConfirmContinueListener(this));
					builder.setNegativeButton(R.string.goods_cancel_no, new CancelContinueListener(this));
					builder.show();
				} else {
					submitBinding();
				}

			} else if (isGps.equals("N")) {
				// Brand is not checked, so it may be sent empty.
				if (colorSpinner.getSelectedItem().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入车辆颜色",Toast.LENGTH_SHORT).show();
				} else if (typeSpinner.getSelectedItem() == null || typeSpinner.getSelectedItem().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入车辆类型",Toast.LENGTH_SHORT).show();
				}  else if (lengthEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), lengthEdit.getHint(),Toast.LENGTH_SHORT).show();
				} else if (weightEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), weightEdit.getHint(),Toast.LENGTH_SHORT).show();
				} else if (contactNoGpsEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入业务联系人",Toast.LENGTH_SHORT).show();
				} else if (contactTelNoGpsEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入业务联系电话",Toast.LENGTH_SHORT).show();
				} else if (!userInfo.getTel().equals(contactTelNoGpsEdit.getText().toString())) {
					//弹出非本人设置的提醒
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.alert_title_prompt);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setMessage("业务联系电话非本人，可能无法联系到你，是否继续？");
					builder.setPositiveButton(R.string.goods_cancel_yes,new ConfirmContinueNoGpsListener(this));
					builder.setNegativeButton(R.string.goods_cancel_no,new CancelContinueNoGpsListener(this));
					builder.show();
				} else {
					submitBinding();
				}
			}

			break;

		case R.id.tv_car_daily:						// 有GPS的车辆添加运营路线
			// Both route fields open the same picker with the same request code, and the result
			// goes to whichever field matches isGps.
			Intent intent = new Intent(this, SiteDestinationActivity.class);
			intent.putExtra("add", "add");
			startActivityForResult(intent, siteRequestCode);
			break;
			
		case R.id.tv_car_daily_no_gps:				// 无GPS的车辆添加运营路线
			Intent intent2 = new Intent(this, SiteDestinationActivity.class);
			intent2.putExtra("add", "add");
			startActivityForResult(intent2, siteRequestCode);
			break;
			
		default:
			break;
		}
	}

	/* (非 Javadoc) 
	 * Called when an activity you launched exits,启动返回时执行相应方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<String> arrayList = null;
		switch (requestCode) {
		case siteRequestCode:
			if (resultCode == RESULT_OK) {
				// On RESULT_OK the result must carry a "siteprovince" string list.
				arrayList = data.getExtras().getStringArrayList("siteprovince");
				if (isGps.equals("Y")) {
					if (arrayList.size() > 0) {
						int count = arrayList.size();
						// The list is joined with commas by reading the text back on each pass.
						// Example: ["A","B","C"] gives "A", then "A,B", then "A,B,C". An empty
						// list leaves the text unchanged.
						dailyRouteText.setText(arrayList.get(0));
						for (int i = 0; i < count - 1; i++) {
							dailyRouteText.setText(dailyRouteText.getText().toString() + ","
									+ arrayList.get(i + 1));
						}
					}

				} else if (isGps.equals("N")) {
					if (arrayList.size() > 0) {
						int count = arrayList.size();
						dailyRouteNoGpsText.setText(arrayList.get(0));
						for (int i = 0; i < count - 1; i++) {
							dailyRouteNoGpsText.setText(dailyRouteNoGpsText.getText().toString() + ","
											+ arrayList.get(i + 1));
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 绑定车辆
	 */
	final void submitBinding() {
		// The GPS path identifies the truck by cid and terminal number, and the no-GPS path by
		// carNo. Both send the contact and route fields.
		if (isGps.equals("Y")) { 					// 绑定的有GPS的车辆

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", userInfo.getUserId());
			params.put("cid", cid);
			params.put("terminalNo", gpsInfoEdit.getText().toString());
			params.put("egalPerson", ownerEdit.getText().toString());
			params.put("egalPersonPhone", ownerTelEdit.getText().toString());
			params.put("contacts", contactEdit.getText().toString());
			params.put("contactTel",contactTelEdit.getText().toString());
			params.put("oftenRunArea", dailyRouteText.getText().toString());
			ApiClient.request(AddCarInfoActivity.this, "driver.bindingGpsTruck",
					params, new GpsBindCallback(this));

		} else { 								// 绑定的是无GPS的车辆
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", userInfo.getUserId());
			params.put("carNo", carNo);
			// The spinner values are sent as their displayed strings.
			params.put("color", colorSpinner.getSelectedItem().toString());
			params.put("brand", brandEdit.getText().toString());
			params.put("model",typeSpinner.getSelectedItem().toString());
			params.put("cLength", lengthEdit.getText().toString());
			params.put("cWeight", weightEdit.getText().toString());
			params.put("contacts", contactNoGpsEdit.getText().toString());
			params.put("contactTel", contactTelNoGpsEdit.getText().toString());
			params.put("oftenRunArea", dailyRouteNoGpsText.getText().toString());
			ApiClient.request(this, "driver.bindingNormalTruck", params,
					new NormalBindCallback(this));
		}
	}
	//=================== click监听相关结束===================================	
	
	/**
	 * 动态加载无GPS车辆的车辆类型
	 */
	public void loadTruckTypes(){
		if (isGps.equals("N")) {
			// Sends an empty parameter map; TruckTypeCallback handles the reply.
			ApiClient.request(this, "dict.getTruckType", new HashMap<String, String>(),new TruckTypeCallback(this));
		}
	}
}
