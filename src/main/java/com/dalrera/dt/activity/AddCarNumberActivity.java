/*
 * First step of adding a truck. It reads a plate number, checks that it is not empty and that it
 * matches a plate pattern, then asks the server through "driver.existsTruck" with the user id and
 * the upper-cased plate. ReplyOrderCallback handles the reply. addType comes from the launching
 * intent and is kept in a static field.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加车辆：输入车牌号
 */
public class AddCarNumberActivity extends BaseActivity implements View.OnClickListener {
	private UserService userService;
	private UserInfo userInfo;
	EditText carNumberEdit;			//车辆号码
	/**
	 * Static, so the value is shared by every instance and outlives this one.
	 */
	static String addType;
	String carNoText;
	String carNoCache;
	static Map<String,String> extraParams;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car_number);
		addType = getIntent().getStringExtra("addType");	

		userInfo = UserService.getUser(getApplicationContext());
		initViews();
	}

	public void initViews() {
		carNumberEdit = (EditText) findViewById(R.id.edt_car_number);
		nextButton = (Button) findViewById(R.id.btn_add_car_next);
		nextButton.setOnClickListener(this);
		tvTitle.setText(getResources().getString(R.string.binding_truck));
	}

	//=================== 事件监听相关开始===================================
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_car_next:
			if("".equals(carNumberEdit.getText().toString())){
				Toast.makeText(getApplicationContext(), carNumberEdit.getHint(), Toast.LENGTH_SHORT).show();
			}  
			else if (!carNumberEdit.getText().toString().matches("^[\u4e00-\u9fa5]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{4}[a-zA-Z_0-9_\u4e00-\u9fa5]$")) {
				Toast.makeText(getApplicationContext(), "车牌号输入有误", Toast.LENGTH_SHORT).show();
			}else {
				
				// Letters are upper-cased before sending, so the server always gets a capitalised
				// plate.
				String carNo =  carNumberEdit.getText().toString().toUpperCase();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userid", userInfo.getUserId());			
				params.put("carNo", carNo.toUpperCase());
				
				ApiClient.request(getApplicationContext(),"driver.existsTruck", params,new ReplyOrderCallback(this));
			}
			break;
		default:
			break;
		}
	}

	//=================== click相关结束 end===================================	
	//重写标题栏中的返回方法，关闭当前页面
	protected void onTitleBack() {		
		// The title bar's back action just closes this screen.
		finish();
	}
}
