/*
 * Feeds a list with one text row per map in the supplied list, plus one final row that inflates
 * the route-choice layout. Each ordinary row takes the map's to_place_code and looks it up through
 * the area database helper created in the constructor. It then shows the TEXT value from that
 * lookup. clear and remove change the shared list and then tell the list view to redraw.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.service.DbAreaService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * 说明:listview 适配器
 *
 */
public class PopwindAdapter extends BaseAdapter {
    private Context mContext = null; // 上下文
    private List<Map<String, String>> list;
    /**
     * Created once per adapter and queried on every getView call for an ordinary row that has a
     * place code.
     */
    private DbAreaService dbHelper; // 数据库帮助类
    /**
     * Holds the map of the row most recently bound by getView.
     */
    private Map<String, String> map;

    /**
     * 构造方法
     *
     * @param context
     * @param list
     */
    public PopwindAdapter(Context context, List<Map<String, String>> list) {
        mContext = context;
        this.list = list;
        this.dbHelper = new DbAreaService(context); // 数据库帮助类
    }

    /**
     * 获取字典项数量（末尾多一项选择路线视图）
     *
     * @return
     */
    public int getCount() {
        // The extra one is the route-choice row, so a list of three maps gives four rows, with
        // indexes 0 to 3.
        return list.size() + 1;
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
        View v = null;
        // Only the last index, equal to list.size(), takes this branch, and getItem is not called
        // for it.
        if (position == getCount() - 1) {
            ViewHolder holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.choice_route_view, parent, false);
            // The holder is not stored as a tag: a view is inflated anew on every call and
            // convertView is not used.
            holder.choiceTopView = v.findViewById(R.id.choice_top_view);
            holder.choiceTopView.setVisibility(View.VISIBLE);
        } else {
            // 取map中的对象
            map = getItem(position);
            ViewHolder holder = new ViewHolder();
            // 获取字典项对象
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.listview_text_item, parent, false);
            // 把字典项的text赋予holder
            holder.listText = (TextView) v.findViewById(R.id.list_text);
            String pointCode = MapUtils.getString(map, "to_place_code");
            // With no place code, the row keeps whatever text the layout gives it.
            if (!Utils.isNull(pointCode)) {
                Map<String, String> codeMap = dbHelper
                        .queryAreaByCode(pointCode);
                holder.listText.setText(MapUtils.getString(codeMap, "TEXT"));
            }
        }
        return v;
    }

    /**
     * listview cache类
     *
     */
    private class ViewHolder {
        public TextView listText;
        View choiceTopView;
    }

    /**
     * 清空数组
     */
    public void clear() {
        list.clear();
        // This makes the list view ask getCount again and redraw. The list is the instance passed
        // to the constructor, so the caller's list shrinks too.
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
