/*
 * List adapter over string maps whose rows are filled by an OrderInfoItemBinder.
 * WorkOrderInfoActivity uses it for the order's item list. It keeps the caller's list reference.
 * Every row is inflated afresh, and only addAll and clear refresh the view.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class OrderInfoAdapter extends BaseAdapter {

    private Context context;
    private int layoutRes;
    private List<Map<String, String>> items;

    private Map<String, String> currentItem;
    private LayoutInflater inflater;
    private OrderInfoItemBinder binder;

    public OrderInfoAdapter(Context context, int layoutRes, List<Map<String, String>> items,
            OrderInfoItemBinder binder) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
        this.binder = binder;
        // With a null context, inflater stays null, and the first getView then fails.
        if (this.context != null) {
            this.inflater = LayoutInflater.from(this.context);
        }
    }
    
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
        // convertView is ignored and a new row is inflated each time, so the binder always starts
        // from an untouched layout.
        convertView = inflater.inflate(this.layoutRes, null);

        this.binder.bind(convertView, currentItem);
        return convertView;

    }

    public void addAll(List<Map<String, String>> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * The list view is not notified of the removal, so the caller must call notifyDataSetChanged.
     */
    public void removeAt(int position) {
        items.remove(position);
    }

    public interface OrderInfoItemBinder {

        public void bind(View view, Map<String, String> data);
    }
}
