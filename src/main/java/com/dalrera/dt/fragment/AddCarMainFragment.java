/*
 * Runs a wizard that adds a truck to the logged-in user. The outer fragment reads the reason for
 * adding from its arguments and places the plate-entry step in the sub_fragment container. That
 * step asks the server whether the plate exists. On success it stores the server's vehicle record
 * in the shared static carmap and swaps in either the GPS-binding form or the general vehicle
 * form, adding the swap to the back stack. Each form prefills from carmap, posts to its own
 * endpoint and saves the returned CarInfo through UserService. It then pops itself and the plate
 * step, and opens SetFromToFragment when addType is "2".
 */
package com.dalrera.dt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.MainFragmentActivity;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.LocationService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加车辆向导
 */
public class AddCarMainFragment extends BaseFragment {
	// 添加车辆的原因
	static String addType;
	// 服务端返回的已存在车辆信息
	static Map<String, String> carmap;

	private TitleView title;

	/**
	 * Loaded in onCreate, which runs before onCreateView, so init can hand it to the plate step.
	 */
	private UserInfo user;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = UserService.getUser(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_car_main, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		// Kept in a static field because the nested step classes have no reference to this
		// fragment and read it when a binding succeeds. Each time the wizard opens, the value is
		// overwritten.
		addType = getArguments().getString("addType");

		title = (TitleView) view.findViewById(R.id.title);
		// The keyboard is hidden before popping so it does not stay open over the screen revealed
		// by the pop. The pop removes whatever entry is on top of this fragment manager's back
		// stack.
		title.setOnLeftClickListener( new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);         
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				getFragmentManager().popBackStack();
			}
		});

		// The first step is committed without addToBackStack, so it is not a separate back entry.
		// Back from it pops the wizard's own entry.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.sub_fragment, AddCarFirstFragment.newInstance(this.user));
		ft.commit();
	}

	// ------------------------------------------------------------------------
	// 输入车辆号
	public static class AddCarFirstFragment extends Fragment {
		/**
		 * Set in init and read by both forms after a successful binding. They use this step's
		 * fragment manager to pop the wizard itself.
		 */
		public static AddCarFirstFragment instance;

		EditText etCarNo;
		Spinner spCarNoColor;
		UserInfo user;
		private Button btnNext;
		
		/**
		 * The user travels as a Parcelable argument, so onCreateView reads it from the arguments
		 * rather than from a field set by the caller.
		 */
		public static AddCarFirstFragment newInstance(UserInfo user) {
			AddCarFirstFragment f = new AddCarFirstFragment();

			Bundle b = new Bundle();
			b.putParcelable("user", user);
			f.setArguments(b);

			return f;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.add_car_first, container, false);
			this.user = getArguments().getParcelable("user");
			init(view);

			return view;
		}

		private void init(View view) {
			etCarNo = (EditText) view.findViewById(R.id.txt_add_car_no);
			spCarNoColor = (Spinner) view.findViewById(R.id.sp_add_car_no_color);
			btnNext = (Button) view.findViewById(R.id.btn_next);
			instance = this;
			// The spinner's options come from the car_no_color array, and the selected label text
			// is sent as the color parameter.
			String[] arr = getResources().getStringArray(R.array.car_no_color);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.simple_spinner_item,
					arr);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCarNoColor.setAdapter(adapter);
			btnNext.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
                    // The plate must be exactly seven characters: one CJK ideograph, one ASCII
                    // letter, four letters, digits or underscores, then one letter, digit,
                    // underscore or ideograph. For example, "京A12345" matches, while "京A1234"
                    // fails because it has only six characters.
                    String carNo_pattern  ="^[\u4e00-\u9fa5]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{4}[a-zA-Z_0-9_\u4e00-\u9fa5]$";
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);         
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);         
					// Validation stops at the first failure. An empty field shows its own hint as
					// the toast text.
					if ("".equals(etCarNo.getText().toString())) {
						Toast.makeText(getActivity(), etCarNo.getHint(), Toast.LENGTH_SHORT).show();
                    } else if(!etCarNo.getText().toString().matches(carNo_pattern)){
                        Toast.makeText(getActivity(), "车牌号输入有误", Toast.LENGTH_SHORT).show();
					} else {
						// The pattern is checked on the raw text, so lowercase letters pass and
						// are uppercased only here, before sending.
						final String carNo = etCarNo.getText().toString().toUpperCase();
						final String color = spCarNoColor.getSelectedItem().toString();
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("userid", user.getUserId());
						params.put("carNo", carNo);
						params.put("color", color);
						// The server receives userid, carNo and color and replies with a JSON
						// object whose "result" of "1" means the lookup succeeded.
						DefaultHttpRequest.defaultReqest(getActivity(), "/driver/existsTruck", params, new ICallBack() {
							@SuppressWarnings("unchecked")
							public void execute(String result) {
								try {
									Map<String, Object> map = JsonUtil.jsonToMapObject(result);
									// carmap is reset before the check, so after a failed lookup
									// it is an empty map, not the previous vehicle's data.
									carmap = new HashMap<String, String>();
									if ("1".equals(map.get("result").toString())) {
										carmap = (Map<String, String>) map.get("resultMap");
										// A missing bindingGps value becomes "", which selects the
										// general form.
										String bindingGps = carmap.get("bindingGps") == null ? "" : String
												.valueOf(carmap.get("bindingGps"));
										// The general form is the default. It is replaced by the
										// GPS form only when bindingGps is exactly "Y", which
										// passes the server's cid instead of the plate and color.
										Fragment f = AddCarNoGpsFragment.newInstance(user, carNo, color);
										if ("Y".equals(bindingGps)) {
											f = AddCarGpsFragment.newInstance(user, MapUtils.getString(carmap, "cid"));
										}
										FragmentTransaction ft = getFragmentManager().beginTransaction();
										ft.replace(R.id.sub_fragment, f);
										// Added to the back stack so that back from either form
										// returns to plate entry.
										ft.addToBackStack(null);
										ft.commit();
									} else {
										Toast.makeText(getActivity(), String.valueOf(map.get("resultInfo")), Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									// Any failure in parsing or casting, including a reply with no
									// "result" key, is only printed. The user sees no message.
									e.printStackTrace();
								}
							}
						});
					}
				}
			});
		}
	}

	// ------------------------------------------------------------------------
	// GPS车辆
	public static class AddCarGpsFragment extends Fragment {

		EditText edGpsTerminalNo;
		EditText edEgalPerson;
		EditText edEgalPersonPhone;
		EditText edBusiness;
		EditText edBusinessPhone;

		private Button btnBinding;
		private String cid;
		UserInfo user;

		/**
		 * The cid from the plate lookup is the only vehicle identifier this form sends. Plate and
		 * color are not carried over.
		 */
		public static AddCarGpsFragment newInstance(UserInfo user, String cid) {
			AddCarGpsFragment f = new AddCarGpsFragment();

			Bundle b = new Bundle();
			b.putParcelable("user", user);
			b.putString("cid", cid);
			f.setArguments(b);

			return f;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.add_car_gps, container, false);
			this.user = getArguments().getParcelable("user");
			this.cid = getArguments().getString("cid");
			init(view);

			return view;
		}

		private void init(View view) {
			edGpsTerminalNo = (EditText) view.findViewById(R.id.gps_terminal_no);
			edEgalPerson = (EditText) view.findViewById(R.id.add_egal_person);
			edEgalPersonPhone = (EditText) view.findViewById(R.id.add_egal_person_phone);
			edBusiness = (EditText) view.findViewById(R.id.add_gps_business);
			edBusinessPhone = (EditText) view.findViewById(R.id.add_gps_business_phone);
			btnBinding = (Button) view.findViewById(R.id.btn_binding_truck);

			// The contact fields are prefilled from carmap only when both contacts and contactTel
			// are non-empty. If either is "", both come from the user. For example, contacts "A"
			// with contactTel "" shows the user's own name and phone.
			String contacts = "";
			String contactTel = "";
			if("".equals(MapUtils.getString(carmap, "contacts")) || "".equals(MapUtils.getString(carmap, "contactTel"))){
				contacts = user.getUserName();
				contactTel = user.getTel();
			}else{
				contacts = MapUtils.getString(carmap, "contacts");
				contactTel = MapUtils.getString(carmap, "contactTel");
			}	
			edBusiness.setText(contacts);
			edBusinessPhone.setText(contactTel);

			btnBinding.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);         
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
					// Fields are checked in screen order, and the first empty one produces a toast
					// and stops. The first three show their hints, and the contact fields show
					// fixed texts.
					if ("".equals(edGpsTerminalNo.getText().toString())) {
						Toast.makeText(getActivity(), edGpsTerminalNo.getHint(), Toast.LENGTH_SHORT).show();
					} else if ("".equals(edEgalPerson.getText().toString())) {
						Toast.makeText(getActivity(), edEgalPerson.getHint(), Toast.LENGTH_SHORT).show();
					} else if ("".equals(edEgalPersonPhone.getText().toString())) {
						Toast.makeText(getActivity(), edEgalPersonPhone.getHint(), Toast.LENGTH_SHORT).show();
					} else if ("".equals(edBusiness.getText().toString())) {
						Toast.makeText(getActivity(), "请输入业务联系人", Toast.LENGTH_SHORT).show();
					} else if ("".equals(edBusinessPhone.getText().toString())) {
						Toast.makeText(getActivity(), "请输入业务联系电话", Toast.LENGTH_SHORT).show();
                    } else if (!user.getTel().equals(edBusinessPhone.getText().toString())) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(
                                AddCarGpsFragment.this.getActivity());
                        adb.setTitle(R.string.alert_title_prompt);
                        adb.setIcon(android.R.drawable.ic_dialog_info);
                        adb.setMessage("业务联系电话非本人，可能无法联系到你，是否继续？");
                        adb.setPositiveButton(R.string.goods_cancel_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
										add();
                                    }
                                });
                        adb.setNegativeButton(R.string.goods_cancel_no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });
                        adb.show();
                    }else {
						add();
					}
				}
			});
		}

		/**
		 * Sends the entered fields together with cid to the GPS binding endpoint. On success it
		 * stores the vehicle locally and closes the wizard, and on failure it toasts the server's
		 * resultInfo.
		 */
		final void add(){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", user.getUserId());
			params.put("cid", cid);
			params.put("terminalNo", edGpsTerminalNo.getText().toString());
			params.put("egalPerson", edEgalPerson.getText().toString());
			params.put("egalPersonPhone", edEgalPersonPhone.getText().toString());
			params.put("contacts", edBusiness.getText().toString());
			params.put("contactTel", edBusinessPhone.getText().toString());
			DefaultHttpRequest.defaultReqest(getActivity(), "/driver/bindingGpsTruck", params, new ICallBack() {
				@SuppressWarnings("unchecked")
				public void execute(String result) {
					// Unlike the plate step, this callback has no try/catch, so a malformed reply
					// is not caught here.
					Map<String, Object> map = JsonUtil.jsonToMapObject(result);
					if ("1".equals(map.get("result").toString())) {
						Map<String, String> resultMap = (Map<String, String>) map.get("resultMap");
						// The vehicle is rebuilt from the server's upper-case keys. Brand, type,
						// length, ton and volume default to "" when absent, while id, plate and
						// plate color are copied as returned.
						CarInfo c = new CarInfo();
						c.setCarId(resultMap.get("TRUCK_ID"));
						c.setCarNo(resultMap.get("TRUCK_PLATE"));
						c.setCarNoColor(resultMap.get("TRUCK_PLATE_COLOR"));
						c.setBrand(resultMap.get("TRUCK_BRAND") == null ? "" : String
								.valueOf(resultMap.get("TRUCK_BRAND")));
						c.setModel(resultMap.get("TRUCK_TYPE") == null ? "" : String
								.valueOf(resultMap.get("TRUCK_TYPE")));
						c.setCarLength(resultMap.get("TRUCK_LENGTH") == null ? "" : String
								.valueOf(resultMap.get("TRUCK_LENGTH")));
						c.setCarWeight(resultMap.get("TRUCK_TON") == null ? "" : String
								.valueOf(resultMap.get("TRUCK_TON")));
						c.setCarVolume(resultMap.get("TRUCK_CUNE") == null ? "" : String
								.valueOf(resultMap.get("TRUCK_CUNE")));
						// This path always marks the vehicle as both bound to GPS and having GPS.
						c.setBindingGps(true);
						c.setHasGps(true);
						c.setContacts(MapUtils.getString(resultMap, "CONTACTS"));
						c.setContactTel(MapUtils.getString(resultMap, "CONTACT_TEL"));
						UserService.saveCarInfo(getActivity(), c);
						// The first pop removes this step at once. The second pops one more entry from the
						// manager the first step was added to, the same pop the title's back
						// button performs.
						MainFragmentActivity host = (MainFragmentActivity) getActivity();
						getFragmentManager().popBackStackImmediate();
						AddCarFirstFragment.instance.getFragmentManager().popBackStack();
						// Only the add reason "2" continues to SetFromToFragment after the wizard
						// closes. Any other value just returns to the previous screen.
						if ("2".equals(addType)) {
							SetFromToFragment fragment = new SetFromToFragment();
							host.changeFragment(fragment, true);
						}
					} else {
						Toast.makeText(getActivity(), String.valueOf(map.get("resultInfo")), Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}
	}

	// ------------------------------------------------------------------------
	// 其他车辆
	public static class AddCarNoGpsFragment extends Fragment {
		
		private Button btnBinding;
		private TextView edCarBrand;
		Spinner spCarModel;
		TextView edCarLength;
		TextView edLoadWeight;
		TextView edbusiness;
		TextView edbusinessPh;
		private String carNo;
		private String color;
		UserInfo user;
        /**
         * Holds the truck-type labels from the server, in the same order as the spinner's
         * positions.
         */
        List<String> arr;

		/**
		 * The plate and color come from the plate step, because this form registers a vehicle by
		 * plate rather than by server id.
		 */
		public static AddCarNoGpsFragment newInstance(UserInfo user, String carNo,
                String color) {
			AddCarNoGpsFragment f = new AddCarNoGpsFragment();

			Bundle b = new Bundle();
			b.putParcelable("user", user);
			b.putString("carNo", carNo);
			b.putString("color", color);
			f.setArguments(b);

			return f;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.add_car_no_gps, container, false);
			this.user = getArguments().getParcelable("user");
			this.carNo = getArguments().getString("carNo");
			this.color = getArguments().getString("color");
			init(view);
			return view;
		}

		private void init(View view) {
			btnBinding = (Button) view.findViewById(R.id.btn_binding_truck);
			edCarBrand = (TextView) view.findViewById(R.id.ed_car_brand);
			edCarLength = (TextView) view.findViewById(R.id.ed_car_length);
			edLoadWeight = (TextView) view.findViewById(R.id.ed_load_weight);
			edbusiness = (TextView) view.findViewById(R.id.ed_car_business);
			edbusinessPh = (TextView) view.findViewById(R.id.ed_business_ph);
			spCarModel = (Spinner) view.findViewById(R.id.add_car_sp_car_model);
			// Brand, length and weight are prefilled from the server's record, so an existing
			// vehicle's values appear ready for editing.
			edCarBrand.setText(MapUtils.getString(carmap, "brand"));
			edCarLength.setText(MapUtils.getString(carmap, "cLength"));
			edLoadWeight.setText(MapUtils.getString(carmap, "cWeight"));
			String contacts = "";
			String contactTel = "";
			// Same rule as the GPS form: the user's own name and tel are used unless both contact
			// values from the server are non-empty.
			if("".equals(MapUtils.getString(carmap, "contacts")) || "".equals(MapUtils.getString(carmap, "contactTel"))){
				contacts = user.getUserName();
				contactTel = user.getTel();
			}else{
				contacts = MapUtils.getString(carmap, "contacts");
				contactTel = MapUtils.getString(carmap, "contactTel");
			}	
			edbusiness.setText(contacts);
			edbusinessPh.setText(contactTel);
			
			HashMap<String, String> param = new HashMap<String, String>();
			// The type list loads asynchronously, and the spinner stays empty until the reply
			// arrives, which the model check in the click handler relies on.
			DefaultHttpRequest.defaultReqest(getActivity(), "/dict/getTruckType",param, new ICallBack() {
				@SuppressWarnings("unchecked")
				public void execute(String result) {
					Map<String, Object> map = JsonUtil.jsonToMapObject(result);
					List<Map<String, String>> truckTypes = new ArrayList<Map<String, String>>();
					if ("1".equals(map.get("result").toString())) {
						// Each entry in rsobj supplies its "text" value as a spinner label.
						truckTypes = (List<Map<String, String>>) map.get("rsobj");
                        arr = new ArrayList<String>();
						for(int i=0;i<truckTypes.size();i++){
							arr.add(MapUtils.getString(truckTypes.get(i), "text"));
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
								R.layout.car_add_spinner_item, arr);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spCarModel.setAdapter(adapter);
						// 修改车辆信息
						for (int i=0;i<arr.size();i++) {
							if (MapUtils.getString(carmap, "model").equals(arr.get(i))) {
								spCarModel.setSelection(i);
							}
						}
					}
				}
			});
			

			// A null selection covers a tap made before the type list has loaded. In this form,
			// the keyboard is hidden only after every check passes.
			btnBinding.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					if (spCarModel.getSelectedItem() == null || spCarModel.getSelectedItem().toString().trim().length() == 0) {
						Toast.makeText(getActivity(), "请输入车辆类型", Toast.LENGTH_SHORT).show();
					} else if (edCarLength.getText().toString().trim().length() == 0) {
						Toast.makeText(getActivity(), edCarLength.getHint(), Toast.LENGTH_SHORT).show();
					} else if (edLoadWeight.getText().toString().trim().length() == 0) {
						Toast.makeText(getActivity(), edLoadWeight.getHint(), Toast.LENGTH_SHORT).show();
					} else if (edbusiness.getText().toString().trim().length() == 0) {
						Toast.makeText(getActivity(), "请输入业务联系人", Toast.LENGTH_SHORT).show();
					} else if (edbusinessPh.getText().toString().trim().length() == 0) {
						Toast.makeText(getActivity(), "请输入业务联系电话", Toast.LENGTH_SHORT).show();
					} else {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);         
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);          
						if (!user.getTel().equals(edbusinessPh.getText().toString())) {
							AlertDialog.Builder adb = new AlertDialog.Builder(AddCarNoGpsFragment.this
									.getActivity());
							adb.setTitle(R.string.alert_title_prompt);
							adb.setIcon(android.R.drawable.ic_dialog_info);
							adb.setMessage("业务联系电话非本人，可能无法联系到你，是否继续？");
							adb.setPositiveButton(R.string.goods_cancel_yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											add();
										}
									});
							adb.setNegativeButton(R.string.goods_cancel_no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
                                                            int which) {

										}
									});
							adb.show();
						}else {
							add();
						}
					}
				}
			});
		}
		/**
		 * Sends the plate, color and edited vehicle details to the general binding endpoint. The
		 * model is sent as the selected label text, not as an id.
		 */
		final void add(){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", user.getUserId());
			params.put("carNo", carNo);
			params.put("color", color);
			params.put("brand", edCarBrand.getText().toString());
			params.put("model", spCarModel.getSelectedItem().toString());
			params.put("cLength", edCarLength.getText().toString());
			params.put("cWeight", edLoadWeight.getText().toString());
			params.put("contacts", edbusiness.getText().toString());
			params.put("contactTel", edbusinessPh.getText().toString());
			DefaultHttpRequest.defaultReqest(getActivity(), "/driver/bindingNormalTruck", params, new ICallBack() {
				@SuppressWarnings("unchecked")
				public void execute(String result) {
					Map<String, Object> map = JsonUtil.jsonToMapObject(result);
					if ("1".equals(map.get("result").toString())) {
						Map<String, String> resultMap = (Map<String, String>) map.get("resultMap");
						CarInfo c = new CarInfo();
						c.setCarId(resultMap.get("TRUCK_ID"));
						c.setCarNo(resultMap.get("TRUCK_PLATE"));
						c.setCarNoColor(resultMap.get("TRUCK_PLATE_COLOR"));
						c.setBrand(resultMap.get("TRUCK_BRAND") == null ? "" : String
								.valueOf(resultMap.get("TRUCK_BRAND")));
						c.setModel(resultMap.get("TRUCK_TYPE") == null ? "" : String
								.valueOf(resultMap.get("TRUCK_TYPE")));
						c.setCarLength(resultMap.get("TRUCK_LENGTH") == null ? "" : String
								.valueOf(resultMap.get("TRUCK_LENGTH")));
						c.setCarWeight(resultMap.get("TRUCK_TON") == null ? "" : String
								.valueOf(resultMap.get("TRUCK_TON")));
						c.setCarVolume(resultMap.get("TRUCK_CUNE") == null ? "" : String
								.valueOf(resultMap.get("TRUCK_CUNE")));
						// This path always marks the vehicle as neither bound to GPS nor having
						// GPS.
						c.setBindingGps(false);
						c.setHasGps(false);
						c.setContacts(MapUtils.getString(resultMap, "CONTACTS"));
						c.setContactTel(MapUtils.getString(resultMap, "CONTACT_TEL"));
						UserService.saveCarInfo(getActivity(), c);
						// Only the general path starts LocationService, passing the extra "lic"
						// set to "Y".
						Intent locationIntent = new Intent(getActivity(), LocationService.class);
						locationIntent.putExtra("lic", "Y");
						getActivity().getBaseContext().startService(locationIntent);
						MainFragmentActivity host = (MainFragmentActivity) getActivity();
						// The same two pops as the GPS form remove this step and then the wizard's
						// entry, and the host was captured first for the same reason.
						getFragmentManager().popBackStackImmediate();
						AddCarFirstFragment.instance.getFragmentManager().popBackStack();
						if ("2".equals(addType)) {
							SetFromToFragment fragment = new SetFromToFragment();
							host.changeFragment(fragment, true);
						}
					} else {
						Toast.makeText(getActivity(), String.valueOf(map.get("resultInfo")), Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}
	}
}
