/*
 * List adapter over string maps whose rows are filled by a ParkItemBinder. It keeps the caller's
 * list reference. It gets a LayoutInflater from the context on every getView call and inflates a
 * new row each time. There is no addAll, and only clear notifies the view.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

public class ParkListAdapter extends BaseAdapter {

    private Context context;
    private int layoutRes;
    private List<Map<String, String>> items;

    private Map<String, String> currentItem;
    private ParkItemBinder binder;
    
    public ParkListAdapter(Context context, int layoutRes, List<Map<String, String>> items,
            ParkItemBinder binder) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
        this.binder = binder;
    }

    /**
     * Leaves context, items and binder null, so getCount, getView and clear all need the
     * four-argument constructor.
     */
    public ParkListAdapter(ImageView.ScaleType type) {}
    
    @Override
    public Object getItem(int position) {
        return this.getItemMap(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public Map<String, String> getItemMap(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentItem = this.getItemMap(position);
        // A fresh row is inflated each call, so the binder never sees an earlier row's state.
        convertView = LayoutInflater.from(this.context).inflate(this.layoutRes,null);
        this.binder.bind(convertView, currentItem);
        return convertView;

    }

    public void clear() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * The removal is not reported to the list view; the caller must call notifyDataSetChanged.
     */
    public void removeAt(int position) {
        items.remove(position);
    }

    public interface ParkItemBinder {

        public void bind(View view, Map<String, String> data);
    }
}
