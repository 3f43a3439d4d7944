/*
 * Binds freight transaction records, one map per row, into reusable row views, and opens a detail
 * screen when a row is tapped. getView inflates a row only when no recycled view is given, and
 * keeps the row's widgets in a holder stored as the view's tag. It then maps the trade_method,
 * is_finish and trade_type codes to labels, signs and colours. The tap handler reads the label
 * already bound into the holder and passes it, with the row position, to the detail activity.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.activity.TransactionRecordDetailActivity;
import com.dalrera.dt.utils.MapUtils;

import java.util.List;
import java.util.Map;

/**
 * 说明：运费交易记录适配器
 */
public class TransactionRecordAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<Map<String, String>> list;
    private Map<String, String> map;
    /**
     * Sign prefix of the last bound row; it is set and read within the same getView call.
     */
    private String unit;

    /**
     * 构造方法
     *
     * @param context
     * @param list
     */
    public TransactionRecordAdapter(Context context, List<Map<String, String>> list) {
        mContext = context;
        this.list = list;
    }

    /**
     * 获取字典项数量
     *
     * @return
     */
    public int getCount() {
        return list.size();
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
        return position;
    }

    /**
     * 获取列表项视图
     *
     * @return
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        map = getItem(position);
        // 获取字典项对象
        View v = convertView;
        ViewHolder holder;
        // 取map中的对象
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.transaction_record_item, parent, false);
            holder = new ViewHolder();
            // 把各控件赋予holder
            holder.ll_transaction_item = (LinearLayout) v.findViewById(R.id.ll_transaction_item);
            holder.tradeMethod = (TextView) v.findViewById(R.id.trade_method);
            holder.tradeRemark = (TextView) v.findViewById(R.id.trade_remark);
            holder.createDate = (TextView) v.findViewById(R.id.create_date);
            holder.tradeTypeAmount = (TextView) v.findViewById(R.id.trade_type_amount);
            // 把holder中的数据保存在v中
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Code 1 reads 奖励 and 2 reads 提现; any other value, including a missing code, falls through
        // to 红包.
        if (MapUtils.getString(map, "trade_method").equals("1")) {
            holder.tradeMethod.setText("奖励");
        } else if (MapUtils.getString(map, "trade_method").equals("2")) {
            holder.tradeMethod.setText("提现");
        } else {
            holder.tradeMethod.setText("红包");
        }
        // D shows (处理中) in orange and N shows (失败) in red; every other value shows (完成) in dark
        // grey.
        holder.tradeRemark.setText(MapUtils.getString(map, "is_finish").equals("D") ?
                "(处理中)" : MapUtils.getString(map, "is_finish").equals("N") ? "(失败)" : "(完成)");
        holder.tradeRemark.setTextColor(mContext.getResources().getColor(
                MapUtils.getString(map, "is_finish").equals("D") ? R.color.waybill_text_orange :
                (MapUtils.getString(map, "is_finish").equals("N") ? R.color.red_ff4141 : R.color.text_dark_grey)));
        holder.createDate.setText(MapUtils.getString(map, "create_date"));
        // A record with is_finish N shows the plain amount with no sign in black, so an amount of
        // 30 becomes 30元.
        if (MapUtils.getString(map, "is_finish").equals("N")) {
            holder.tradeTypeAmount.setText(MapUtils.getString(map, "amount") + "元");
            holder.tradeTypeAmount.setTextColor(mContext.getResources().getColor(R.color.black_34373b));
        } else {
            // trade_type 0 takes a plus sign, so an amount of 12.5 becomes +12.5元 in red; any
            // other type becomes -12.5元 in orange.
            unit = MapUtils.getString(map, "trade_type").equals("0") ? "+" : "-";
            holder.tradeTypeAmount.setText(unit + MapUtils.getString(map, "amount") + "元");
            holder.tradeTypeAmount.setTextColor(mContext.getResources().getColor(
                    unit.equals("+") ? R.color.red_ff4141 : R.color.waybill_text_orange));
        }
        // A final copy lets the listener read the holder, which by the time of the click carries
        // the label bound for this row.
        final ViewHolder itemHolder = holder;
        // The listener is replaced on every bind, so a recycled row always opens the detail for
        // the position it currently shows.
        holder.ll_transaction_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 红包 rows do nothing on tap. The check compares the displayed label, so it
                        // depends on the label text set above.
                        if (!itemHolder.tradeMethod.getText().toString().equals("红包")){
                            Intent intent = new Intent(mContext, TransactionRecordDetailActivity.class);
                            intent.putExtra("trade_method", itemHolder.tradeMethod.getText().toString());
                            // Only the row index is passed, not the record itself.
                            intent.putExtra("num", position);
                            mContext.startActivity(intent);
                        }
                    }
                });
        return v;
    }

    /**
     * listview cache类
     */
    private class ViewHolder {
        public TextView tradeMethod;
        public TextView tradeRemark;
        public TextView createDate;
        public TextView tradeTypeAmount;
        LinearLayout ll_transaction_item;
    }

    /**
     * 清空数组
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * 删除数组中的元素
     *
     * @param i
     */
    public void remove(int i) {
        list.remove(i);
        notifyDataSetChanged();
    }

    /**
     * 判断所有项是否都可用
     */
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * 判断字典项是否可用
     */
    public boolean isEnabled(int position) {
        return true;
    }
}
