/*
 * Shows a full-screen popup where the user picks a region in up to three levels (province, city,
 * county) from a grid, and reports the pick to the caller through a Handler. callPopup builds the
 * window and wires its listeners. A grid tap goes to itemClick, which records the tapped row in
 * listCity, derives the next level's code prefix and swaps the grid's rows. showText then mirrors
 * listCity on the three header labels. Tapping a header label goes back up a level by reloading
 * that level's rows from DbAreaService; listData, listCity, the two prefixes and onClick are
 * shared by all of these and reset by close.
 */
package com.dalrera.dt.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.adapter.CityItemAdapter;
import com.dalrera.dt.service.DbAreaService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 城市弹窗
 */
public class CityItemPopupView {
    private Context context;
    private DbAreaService dbHelper;
    /**
     * Two-character prefix of the province pick; empty until a province is picked, and its
     * emptiness tells itemClick which level a tap belongs to.
     */
    private String simpleProCode = "";
    /**
     * Four-character prefix of the city pick; empty until a city is picked.
     */
    private String simpleCityCode = "";
    private TextView popuwindowWholeCountry;
    private TextView popuwindowCity;
    private TextView popuwindowCounty;
    /**
     * Rows shown in the grid. It is the caller's own list, assigned in callPopup, so every clear
     * and addAll here also changes the caller's data.
     */
    private List<Map<String, String>> listData;
    /**
     * Rows of the next level returned by the last area query.
     */
    private List<Map<String, String>> cityData;//全局变量，弹窗关闭时清空
    private CityItemAdapter adapter;
    //筛选城市
    private List<Map<String, String>> listCity;
    /**
     * Grid position drawn as checked, or -1 for none. It is set only when a tapped row has no
     * further level, because otherwise the grid is replaced.
     */
    private int onClick = -1;

    public CityItemPopupView(Context context) {
        this.context = context;
        dbHelper = new DbAreaService(context);
    }

