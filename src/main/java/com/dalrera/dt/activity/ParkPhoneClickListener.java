package com.dalrera.dt.activity;

import android.content.Context;
import android.view.View;

import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.CallDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ParkInfoActivity's park phone: offers to call the number shown.
 */
public class ParkPhoneClickListener implements View.OnClickListener {

	private final ParkInfoActivity activity;

	public ParkPhoneClickListener(ParkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		call(activity, "园区电话", activity.phoneView.getText().toString());
	}

	/** Shows the call list with the one number; an empty number offers nothing. */
	static void call(Context context, String name, String tel) {
		if (StringUtil.isEmpty(tel)) {
			return;
		}
		Map<String, String> contact = new HashMap<String, String>();
		contact.put("name", name);
		contact.put("tel", tel);
		List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
		contacts.add(contact);
		CallDialogHelper.show(context, contacts);
	}
}
