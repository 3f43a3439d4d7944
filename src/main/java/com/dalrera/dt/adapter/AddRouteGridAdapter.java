/*
 * Shows saved routes as grid cells, each labelled with the area name looked up from its
 * to_place_code, plus a trailing add cell while fewer than five routes exist. The add cell opens a
 * province picker popup that reports through the handler passed to the constructor. Each route
 * cell has a close icon, shown only while delete mode is "Y", which sends that route's often_id to
 * the same handler with what 2.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.service.DbAreaService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.view.CityItemPopupView;

import java.util.List;
import java.util.Map;

/**
 * 	路线网格适配器，末尾为添加按钮
 */

public class AddRouteGridAdapter extends BaseAdapter {
	private Context  context;
	private Map<String, String> map;
	private Handler handler;
	private List<Map<String, String>> list;
	/**
	 * Delete-mode flag set through setDelete. At the next redraw, "Y" shows every close icon and
	 * any other value hides them.
	 */
	private String isDelete="N";
	private DbAreaService dbHelper;
	public AddRouteGridAdapter(Context  context, List<Map<String, String>> list, Handler handler) {
		this.context =context;
		this.list=list;
		this.handler= handler;
		dbHelper = new DbAreaService( context);
	}

	@Override
	public int getCount() {
		//	不足5条时多出一格用于添加
		return list.size() < 5 ? list.size() + 1 : list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Position list.size() is the add cell, and it exists only when getCount added an extra
		// slot. For example, with 3 routes getCount is 4 and position 3 is the add cell; with 5
		// routes there is none. A new view is inflated on every call.
		if (i == list.size()) {
			view = LayoutInflater.from( context).inflate(R.layout.add_route_grid_item, viewGroup, false);
			holder = new ViewHolder();
			holder.addRouteImage = (ImageView) view.findViewById(R.id.add_route_image);
		} else {
			// map is a field overwritten on every call. The close listener therefore reads
			// getItem(i) again instead of using it.
			map = (Map<String, String>)getItem(i);
			view = LayoutInflater.from( context).inflate(R.layout.route_grid_item, viewGroup, false);
			holder = new ViewHolder();
			holder.gridItemText = (TextView) view.findViewById(R.id.grid_item_text);
			holder.gridItemClose = (ImageView) view.findViewById(R.id.grid_item_close);
		}
		if (i == list.size()) {
			holder.addRouteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Map<String,String>> cityData = dbHelper.queryAllPro();
					// The popup opens only when the area database returns at least one province.
					if (cityData!=null && cityData.size()>0){
						CityItemPopupView cityPopu = new CityItemPopupView(context);
						cityPopu.callPopup("depa","添加路线",cityData,null,handler);
					}
				}
			});
		} else {
			if (isDelete.equals("Y")) {
				holder.gridItemClose.setVisibility(View.VISIBLE);
			} else {
				holder.gridItemClose.setVisibility(View.GONE);
			}
			// Without a code, the cell keeps the text from its layout.
			String code = MapUtils.getString(map,"to_place_code");
			if (!Utils.isNull(code)){
				Map<String,String> data = dbHelper.queryAreaByCode(code);
				holder.gridItemText.setText(MapUtils.getString(data,"TEXT"));
			}
			holder.gridItemClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = MapUtils.getString((Map<String, String>) getItem(i), "often_id");
					handler.sendMessage(msg);
				}
			});
		}
		return view;
	}

	public void setDelete(String isDelete){
		this.isDelete=isDelete;
	}

	private class ViewHolder{
		//	路线的文字
		private TextView gridItemText;
		//	ImageView路线的取消
		private ImageView gridItemClose;
		//	ImageView路线的添加
		private ImageView addRouteImage;
	}
}