    /**
     * A type of "dest" makes the confirm message use what 2, and any other value uses what 1. When
     * wholeCountry is non-empty, it is inserted at row 0 here and again whenever the province
     * level is reloaded.
     */
    public void callPopup(final String type, String showText, List<Map<String, String>> listDatas, final Map<String, String> wholeCountry, final Handler handler) {
        this.listData = listDatas;
        listCity = new ArrayList<>();
        // The confirm button fills this with code, addr and detailAddr before sending it as JSON.
        final Map<String, String> selectCity = new HashMap<>();

        View mView = LayoutInflater.from(context).inflate(R.layout.city_popupwindow, null, true);
        TextView tvSure = (TextView) mView.findViewById(R.id.city_popupwindow_tv_sure);
        TextView tvReturn = (TextView) mView.findViewById(R.id.city_popupwindow_tv_return);
        TextView tvTitle = (TextView) mView.findViewById(R.id.city_popupwindow_tv_title);
        popuwindowWholeCountry = (TextView) mView.findViewById(R.id.popuwindow_whole_country);
        popuwindowCity = (TextView) mView.findViewById(R.id.popuwindow_city);
        popuwindowCounty = (TextView) mView.findViewById(R.id.popuwindow_county);

        GridView gvItem = (GridView) mView.findViewById(R.id.city_popupwindow_gv_item);
        gvItem.setNumColumns(4);
        tvTitle.setText(showText);
        if (wholeCountry != null && wholeCountry.size() > 0) {
            listData.add(0, wholeCountry);//添加全国选项
        }
        // true makes the window focusable. A background drawable has to be set for
        // setOutsideTouchable to dismiss the window.
        final PopupWindow popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //创建一个位图
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // An outside tap or back press resets the same state as the buttons, because it also goes
        // through close.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                close(popupWindow);
            }
        });
        if (!popupWindow.isShowing()) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }
        // Each cell is a CheckBox labelled with its row's TEXT. Only the row at onClick is
        // checked, so each rebind after notifyDataSetChanged clears any other tick.
        adapter = new CityItemAdapter(context, R.layout.site_list_item, listData, new CityItemAdapter.IFillItem() {

            @Override
            public void fill(View view, Map<String, String> map, final int position) {
                final CheckBox tvCon = (CheckBox) view.findViewById(R.id.site_item_tv_con);
                tvCon.setText(MapUtils.getString(map, "TEXT"));
                if (position == onClick) {
                    tvCon.setChecked(true);
                } else {
                    tvCon.setChecked(false);
                }
                tvCon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClick(position);
                        tvCon.setChecked(true);
                    }
                });
            }
        });
        gvItem.setAdapter(adapter);

        //全国点击
        popuwindowWholeCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when something is picked. It reloads every province, puts the
                // whole-country row back on top and empties the selection.
                if (listCity.size() > 0) {
                    List<Map<String, String>> listPro = dbHelper.queryAllPro();
                    if (cityData != null) {
                        cityData.clear();
                    }
                    listData.clear();
                    listData.addAll(listPro);
                    //添加全国
                    if (wholeCountry != null && wholeCountry.size() > 0) {
                        listData.add(0, wholeCountry);//添加全国选项
                    }
                    adapter.notifyDataSetChanged();//更新数据
                    simpleProCode = "";
                    simpleCityCode = "";
                    listCity.clear();//清除选中的城市
                    showText(listCity);//显示在textview上面
                }
            }
        });
        //城市点击
        popuwindowCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs at least a province and a city picked. It lists the province's cities
                // again and trims listCity to the province alone; for example, three rows become
                // one, with the loop dropping index 2 and then index 1.
                if (listCity.size() > 1) {
                    //如果当前省code不为空显示该省的所有城市
                    if (!Utils.isNull(simpleProCode)) {
                        cityData = dbHelper.queryByProCode(simpleProCode);
                        listData.clear();
                        listData.addAll(cityData);
                        adapter.notifyDataSetChanged();
                        for (int i = listCity.size() - 1; i > 0; i--) {
                            listCity.remove(i);
                        }
                    }
                    // Clearing the city prefix makes the next grid tap count as a city pick again.
                    simpleCityCode = "";//清空县
                    showText(listCity);
                }
            }
        });
        //县点击
        popuwindowCounty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs all three levels picked. It lists the chosen city's counties again and
                // drops only the county, leaving two rows.
                if (listCity.size() > 2) {
                    //如果县code不为空重新请求该城市所有县数据
                    if (!Utils.isNull(simpleCityCode)) {
                        cityData = dbHelper.queryByCityCode(simpleCityCode);
                        listData.clear();
                        listData.addAll(cityData);
                        adapter.notifyDataSetChanged();
                        listCity.remove(listCity.size() - 1);
                    }
                    showText(listCity);
                }
            }
        });
        //取消
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(popupWindow);
            }
        });
        //确定
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detailAddr joins the TEXT of every picked level with no separator, so rows "A",
                // "B", "C" give "ABC". code and addr come from the deepest row.
                StringBuffer sbCity = new StringBuffer();
                for (int i = 0; i < listCity.size(); i++) {
                    sbCity.append(MapUtils.getString(listCity.get(i), "TEXT"));
                }

                if (listCity.size() != 0) {
                    String addrCode = MapUtils.getString(listCity.get(listCity.size() - 1), "CODE");
                    String addr = MapUtils.getString(listCity.get(listCity.size() - 1), "TEXT");

                    selectCity.put("code", addrCode);
                    selectCity.put("addr", addr);
                    selectCity.put("detailAddr", sbCity.toString());
                    // The values are copied into selectCity before close clears listCity, so this
                    // order must be kept.
                    close(popupWindow);
                    String obj = JsonUtil.beanToJson(selectCity);
                    Message msg = new Message();
                    msg.obj = obj;
                    if ("dest".equals(type)) {
                        msg.what = 2;
                    } else {
                        msg.what = 1;
                    }
                    handler.sendMessage(msg);
                } else {
                    // Confirming with nothing picked just closes the popup and sends no message.
                    close(popupWindow);
                }
            }
        });
    }

    /**
     * @Description 关闭
     */
    private void close(PopupWindow popupWindow) {
        // close runs from the buttons and again from the dismiss listener. Its clearing steps only
        // reset state, so running them twice changes nothing.
        listCity.clear();//清除选中的城市
        onClick = -1;//清空点击
        listData.clear();
        popupWindow.dismiss();
        simpleProCode = "";
        simpleCityCode = "";
        if (cityData != null) {
            cityData.clear();
        }
    }


    /**
     * @Description 条目点击获取code
     */
    private void itemClick(int position) {
        // The level comes from which prefixes are set. An empty CODE clears the selection. With no
        // province prefix, the tap is a province pick and starts a new selection. With no city
        // prefix, it is a city pick. Otherwise it is a county pick, which has no next level.
        onClick = -1;//上次点击重置
        String code = MapUtils.getString(adapter.getItem(position), "CODE");
        if (Utils.isNull(code)) {
            listCity.clear();//清空
        } else if (Utils.isNull(simpleProCode)) {
            listCity.clear();//清空筛选集合
            // The prefix lengths set the query keys: a code "123456" gives province key "12" and
            // city key "1234". substring throws if CODE is shorter than 2 or 4 characters.
            simpleProCode = code.substring(0, 2);
            cityData = dbHelper.queryByProCode(simpleProCode);
        } else if (Utils.isNull(simpleCityCode)) {
            simpleCityCode = code.substring(0, 4);
            cityData = dbHelper.queryByCityCode(simpleCityCode);
        } else {
            // An empty list makes the step below keep the current grid and tick the tapped row
            // instead.
            cityData = new ArrayList<>();
        }
        // With three rows already picked, the county is replaced, so tapping another county swaps
        // the last entry instead of adding a fourth.
        if (listCity.size() == 3) {
            listCity.remove(listCity.size() - 1);//替换选中
        }
        listCity.add(adapter.getItem(position));//添加选中
        StringBuffer sbCity = new StringBuffer();
        for (int i = 0; i < listCity.size(); i++) {
            sbCity.append(MapUtils.getString(listCity.get(i), "TEXT"));
        }
        showText(listCity);
        // A non-empty next level replaces the grid; otherwise the tapped row stays and is ticked.
        // onClick is set after showText because showText resets it to -1.
        if (cityData != null && cityData.size() > 0) {
            listData.clear();
            listData.addAll(cityData);
        } else {
            onClick = position;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * @Description 条目点击在TextView上显示
     */
    private void showText(List<Map<String, String>> listCity) {
        // Clears the tick and refreshes the grid before relabelling, so no checked cell carries
        // over into a level change.
        onClick = -1;
        adapter.notifyDataSetChanged();
        // Labels follow the selection depth: picked levels show their TEXT in black, and unpicked
        // levels show their default string in grey. For example, with two rows the first two
        // labels show names and the county label shows its default.
        if (listCity.size() == 0 || listCity == null) {
            popuwindowWholeCountry.setText(context.getResources().getText(R.string.whole_country));
            popuwindowWholeCountry.setTextColor(context.getResources().getColor(R.color.text_dark_grey));

            popuwindowCity.setText(context.getResources().getText(R.string.city));
            popuwindowCity.setTextColor(context.getResources().getColor(R.color.text_dark_grey));

            popuwindowCounty.setText(context.getResources().getText(R.string.county));
            popuwindowCounty.setTextColor(context.getResources().getColor(R.color.text_dark_grey));
        } else if (listCity.size() == 1) {
            popuwindowWholeCountry.setText(MapUtils.getString(listCity.get(0), "TEXT"));
            popuwindowWholeCountry.setTextColor(context.getResources().getColor(R.color.black));

            popuwindowCity.setText(context.getResources().getText(R.string.city));
            popuwindowCity.setTextColor(context.getResources().getColor(R.color.text_dark_grey));

            popuwindowCounty.setText(context.getResources().getText(R.string.county));
            popuwindowCounty.setTextColor(context.getResources().getColor(R.color.text_dark_grey));
        } else if (listCity.size() == 2) {
            popuwindowWholeCountry.setText(MapUtils.getString(listCity.get(0), "TEXT"));
            popuwindowWholeCountry.setTextColor(context.getResources().getColor(R.color.black));

            popuwindowCity.setText(MapUtils.getString(listCity.get(1), "TEXT"));
            popuwindowCity.setTextColor(context.getResources().getColor(R.color.black));

            popuwindowCounty.setText(context.getResources().getText(R.string.county));
            popuwindowCounty.setTextColor(context.getResources().getColor(R.color.text_dark_grey));
        } else if (listCity.size() == 3) {
            popuwindowWholeCountry.setText(MapUtils.getString(listCity.get(0), "TEXT"));
            popuwindowWholeCountry.setTextColor(context.getResources().getColor(R.color.black));

            popuwindowCity.setText(MapUtils.getString(listCity.get(1), "TEXT"));
            popuwindowCity.setTextColor(context.getResources().getColor(R.color.black));

            popuwindowCounty.setText(MapUtils.getString(listCity.get(2), "TEXT"));
            popuwindowCounty.setTextColor(context.getResources().getColor(R.color.black));
        }
    }
}
