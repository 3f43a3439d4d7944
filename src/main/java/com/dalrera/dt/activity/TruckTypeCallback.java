/*
 * Turns the truck-type dictionary reply into a spinner adapter for whichever screen created this
 * callback. Exactly one of the two activity fields is set, chosen by the constructor used. Rows
 * that are not maps are skipped, and an rsObj that is not a list gives an empty spinner.
 */
package com.dalrera.dt.activity;

import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.R;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answer of dict.getTruckType (a list of rows whose "text" is a truck type): fills the truck type
 * spinner of AddCarInfoActivity (plain form), or the model spinner of CarSettingItemActivity,
 * there keeping the list in truckTypes and selecting the truck's current model (carType).
 */
public class TruckTypeCallback implements ResultCallback {

	private AddCarInfoActivity addCarInfoActivity;
	private CarSettingItemActivity itemActivity;

	public TruckTypeCallback(AddCarInfoActivity activity) {
		this.addCarInfoActivity = activity;
	}

	public TruckTypeCallback(CarSettingItemActivity activity) {
		this.itemActivity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResult(HttpResult result) {
		if (!"1".equals(result.getResult())) {
			Toast.makeText(addCarInfoActivity != null ? addCarInfoActivity : itemActivity, result.getInfo(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Each map row adds its "text" value in reply order, so a list index equals the spinner
		// position.
		List<String> types = new ArrayList<String>();
		if (result.getRsObj() instanceof List) {
			for (Object row : (List<Object>) result.getRsObj()) {
				if (row instanceof Map) {
					types.add(MapUtils.getString((Map<String, ?>) row, "text"));
				}
			}
		}
		if (addCarInfoActivity != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(addCarInfoActivity,
					R.layout.simple_spinner_item, types);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			addCarInfoActivity.typeSpinner.setAdapter(adapter);
		} else {
			itemActivity.truckTypes = types;
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(itemActivity,
					R.layout.car_model_spinner_item, types);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinner = itemActivity.modelSpinner;
			spinner.setAdapter(adapter);
			// The loop does not stop at a match. If carType appears twice, the later position
			// wins. With no match the spinner keeps its default first item.
			for (int i = 0; i < types.size(); i++) {
				if (types.get(i).equals(itemActivity.carType)) {
					spinner.setSelection(i);
				}
			}
		}
	}
}
