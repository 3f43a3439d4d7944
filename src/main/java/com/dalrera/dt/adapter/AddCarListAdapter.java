/*
 * List adapter over string maps that hands the filling of each row to a caller-supplied
 * AddCarItemBinder. It keeps the caller's list reference, so changes through addAll, clear or
 * removeAt are seen by both sides. addAll and clear refresh the list view themselves; removeAt
 * does not.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class AddCarListAdapter extends BaseAdapter {

    private Context context;
    private int layoutRes;
    private List<Map<String, String>> items;

    private Map<String, String> currentItem;
    private LayoutInflater inflater;
    private AddCarItemBinder binder;

    public AddCarListAdapter(Context context, int layoutRes, List<Map<String, String>> items,
            AddCarItemBinder binder) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
        this.binder = binder;
        // A null context leaves inflater null, so getView then fails whenever it has to inflate a
        // new row.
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

    /**
     * A recycled convertView keeps whatever the previous row set, so the binder must set every
     * field. currentItem is overwritten on each call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentItem = this.getItemMap(position);
        if (convertView == null) {
            convertView = inflater.inflate(this.layoutRes, null);
        }

        this.binder.bind(convertView, currentItem);
        return convertView;

    }

    /**
     * Appends to the caller's own list before notifying.
     */
    public void addAll(List<Map<String, String>> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must call it for the list view to update.
     */
    public void removeAt(int position) {
        items.remove(position);
    }

    public interface AddCarItemBinder {

        public void bind(View view, Map<String, String> data);
    }
}
