/*
 * Binds a list of order maps to the waybill_details_item layout, showing each order_no after a
 * fixed label and the cargos text below it. The two TextViews are looked up once per inflated row
 * and kept in the view's tag, then reused when the ListView recycles the row.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.utils.MapUtils;

import java.util.List;
import java.util.Map;

/**
 * 说明： 运单详情中的订单列表适配器
 */
public class WaybillDetailsAdapter extends BaseAdapter {
    private Context context = null;
    private List<Map<String, String>> list;

    /**
     * 构造方法
     *
     * @param context
     * @param list
     */
    public WaybillDetailsAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 获取字典项数量
     *
     * @return
     */
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return list == null ? 0 : list.size();
    }

    /**
     * 获取字典项
     */
    public Map<String, String> getItem(int position) {
        return list.get(position);
    }

    /**
     * 获取字典项的id
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * 获取列表项视图
     *
     * @return
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.waybill_details_item, parent, false);
            holder = new ViewHolder();
            holder.waybillNo = (TextView) convertView.findViewById(R.id.waybill_details_no);
            holder.waybillGoods = (TextView) convertView.findViewById(R.id.waybill_details_goods);
            convertView.setTag(holder);
        } else {
            // A recycled view must come from this adapter, since its tag is cast straight to
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = getItem(position);
        holder.waybillNo.setText("运单号：" + MapUtils.getString(map, "order_no"));
        holder.waybillGoods.setText(MapUtils.getString(map, "cargos"));
        return convertView;
    }

    /**
     * listview cache类
     */
    private class ViewHolder {
        TextView waybillNo;
        TextView waybillGoods;
    }
}
