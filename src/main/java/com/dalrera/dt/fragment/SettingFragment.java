/*
 * Edits one property of the cached car, chosen by the "tag" argument, and sends it to the server.
 * onCreateView binds the views and buttons, then ints() sets the label, input limits and current
 * value for that tag, and fetches the truck-type list when the tag is "model". The confirm button
 * checks the input, disables itself and posts /driver/editTruck with the map from settParam(). On
 * a reply of "1", settCallBack writes the same value into the cached car through user(), saves it
 * and leaves the screen. brand, car and the views are shared by these steps, so settParam() and
 * user() must handle the same tags in the same way.
 */
package com.dalrera.dt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingFragment extends BaseFragment {
	private EditText setting_edit;
	private TextView setting_name;
	private TitleView title;
	private Button yes, no;
	private LinearLayout llModel;
	
	private Spinner setCarModel;
	private List<String> arr;// 车型

	/**
	 * Root view returned by onCreateView; its context serves the saves and toasts in settCallBack.
	 */
	private View sett;
	/**
	 * The "tag" argument. It picks the field in ints(), settParam() and user(), and is also sent
	 * as the request key, e.g. "carColor".
	 */
	private String brand;

	private UserService userService;

	private UserInfo user;

	/**
	 * Cached car read once when the view is made; user() changes and saves this same object.
	 */
	private CarInfo car;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sett = inflater.inflate(R.layout.stetting, container, false);
		title = (TitleView) sett.findViewById(R.id.title);
		llModel = (LinearLayout) sett.findViewById(R.id.ll_model);
		setting_name = (TextView) sett.findViewById(R.id.setting_name);
		setCarModel=(Spinner) sett.findViewById(R.id.setting_car_model);
		setting_edit = (EditText) sett.findViewById(R.id.setting_edit);
		yes = (Button) sett.findViewById(R.id.yes);
		no = (Button) sett.findViewById(R.id.no);
		// The fragment must be created with arguments holding "tag"; getArguments() is used with
		// no null check.
		brand = getArguments().getString("tag");
		user = UserService.getUser(getActivity());
		car = UserService.getCarInfo(getActivity());
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without sending anything, so the cached car stays as it was.
				getFragmentManager().popBackStack();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("cLength".equals(brand)||"cWeight".equals(brand)){
					String content=setting_edit.getText().toString();
					if(content==null||content.equals("")){
						Toast.makeText(getActivity(), "请输入修改内容", Toast.LENGTH_SHORT).show();
						return;
					}
					// Accepts digits with at most one dot, e.g. "12.5", "125", ".5" and "12.";
					// "1.2.3" or "abc" fail. Passing this check is what lets settParam() and
					// user() build a BigDecimal from the text without a parse error.
					String radix="^\\d+\\.?\\d+$|^\\d+$|^\\.?\\d$|^\\d+\\.?$";
					if(!content.matches(radix)){
						Toast.makeText(getActivity(), "输入有误", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Until the type list has arrived, or when it came back empty, no model is selected.
				if("model".equals(brand)&&setCarModel.getSelectedItem()==null){
					Toast.makeText(getActivity(), "请输入车辆类型", Toast.LENGTH_SHORT).show();
					return;
				}
				// Disabled before the request so repeated taps cannot send it twice; settCallBack
				// enables it again after either outcome.
				yes.setEnabled(false);
				settDataNoProgress(new settCallBack());
				InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(setting_edit.getWindowToken(),0);
			}
		});
		title.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				getFragmentManager().popBackStack();
			}
		});

		ints();
		return sett;
	}

	private void ints() {
		// Each branch sets the label, a length limit and the current value; a tag not listed here
		// leaves the layout's defaults in place.
		if ("brand".equals(brand)) {
			setting_name.setText(R.string.lbl_car_brand);
			setting_edit.setHint(R.string.hint_car_brand);
			setting_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			setting_edit.setText(car.getBrand());
		} else if ("model".equals(brand)) {// 获取车型数据
			// The spinner replaces the text field for this tag, and its entries come from
			// /dict/getTruckType.
			llModel.setVisibility(View.VISIBLE);
			setting_edit.setVisibility(View.GONE);
			setting_name.setText(R.string.lbl_car_model);
			HashMap<String, String> param = new HashMap<String, String>();
			DefaultHttpRequest.defaultReqest(getActivity(), "/dict/getTruckType", param,
					new ICallBack() {
						@Override
						public void execute(String result) {
							Map<String, Object> resultInfo = JsonUtil.jsonToMapObject(result);
							List<Map<String, String>> arrays = new ArrayList<Map<String,String>>();
							// When result is not "1" no adapter is set, so the spinner stays empty
							// and the confirm check blocks submission.
							if ("1".equals(resultInfo.get("result").toString())) {
								arrays = (List<Map<String, String>>) resultInfo.get("rsobj");
								arr=new ArrayList<String>();
								for (int i = 0; i < arrays.size(); i++) {
									// The "text" value of each returned entry becomes one spinner
									// item, in the order the server sent them.
									arr.add(MapUtils.getString(arrays.get(i), "text"));
								}
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										getActivity(), R.layout.car_model_spinner_item, arr);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								setCarModel.setAdapter(adapter);
								// Selects the entry equal to the car's current model. If several
								// names match, the last one stays selected; if none match, the
								// first item does.
								for (int i = 0; i < arr.size(); i++) {//根据车型名称设定前车型为所属车型为选中值
									if(car.getModel().equals(arr.get(i))){
										setCarModel.setSelection(i);
									}
								}
							}
						}
					});
		} else if ("cLength".equals(brand)) {
			setting_name.setText(R.string.car_length);
			setting_edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			setting_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
			String carLength=car.getCarLength();
			// A stored value such as "0.1234" has six characters but the field takes five, so the
			// leading zero is dropped to show ".1234"; the BigDecimal step on save puts it back.
			if(carLength.length()==6&&carLength.substring(0, 2).equals("0.")){
				carLength=carLength.substring(1, carLength.length());
			}
			setting_edit.setText(carLength);
		} else if ("cWeight".equals(brand)) {
			setting_name.setText(R.string.car_weight);
			setting_edit.setInputType(InputType.TYPE_CLASS_PHONE);
			setting_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
			String carWeight=car.getCarWeight();
			// Same trimming as for the length, e.g. "0.5000" shows as ".5000".
			if(carWeight.length()==6&&carWeight.substring(0, 2).equals("0.")){
				carWeight=carWeight.substring(1, carWeight.length());
			}
			setting_edit.setText(carWeight);
		} else if ("cVolume".equals(brand)) {
			setting_name.setText(R.string.car_volume);
			setting_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			setting_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
			setting_edit.setText(car.getCarVolume());
		} else if ("carColor".equals(brand)) {
			setting_name.setText(R.string.lbl_car_color);
			setting_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			setting_edit.setText(car.getCarColor());
		} else if ("contacts".equals(brand)) {
			setting_name.setText(R.string.text_business);
			setting_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			setting_edit.setText(car.getContacts());
		} else if ("contactTel".equals(brand)) {
			setting_name.setText(R.string.text_business_phone);
			setting_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			setting_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			setting_edit.setText(car.getContactTel());
		}

	}

	// 提交数据
	private void settDataNoProgress(ICallBack callBack) {
		DefaultHttpRequest.defaultReqestNoProgress(getActivity(), "/driver/editTruck",
				settParam(), callBack);
	}

	// 提交参数
	private Map<String, String> settParam() {
		Map<String, String> map = new HashMap<String, String>();
		// Every request carries the user id and the car id; cid is read again from UserService
		// rather than from the car field.
		map.put("userid", user.getUserId());
		map.put("cid", UserService.getCarInfo(getActivity()).getCarId());
		if("model".equals(brand)){
			// The tag itself is the parameter name, so the selected type name is sent under
			// "model".
			map.put(brand, setCarModel.getSelectedItem().toString());
		}else if("cLength".equals(brand)||"cWeight".equals(brand)){
			String inputResult=setting_edit.getText().toString();
			// Normalises the checked text: "12." is sent as "12" and ".5" as "0.5".
			BigDecimal input=new BigDecimal(inputResult);
			map.put(brand, input.toString());
		} else {
			map.put(brand, setting_edit.getText().toString());
		}
		return map;
	}

	/**
	 * Copies the submitted value into the cached car, using the same tag choice and BigDecimal
	 * normalisation as settParam(), then saves it. It is called only from settCallBack after a
	 * reply of "1".
	 */
	private void user() {
		if ("brand".equals(brand)) {
			car.setBrand(setting_edit.getText().toString());
		} else if ("model".equals(brand)) {
			car.setModel(setCarModel.getSelectedItem().toString());
		} else if ("cLength".equals(brand)) {
			String lengths=setting_edit.getText().toString();
			BigDecimal length=new BigDecimal(lengths);
			car.setCarLength(length.toString());
		} else if ("cWeight".equals(brand)) {
			String Weights=setting_edit.getText().toString();
			BigDecimal Weight=new BigDecimal(Weights);
			car.setCarWeight(Weight.toString());
		} else if ("cVolume".equals(brand)) {
			car.setCarVolume(setting_edit.getText().toString());
		} else if ("carColor".equals(brand)) {
			car.setCarColor(setting_edit.getText().toString());
		} else if ("contacts".equals(brand)) {
			car.setContacts(setting_edit.getText().toString());
		} else if ("contactTel".equals(brand)) {
			car.setContactTel(setting_edit.getText().toString());
		}

		UserService.saveCarInfo(sett.getContext(), car);
	}
	// 提交结果回调
	private class settCallBack implements ICallBack {
		@Override
		public void execute(String result) {
			Map<String, Object> resultInfo = JsonUtil.jsonToMapObject(result);
			if ("1".equals(resultInfo.get("result").toString())) {// 0失败
				// The local car is updated only after the server accepts the change, so a failed
				// request leaves the cache untouched.
				// The answer may come after the user has gone back, when the fragment has no
				// activity: the view's context still saves the car and shows the message.
				user();
				Toast.makeText(sett.getContext(), R.string.success, Toast.LENGTH_SHORT).show();
				if (isAdded()) {
					getFragmentManager().popBackStack();
				}
				
			} else {
				Toast.makeText(sett.getContext(), R.string.fail, Toast.LENGTH_SHORT).show();
			}
			// Reached after either outcome, so the user can submit again.
			yes.setEnabled(true);
		}
	}
}
