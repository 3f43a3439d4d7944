/*
 * Lists site maps, each showing its "TEXT" value beside a checkbox. The constructor fills a static
 * checkStates map with false for every position. getView seeds the checkbox from that map, then
 * lets the row's "isselect" value override it. Clicks are handed to an ItemCheckClickListener
 * built with this adapter and the row position.
 */
package com.dalrera.comm.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrera.dt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteDestinationAdapter extends BaseAdapter {

	Handler handler;
	private LayoutInflater inflater = null;
	/**
	 * Static, so every adapter instance and every caller of getCheckStates share one map, and each
	 * new adapter replaces it.
	 */
	private static HashMap<Integer, Boolean> checkStates;
	List<Map<String, String>> sites;
	int selectedIndex = 0;

	public SiteDestinationAdapter(List<Map<String, String>> sites,
			Context context, Handler handler) {
		this.sites = sites;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		checkStates = new HashMap<Integer, Boolean>();
		// Entries exist only for the sites present at construction. A row added later has no
		// entry, and its unboxing during display would throw NullPointerException.
		initCheckStates();
	}

	private void initCheckStates() {
		for (int i = 0; i < sites.size(); i++) {
			getCheckStates().put(i, false);
		}

	}

	@Override
	public int getCount() {
		return sites.size();
	}

	@Override
	public Object getItem(int position) {
		return sites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SiteViewHolder holder;

		if (convertView == null) {
			holder = new SiteViewHolder();
			convertView = inflater.inflate(R.layout.site_destination_list_item,
					null);
			holder.text = (TextView) convertView.findViewById(R.id.text_site);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.box_site);
			convertView.setTag(holder);
		} else {
			holder = (SiteViewHolder) convertView.getTag();
		}

		holder.text.setText(sites.get(position).get("TEXT"));

		// 根据选中状态和isselect来设置checkbox的选中状况
		List<Map<String, String>> site = new ArrayList<Map<String, String>>();
		// The final state is decided as follows: "isselect" set to "Y" checks the box, "N" clears
		// it, any other value keeps the checkStates value, and a missing key clears it. For
		// example, a map with no "isselect" key is shown unchecked even if checkStates holds true
		// for it.
		holder.checkBox.setChecked((boolean) getCheckStates().get(position));
		if(sites.get(position).containsKey("isselect")){
			if("Y".equals(sites.get(position).get("isselect"))){
				holder.checkBox.setChecked(true);
			}else if("N".equals(sites.get(position).get("isselect"))){
				holder.checkBox.setChecked(false);
			}
		}else{
			holder.checkBox.setChecked(false);
		}
		
		// A new listener is attached on each bind, so a recycled checkbox reports the position it
		// currently shows rather than its old one.
		holder.checkBox.setOnClickListener(new ItemCheckClickListener(
				SiteDestinationAdapter.this, position));

		return convertView;
	}

	private static class SiteViewHolder {
		TextView text;
		CheckBox checkBox;
	}

	public static HashMap<Integer, Boolean> getCheckStates() {
		return checkStates;
	}

	public static void setCheckStates(HashMap<Integer, Boolean> checkStates) {
		SiteDestinationAdapter.checkStates = checkStates;
	}

}
