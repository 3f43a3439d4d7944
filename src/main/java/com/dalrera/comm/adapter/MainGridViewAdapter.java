/*
 * Feeds a grid with one cell per GridItem, showing its title and icon. getView inflates the cell
 * layout only when no recycled view is passed in, and stores the two child views in a ViewHolder
 * set as the view's tag, so a reused cell skips the findViewById lookups.
 */
package com.dalrera.comm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.pojo.GridItem;

import java.util.List;

/**
 * 主Grid Adapter
 */
public class MainGridViewAdapter extends BaseAdapter {
	private List<GridItem> items;
	private Context context;
	

	/**
	 * textViewResourceId is accepted but never stored. The list is kept by reference, so later
	 * edits to it appear once the grid is refreshed.
	 */
	public MainGridViewAdapter(Context context, int textViewResourceId,
			List<GridItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid. getItem and getView index the list directly, so they
		// rely on only being called for positions below this count.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_grid_view_item, null);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.grid_view_tv_title_item);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.grid_view_img_item);

			convertView.setTag(viewHolder);
		} else {
			// A recycled view always carries the holder set in the branch above, because every
			// view this adapter returns was created there.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.title.setText(items.get(position).getTitle());
		viewHolder.icon.setImageResource(items.get(position).getIconResId());

		return convertView;
	}


	class ViewHolder {
		// 标题
		public TextView title;
		// 图标
		public ImageView icon;
	}
}
