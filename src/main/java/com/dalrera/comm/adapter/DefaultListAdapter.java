/*
 * Adapts a list of string maps to a list view: each row is inflated from one layout and filled by
 * the IFillItem callback, while remove and clearData edit that same list and refresh.
 */
package com.dalrera.comm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 旧版列表的通用适配器：每行一个 Map，按给定布局生成行，由 IFillItem 填内容
 */
public class DefaultListAdapter extends BaseAdapter {

	/** 把一行的数据填进行视图 */
	public interface IFillItem {
		void fill(View view, Map<String, String> data);
	}

	private final LayoutInflater inflater;
	private final int layout;
	/**
	 * The constructor keeps the caller's own list, so changes made here or by the caller both show
	 * after a refresh.
	 */
	private final List<Map<String, String>> data;
	private final IFillItem fillItem;

	public DefaultListAdapter(Context context, int layout, List<Map<String, String>> data, IFillItem fillItem) {
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.data = data;
		this.fillItem = fillItem;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem, remove and clearData still need a real list.
		return data == null ? 0 : data.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 删掉一行并刷新 */
	public void remove(int position) {
		data.remove(position);
		notifyDataSetChanged();
	}

	/** 清空并刷新 */
	public void clearData() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old content, so fill must set every view it uses.
		View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
		fillItem.fill(view, getItem(position));
		return view;
	}
}
