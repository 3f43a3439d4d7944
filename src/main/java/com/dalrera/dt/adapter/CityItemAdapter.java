/*
 * Generic BaseAdapter over a list of string maps. It inflates the one layout it was given and lets
 * the caller's IFillItem bind each row. Views are recycled, so fill must set every field it uses,
 * or values from an earlier row stay visible.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 通用网格/列表适配器：每项为一个 Map，由调用方的 IFillItem 填充视图
 */
public class CityItemAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutId;
    private final List<Map<String, String>> list;
    private final IFillItem fillItem;

    public CityItemAdapter(Context context, int layoutId, List<Map<String, String>> list, IFillItem fillItem) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        // The caller's list is kept by reference, so the caller's later changes show after
        // notifyDataSetChanged.
        this.list = list;
        this.fillItem = fillItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        // The position is passed along so the caller can style rows by index as well as by
        // content.
        fillItem.fill(convertView, getItem(position), position);
        return convertView;
    }

    public interface IFillItem {
        void fill(View view, Map<String, String> map, int position);
    }
}
