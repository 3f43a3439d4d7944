/*
 * Lets the user change their stored display name. The screen is filled from the cached user, and
 * the entered text is checked locally before `amend` sends the user id and new name to
 * `/driver/editUser`. On a "1" result the cached user is updated and saved before the fragment
 * pops itself. The back button and the cancel button both hide the keyboard and pop without
 * saving.
 */
package com.dalrera.dt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class NameSettingFragment extends BaseFragment {

	/**
	 * Root of the inflated layout; `init` looks up every child view through it, so it must be set
	 * first.
	 */
	private View view;
	private TitleView title;
	private EditText edUser;
	private Button yes;
	private Button no;
	/**
	 * Cached user loaded in `onCreateView`; `amend` reads its id and changes its name only after
	 * the server confirms.
	 */
	private UserInfo user;
	private UserService userService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.name_setting, container, false);
		// The user is loaded before `init` runs, because `init` writes the current name into the
		// edit box.
		user = UserService.getUser(getActivity());
		init();
		return view;
	}

	private void init() {
		title = (TitleView) view.findViewById(R.id.title);
		edUser = (EditText) view.findViewById(R.id.setting_name_edit);
		yes = (Button) view.findViewById(R.id.setting_y);
		no = (Button) view.findViewById(R.id.setting_n);
		edUser.setText(user.getUserName());
		title.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before popping, so it does not stay open over the previous
				// screen.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				getFragmentManager().popBackStack();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				getFragmentManager().popBackStack();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				validate();
			}

			// Empty input gets its own message before the pattern check, though the pattern would
			// also reject it.
			private void validate() {
				// Java's `\w` without Unicode flags matches only ASCII letters, digits and
				// underscore, 2 to 10 of them. So "ab_1" passes, while "a" or an 11-character name
				// fails.
				String pattern = "\\w{2,10}";
				if ("".equals(edUser.getText().toString())) {
					Toast.makeText(getActivity(), "请输入姓名",
							Toast.LENGTH_SHORT).show();
				} else if (!edUser.getText().toString().matches(pattern)) {
					Toast.makeText(getActivity(), "姓名格式有误",
							Toast.LENGTH_SHORT).show();
				} else {
					amend();
				}
			}
		});

	}

	/**
	 * The name is read once into a final local so the callback stores exactly the text that was
	 * sent.
	 */
	private void amend() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", user.getUserId());
		final String name = edUser.getText().toString();
		map.put("name", name);
		DefaultHttpRequest.defaultReqest(getActivity(), "/driver/editUser", map, new ICallBack() {

			@Override
			public void execute(String result) {
				Map<String, Object> tempMap = JsonUtil.jsonToMapObject(result);
				// "1" in the `result` field means success; any other value shows `resultInfo` in
				// the failure toast, and the screen stays open.
				if ("1".equals(tempMap.get("result").toString())) {
					user.setUserName(name);
					// Name set and saved before popping, so the previous screen reads the new name
					// from the saved user.
					UserService.saveUserInfo(getActivity(), user);
					Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT)
							.show();
					getFragmentManager().popBackStack();
				} else {
					Toast.makeText(getActivity(),
							"修改失败，" + tempMap.get("resultInfo"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
