/*
 * Screen for registering a vehicle: it collects plate number, GPS terminal number, owner name,
 * owner phone and a plate colour from a spinner, validates them and posts them to
 * /driver/addUserTruck. onCreate loads the current user, then addcar binds the views and button; a
 * click runs AddAffirm, which on success sends addcarParam through carstopDataNoProgress, and the
 * server response arrives in carstopCallBack.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class AddCarActivity extends BaseActivity {


	private EditText TxtAddCarNo;
	private EditText AddGPSLOGIN;
	private EditText AddEgalPerson;
	private EditText AddEgalPersonPhone;
	private Spinner SpAddCarNoColor;
	private Button BtnAddCar;

	private String txtaddcarno;
	private String addgpsloguin;
	private String addegalperson;
	private String addegalpersonphone;
	private String addcolor;

	private UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car_information);
		user = UserService.getUser(this);
		addcar();

	}
	private void addcar() {
		TxtAddCarNo = (EditText) findViewById(R.id.txt_add_car_no);
		AddGPSLOGIN = (EditText) findViewById(R.id.add_GPS_LOGIN);
		AddEgalPerson = (EditText) findViewById(R.id.add_egal_person);
		AddEgalPersonPhone = (EditText) findViewById(R.id.add_egal_person_phone);
		SpAddCarNoColor = (Spinner) findViewById(R.id.sp_add_car_no_color);
		BtnAddCar = (Button) findViewById(R.id.btn_add_car);

		// Spinner entries come from the car_no_color string array; the selected entry's text is
		// sent as the color value.
		String[] arr = getResources().getStringArray(R.array.car_no_color);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				AddCarActivity.this, R.layout.simple_spinner_item, arr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpAddCarNoColor.setAdapter(adapter);
		BtnAddCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AddAffirm();
			}
		});
	}
	private void AddAffirm() {
		txtaddcarno = TxtAddCarNo.getText().toString();
		addgpsloguin = AddGPSLOGIN.getText().toString();
		addegalperson = AddEgalPerson.getText().toString();
		addegalpersonphone = AddEgalPersonPhone.getText().toString();
		addcolor = SpAddCarNoColor.getSelectedItem().toString();


		// Checks run in order and only the first failure is shown.
		if("".equals(txtaddcarno)){
			Toast.makeText(  this,  "请输入车牌号", Toast.LENGTH_SHORT).show();
		}else if("".equals(addgpsloguin)){
			Toast.makeText(  this,  "请输入GPS终端号", Toast.LENGTH_SHORT).show();
		}else if("".equals(addegalperson)){
			Toast.makeText(  this,  "请输入车主名称", Toast.LENGTH_SHORT).show();
		}else if(!"".equals(addegalpersonphone) && checkPhone(addegalpersonphone)){
			Toast.makeText(  this,  "输入的手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
		}else if("".equals(addcolor)){
			Toast.makeText(  this,  "请选择车牌颜色", Toast.LENGTH_SHORT).show();
		}else if("".equals(addegalpersonphone)){
			Toast.makeText(  this,  "请输入车主联系电话", Toast.LENGTH_SHORT).show();
		}else {
			// Reached only when every check passed; the field values were copied into the string
			// members above, which addcarParam reads.
			carstopDataNoProgress(new carstopCallBack());
		}
	}

	private void carstopDataNoProgress(ICallBack callBack) {
		String methodName = "/driver/addUserTruck";
		DefaultHttpRequest.defaultReqestNoProgress(this, methodName, addcarParam(), callBack);
	}
	/**
	 *  添加车辆请求参数
	 * @return
	 */
	private Map<String, String> addcarParam() {

		Map<String, String> map = new HashMap<String, String>();
		// userid comes from the user loaded in onCreate, so that must have run before any submit.
		map.put("userid", user.getUserId());// 货主id
		map.put("carNo", txtaddcarno);//车牌号
		map.put("terminalNo", addgpsloguin);//GPS终端ID
		map.put("lgalPerson", addegalperson);//车主名称
		map.put("lgalPersonPhone", addegalpersonphone);// 车主电话
		map.put("color", addcolor);//车牌号颜色
		return map;
	}

	private class carstopCallBack implements ICallBack {

		@Override
		public void execute(String result) {
			// 返回结果封装
			Map<String, Object> tempMap = JsonUtil.jsonToMapObject(result);
			// Success means the result field equals the string 1; any other value shows the
			// server's resultInfo text.
			if ("1".equals(tempMap.get("result").toString())) {

				// 成功
				Intent i=new Intent();
				// The user is passed on and this screen is finished, so Back does not return to
				// the filled form.
				i.putExtra("user", user);
				i.setClass(AddCarActivity.this, MainFragmentActivity.class);
				startActivity(i);
				AddCarActivity.this.finish();


			} else {
				// 失败
				Toast.makeText( AddCarActivity.this,  String.valueOf(tempMap.get("resultInfo")), Toast.LENGTH_SHORT).show();

			}
		}

	}
	/**
	 * Returns true when the phone is not exactly 11 digits, so true means invalid; 13800138000
	 * returns false.
	 */
	private boolean checkPhone(String phone) {
		String regex = "^\\d{11}$";
		return !phone.matches(regex);
	}
}
