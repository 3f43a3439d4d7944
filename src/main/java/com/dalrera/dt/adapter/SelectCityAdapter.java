/*
 * A list adapter over plain strings. Each row view is inflated from one layout resource, or reused
 * when recycled, and an ItemBinder fills it with the row's string; unlike the map-based adapter,
 * the binder gets no position. The caller's list is held directly, and addItems appends to it
 * before notifying observers.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SelectCityAdapter extends BaseAdapter {
    private ItemBinder binder;
    private int layoutId;
    private LayoutInflater inflater;
    private Context context;
    private List<String> items;

    private String currentItem;

    /**
     * Without a context no inflater exists, and getView needs one for every row that is not
     * recycled.
     */
    public SelectCityAdapter(final Context context, final int layoutId, List<String> items, final ItemBinder binder) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.binder = binder;
        if (this.context != null) {
            this.inflater = LayoutInflater.from(this.context);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public String getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are added ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentItem = getItemAt(position);
        if (null == convertView) {
            // Recycled views arrive still holding an earlier row's content; bind must overwrite it
            // fully.
            convertView = inflater.inflate(layoutId, null);
        }
        binder.bind(convertView, currentItem);
        return convertView;
    }

    public interface ItemBinder {
        void bind(View convertView, String element);
    }

    public void addItems(List<String> items) {
        // Mutates the caller's original list, then triggers a redraw.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

}
