/*
 * Grid adapter that shows a title and an icon for each GridItem. Rows use main_grid_view_item and
 * a ViewHolder stored as the view's tag, so a recycled cell skips its findViewById lookups.
 */
package com.dalrera.dt.adapter;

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

public class MainGridViewAdapter extends BaseAdapter {

    private List<GridItem> items;
    private Context context;

    /**
     * The layoutRes argument is not stored; every cell uses main_grid_view_item.
     */
    public MainGridViewAdapter(Context context, int layoutRes,
            List<GridItem> itemList) {
        this.context = context;
        this.items = itemList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated cell and kept as its tag; later reuse of the cell
        // only resets the text and the icon.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.main_grid_view_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.grid_view_tv_title_item);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.grid_view_img_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(pos).getTitle());

        holder.iconView.setImageResource(items.get(pos).getIconResId());

        return convertView;
    }

    /**
     * Holds a cell's two child views so they are looked up only once.
     */
    class ViewHolder {

        public TextView titleView;
        public ImageView iconView;
    }
}
