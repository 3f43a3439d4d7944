/*
 * A list adapter over string-to-string maps. Each row is inflated from one layout resource, or
 * reused when the list passes a recycled view, and is then filled by a caller-supplied
 * MultiItemBinder that also receives the row position. The adapter keeps the caller's list itself
 * rather than a copy, so addItems appends to that same list and notifies observers to redraw.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class MultiSelectCityAdapter extends BaseAdapter {
    private MultiItemBinder binder;
    private int layoutId;
    private LayoutInflater inflater;
    private Context context;
    private List<Map<String, String>> items;

    private Map<String, String> currentItem;

    /**
     * The inflater is only created when context is non-null, and getView needs it whenever no
     * recycled view is passed.
     */
    public MultiSelectCityAdapter(final Context context, final int layoutId, List<Map<String, String>> items, final MultiItemBinder binder) {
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

    public Map<String, String> getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so a row's id changes if items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Overwritten on every call, so this field only ever holds the map for the most recently
        // bound row.
        currentItem = getItemAt(position);
        if (null == convertView) {
            // A new view is inflated only when none is recycled. A reused view keeps whatever the
            // binder set for an earlier row, so bind must set every field it uses.
            convertView = inflater.inflate(layoutId, null);
        }
        binder.bind(position, convertView, currentItem);
        return convertView;
    }

    public interface MultiItemBinder {
        void bind(int position, View convertView, Map<String, String> element);
    }

    public void addItems(List<Map<String, String>> items) {
        // Appends into the list given to the constructor, so the caller's list grows as well.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

}
