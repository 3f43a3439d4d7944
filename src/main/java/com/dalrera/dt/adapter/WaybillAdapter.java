/*
 * Shows waybill trips, one map per row, with route, distance, fee, company name and logo. Each row
 * lets the user advance the trip's state or open a call popup for the row's mobile number. The
 * type passed to the constructor picks the mode: N shows the finish-time layout, and anything else
 * shows a state button. Tapping that button goes through confirmWatbill, which asks for
 * confirmation in a popup, and then orderHttp. orderHttp posts the trip, company, user and current
 * location to the server path chosen by the button label. On a result code of 1, the adapter sends
 * message 1 to the handler given in the constructor.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.dt.R;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.utils.XUtilsImage;
import com.dalrera.dt.view.BasePopupView;
import com.dalrera.dt.view.CallPopupView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明： 运单信息适配器
 */
public class WaybillAdapter extends BaseAdapter {
    private Context context = null;
    private List<Map<String, String>> list;
    private Map<String, String> map;
    /**
     * Display mode, fixed at construction; only the value N is tested.
     */
    private String type;
    /**
     * Receives an empty message whose what value is 1 after each successful state change.
     */
    private Handler handler;

    /**
     * 构造方法
     *
     * @param context
     * @param list
     */
    public WaybillAdapter(Context context, List<Map<String, String>> list, String type, Handler handler) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.handler = handler;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The field keeps the last bound row. The listeners below use the local final copy
        // instead, so each click acts on its own row's data.
        map = getItem(position);
        View v;
        // A new holder and a new view are built on every call and convertView is not used. The
        // holder is only captured by the listeners.
        final WaybillAdapter.ViewHolder holder = new WaybillAdapter.ViewHolder();
        // 获取字典项对象
        v = LayoutInflater.from(context).inflate(R.layout.waybill_item, parent, false);
        // 把各控件赋予holder
        holder.waybillTimeLayout = (LinearLayout) v.findViewById(R.id.waybill_time_layout);
        holder.waybillEndTime = (TextView) v.findViewById(R.id.waybill_end_time);
        holder.waybillStart = (TextView) v.findViewById(R.id.waybill_start);
        holder.waybillDistance = (TextView) v.findViewById(R.id.waybill_distance);
        holder.waybillEnd = (TextView) v.findViewById(R.id.waybill_end);
        holder.waybillFee = (TextView) v.findViewById(R.id.waybill_fee);
        holder.waybillHead = (CircleImageView) v.findViewById(R.id.waybill_head);
        holder.waybillCallTel = (ImageView) v.findViewById(R.id.waybill_call_tel);
        holder.waybillName = (TextView) v.findViewById(R.id.waybill_name);
        holder.waybillType = (TextView) v.findViewById(R.id.waybill_type);
        final Map<String, String> map = getItem(position);
        // A null or empty type counts as the button mode, not the finished mode.
        if (!Utils.isNull(type) && type.equals("N")) {
            holder.waybillType.setVisibility(View.GONE);
            holder.waybillTimeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.waybillType.setVisibility(View.VISIBLE);
            holder.waybillTimeLayout.setVisibility(View.GONE);
        }
        String tripLength = MapUtils.getString(map, "trip_length");
        holder.waybillStart.setText(MapUtils.getString(map, "send_area"));
        // Distance gets its unit only when present, so 12 becomes 12公里 and an empty value stays
        // blank.
        holder.waybillDistance.setText((tripLength.isEmpty() ? "" : tripLength + "公里"));
        holder.waybillEnd.setText(MapUtils.getString(map, "arrive_area"));
        // An empty fee is shown as 0.
        holder.waybillFee.setText("".equals(MapUtils.getString(map, "fee")) ? "0" :
                MapUtils.getString(map, "fee"));
        holder.waybillName.setText(MapUtils.getString(map, "company_name"));
        XUtilsImage.setImg(context, holder.waybillHead, context.getResources().getDrawable(
                        R.mipmap.icon_avatar), MapUtils.getString(map, "company_logo_url"));
        String orderType = MapUtils.getString(map, "trip_state");
        // State 0 offers 开始发车 in blue and state 1 offers 确认完成 in orange. Other states keep the
        // layout's default label and style.
        if (orderType.equals("0")) {
            holder.waybillType.setText("开始发车");
            holder.waybillType.setTextColor(context.getResources().getColor(
                    R.color.login_blue));
            holder.waybillType.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.text_background));
        } else if (orderType.equals("1")) {
            holder.waybillType.setText("确认完成");
            holder.waybillType.setTextColor(context.getResources().getColor(
                    R.color.waybill_text_orange));
            holder.waybillType.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.orange_text_background));
        }
        holder.waybillType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label, not trip_state, selects the path: 开始发车 posts to the path ending in
                // .send, and any other label posts to the path ending in .receive.
                if (holder.waybillType.getText().toString().equals("开始发车")) {
                    confirmWatbill(holder.waybillType.getText().toString(), MapUtils.getString(map, "trip_id"),
                            MapUtils.getString(map, "company_id"), "yunba.carrier.tms.orders.send");
                } else {
                    confirmWatbill(holder.waybillType.getText().toString(), MapUtils.getString(map, "trip_id"),
                            MapUtils.getString(map, "company_id"), "yunba.carrier.tms.orders.receive");
                }
            }
        });
        holder.waybillEndTime.setText("完成时间：" + MapUtils.getString(map, "finish_time"));
        holder.waybillHead.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Tapping the avatar, not the phone icon, opens the call popup with the row's
                // user_mobile value.
                CallPopupView.callPopup(context, MapUtils.getString(map, "user_mobile"));
            }
        });
        return v;
    }

    /**
     * listview cache类
     */
    private class ViewHolder {
        TextView waybillEndTime;
        TextView waybillStart;
        TextView waybillDistance;
        TextView waybillEnd;
        TextView waybillFee;
        TextView waybillName;
        TextView waybillType;
        ImageView waybillCallTel;
        CircleImageView waybillHead;
        LinearLayout waybillTimeLayout;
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
     * 确认运单
     */
    private void confirmWatbill(String type,
                                final String tripID, final String companyID,
                                final String constent) {
        // type is the button label, so the prompt asks whether to perform that action.
        BasePopupView basePopupView = new BasePopupView(context, "是否" + type,
                "确定", "取消");
        basePopupView
                .showPopupWindow(new BasePopupView.ISureListener() {
                    @Override
                    public void sureListener() {
                        // The request is made only from the confirm callback.
                        orderHttp(tripID, companyID, constent);
                    }
                }, "second");
    }

    /**
     * 修改运单订单状态 http
     */
    private void orderHttp(String tripID, String companyID, String path) {
        UserService service = new UserService();
        // Location is read three times from the user service, and each part is checked separately.
        String mLatitude = MapUtils.getString(service.getLocationInfo(context),
                "Latitude");
        String mLongitude = MapUtils.getString(service.getLocationInfo(context),
                "Longitude");
        String mAddress = MapUtils.getString(service.getLocationInfo(context),
                "Address");
        // The toast only warns; the request is still sent below.
        if (mLatitude.isEmpty() || mLongitude.isEmpty() || mAddress.isEmpty()) {
            Toast.makeText(context, "请打开定位权限", Toast.LENGTH_SHORT).show();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", service.getUser(context).getUserId());
        map.put("trip_id", tripID);
        map.put("company_id", companyID);
        // Any missing location part is sent as 0, so all three location fields are always present
        // in the request.
        map.put("loc_lat", mLatitude.isEmpty() ? "0" : mLatitude);
        map.put("loc_lng", mLongitude.isEmpty() ? "0" : mLongitude);
        map.put("loc_addr", mAddress.isEmpty() ? "0" : mAddress);

        DefaultHttpUtils.executePostByStream(context,
                path, map, new ICallBack() {
                    @Override
                    public void execute(HttpResult result) {
                        // A null result is dropped without any message.
                        if (result != null) {
                            if ("1".equals(result.getResult())) {
                                // Success is reported only through the handler; the adapter does
                                // not change its own list here.
                                handler.sendEmptyMessage(1);
                            } else if ("6".equals(result.getResult())) {
                                Utils.toast(context, result.getInfo());
                            } else {
                                Utils.toast(context, result.getInfo());
                            }
                        }
                    }
                });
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
