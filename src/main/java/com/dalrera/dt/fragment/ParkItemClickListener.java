package com.dalrera.dt.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalrera.dt.activity.ParkInfoActivity;

import java.util.Map;

/**
 * A park row of ParkFragment: opens ParkInfoActivity with the park's id ("pid") and its driving
 * distance ("distance").
 */
public class ParkItemClickListener implements AdapterView.OnItemClickListener {

	private final ParkFragment fragment;

	public ParkItemClickListener(ParkFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition skips the list's header row and gives null for it.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof Map)) {
			return;
		}
		Map<String, String> park = (Map<String, String>) item;
		Intent intent = new Intent(fragment.getActivity(), ParkInfoActivity.class);
		intent.putExtra("pid", park.get("PID"));
		intent.putExtra("distance", park.get("DISTANCE"));
		fragment.startActivity(intent);
	}
}
