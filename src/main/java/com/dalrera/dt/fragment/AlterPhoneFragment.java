/*
 * Lets the signed-in user replace their stored phone number: it shows the current number, texts a
 * verification code to that current number, checks the code, then submits the new number and saves
 * the updated user locally. Tapping the code button registers an SMS receiver, whose handler fills
 * in the code field, and starts a 120-second countdown that keeps the button disabled. Confirming
 * runs two server calls in order: verifyCode first, then amend posts editUser only when
 * verification returns result "1". The receiver and timer are fields shared by the listeners and
 * released in onDestroyView.
 */
package com.dalrera.dt.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.util.SmsReciver;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.Verfy;

import java.util.HashMap;
import java.util.Map;

/**
 * 更换手机号
 *
 */
public class AlterPhoneFragment extends BaseFragment {

	/**
	 * Loaded once in init; its tel is the number codes are sent to and verified against, not the
	 * newly typed number.
	 */
	private UserInfo user;
	private TextView edoldphone;
	// 新手机号码
	private EditText edalterphone;
	// 验证码
	private EditText edalterverify;
	// 获取验证码
	private Button btnalterverify;
	// 确定
	private Button btnalter;
	private TitleView title;
	/**
	 * Null means no receiver is registered; every unregister call checks this first, and the two
	 * places that unregister for good reset it to null.
	 */
	private SmsReciver smsreciver;
	private UserService userService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alter_phone, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		edalterphone = (EditText) view.findViewById(R.id.ed_alter_phone);
		edalterverify = (EditText) view.findViewById(R.id.ed_alter_verify);
		btnalterverify = (Button) view.findViewById(R.id.btn_alter_verify);
		btnalter = (Button) view.findViewById(R.id.btn_alter);
		title = (TitleView) view.findViewById(R.id.title);
		edoldphone = (TextView) view.findViewById(R.id.ed_old_phone);
		user = UserService.getUser(getActivity());
		edoldphone.setText(user.getTel());
		btnalterverify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without this, a second tap would leave the earlier receiver registered on the
				// activity alongside the new one.
				if (smsreciver != null) {
					getActivity().unregisterReceiver(smsreciver);
				}
				smsreciver = new SmsReciver(handler);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				getActivity().registerReceiver(smsreciver, filter);
				// Started before the request is sent, so the button is disabled at once rather
				// than after the server answers.
				mCountDownTimer.start();
				btnalterverify.setEnabled(false);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("phone", user.getTel());
				DefaultHttpRequest.defaultReqestNoProgress(getActivity(),
						"/driver/sendMsg", map, new ICallBack() {
							public void execute(String result) {
								Map<String, Object> resultMap = JsonUtil.jsonToMapObject(result);
								// Only result "2" counts as a failed send; any other reply leaves
								// the countdown running. cancel alone does not invoke onFinish, so
								// it is called by hand to re-enable the button.
								if (resultMap != null && "2".equals(resultMap.get("result"))) {
									Toast.makeText(getActivity(), "发送失败，" + resultMap.get("resultInfo"),
											Toast.LENGTH_SHORT).show();
									mCountDownTimer.cancel();
									mCountDownTimer.onFinish();
								}
							}
						});
			}
		});
		btnalter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘

				// Checks run in order: empty code, then empty phone, then format. Only input that
				// passes all three reaches the server.
				if ("".equals(edalterverify.getText().toString())) {
					Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if ("".equals(edalterphone.getText().toString())) {
					Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
				} else {
					if (!Verfy.checkPhone(edalterphone.getText().toString())) {
						Toast.makeText(getActivity(), "输入的手机号码无效，请重新输入", Toast.LENGTH_SHORT).show();
					}else{
						HashMap<String, String> map = new HashMap<String, String>();
						// The code is checked against the old number, because that is where
						// sendMsg delivered it.
						map.put("phone", user.getTel());
						map.put("code", edalterverify.getText().toString());
						DefaultHttpRequest.defaultReqest(getActivity(), "/driver/verifyCode", map, new ICallBack() {
							public void execute(String result) {
								Map<String, Object> resultMap = JsonUtil.jsonToMapObject(result);
								// A result other than "1" or "2" gives the user no feedback.
								if ("2".equals(resultMap.get("result"))) {
									Toast.makeText(getActivity(), "修改失败，" + resultMap.get("resultInfo"), Toast.LENGTH_SHORT).show();
								} else if ("1".equals(resultMap.get("result"))) {
									amend();
								} 
							}
						});
					}
				}

			}
		});
		title.setOnLeftClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
				// Stops the countdown before leaving; the receiver is left for onDestroyView to
				// unregister.
				mCountDownTimer.cancel();
				mCountDownTimer.onFinish();
				getFragmentManager().popBackStack();
			}
		});
	}

	/**
	 * 更改
	 */
	private void amend() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", user.getUserId());
		map.put("tel", edalterphone.getText().toString());
		DefaultHttpRequest.defaultReqestNoProgress(getActivity(), "/driver/editUser", map, new ICallBack() {
			public void execute(String result) {
				Map<String, Object> tempMap = JsonUtil.jsonToMapObject(result);
				if ("1".equals(tempMap.get("result").toString())) {
					// Reset to null so onDestroyView does not try to unregister the same receiver
					// again.
					if (smsreciver != null) {
						getActivity().unregisterReceiver(smsreciver);
						smsreciver = null;
					}
					mCountDownTimer.cancel();
					mCountDownTimer.onFinish();
					// When code mirrors tel, both move to the new number so they stay equal. For
					// example, tel and code both "A" both become the new number, while tel "A"
					// with code "B" changes only tel.
					if(user.getTel().equals(user.getCode())){
						user.setCode(edalterphone.getText().toString());
						user.setTel(edalterphone.getText().toString());
					}else{
						user.setTel(edalterphone.getText().toString());
					}
					// Saved before popping back, so the previous screen reads the new number from
					// storage.
					UserService.saveUserInfo(getActivity(), user);
					Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
					getFragmentManager().popBackStack();

				} else {
					Toast.makeText(getActivity(),
							"修改失败，" + tempMap.get("resultInfo"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Passed to each SmsReciver; a message with what 1 carries the extracted code in obj, and
	 * other values are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 获取从短信中截取的验证码
			String verification = (String) msg.obj;
			switch (msg.what) {
			case 1:
				edalterverify.setText(verification);
				break;

			default:
				break;
			}
		}
	};

	/** 倒计时120秒，一次1秒 */
	private CountDownTimer mCountDownTimer = new CountDownTimer(120000, 1000) {
		// 计时过程
		@Override
		public void onTick(long millisUntilFinished) {

			btnalterverify.setTextColor(getResources().getColor(R.color.login_orange_color));
			// Integer division truncates, so 119500 ms remaining shows as 119.
			btnalterverify.setText("重新获取" + millisUntilFinished / 1000 + "秒");
		}

		// 计时完毕的方法
		@Override
		public void onFinish() {
			btnalterverify.setTextColor(getResources().getColor(R.color.white));
			btnalterverify.setText("重新发送");
			// 设置可点击
			btnalterverify.setEnabled(true);
		}
	};

	@Override
	public void onDestroyView() {
		// Cancelled so later ticks do not touch a button whose view is gone. The receiver is
		// registered on the activity, which can outlive this view, so it must be unregistered
		// here.
		mCountDownTimer.cancel();
		if (smsreciver != null) {
			getActivity().unregisterReceiver(smsreciver);
			smsreciver = null;
		}
		super.onDestroyView();
	}

}
