package com.dalrera.dt.activity;

import android.content.Intent;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Answer of driver.existsTruck for AddCarNumberActivity: the truck the server knows under the
 * plate (its cid, whether it carries a GPS terminal, its contact and details) is kept in
 * extraParams and handed to step 2, AddCarInfoActivity, which shows the GPS form for
 * bindingGps "Y" and the plain form otherwise. Step 1 then closes.
 */
public class ReplyOrderCallback implements ResultCallback {

	private AddCarNumberActivity activity;

	public ReplyOrderCallback(AddCarNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResult(HttpResult result) {
		if (!"1".equals(result.getResult())) {
			Toast.makeText(activity, result.getInfo(), Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> truck = new HashMap<String, String>();
		if (result.getRsObj() instanceof Map) {
			Map<String, ?> rs = (Map<String, ?>) result.getRsObj();
			for (String key : rs.keySet()) {
				truck.put(key, MapUtils.getString(rs, key));
			}
		}
		AddCarNumberActivity.extraParams = truck;

		Intent intent = new Intent(activity, AddCarInfoActivity.class);
		intent.putExtra("carNo", activity.carNumberEdit.getText().toString().toUpperCase());
		intent.putExtra("isGps", "Y".equals(truck.get("bindingGps")) ? "Y" : "N");
		intent.putExtra("cid", truck.get("cid"));
		intent.putExtra("type", truck.get("model"));
		intent.putExtra("addType", AddCarNumberActivity.addType);
		intent.putExtra("contacts", truck.get("contacts"));
		intent.putExtra("contactTel", truck.get("contactTel"));
		activity.startActivity(intent);
		activity.finish();
	}
}
