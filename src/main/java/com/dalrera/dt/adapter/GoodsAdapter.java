/*
 * Renders cargo offers as list rows. Each row shows origin and destination names looked up from
 * area codes, vehicle and cargo details, a relative post time, and the shipper's qualification
 * badge, avatar and name. Tapping a row's button first checks the current carrier's status. An
 * unverified carrier gets an authentication prompt; otherwise the offer is reported to the server
 * as followed and the receiver's phone is offered for calling, with a warning popup first when the
 * shipper is not qualified. clear and remove edit the list passed to the constructor in place and
 * refresh the view.
 */
package com.dalrera.dt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.service.DbAreaService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.utils.XUtilsImage;
import com.dalrera.dt.view.BasePopupView;
import com.dalrera.dt.view.CallPopupView;
import com.dalrera.dt.view.JudgeActhenticationPopuwindow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * List表body数据
     */
    private List<Map<String, String>> list;
    private DbAreaService dbHelper;
    /**
     * Overwritten by every getView call, so it holds only the row being built at that moment.
     * Click handlers read getItem(i) instead.
     */
    private Map<String,String> map;

    /**
     * The list is kept by reference, so clear and remove also change the caller's list.
     */
    public GoodsAdapter(Context ctx, List<Map<String, String>> list) {
        mContext = ctx;
        this.list = list;
        this.dbHelper = new DbAreaService(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, String> getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Every row is enabled, so the list accepts clicks on any row.
     */
    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        map = getItem(i);
        // A new row is inflated on every call and the passed-in view is ignored. The tag set below
        // is never read back in this class.
        view = LayoutInflater.from(mContext).inflate(R.layout.goods_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.goodsStart = (TextView) view.findViewById(R.id.goods_start);
        holder.goodDsistance = (TextView) view.findViewById(R.id.goods_distance);
        holder.goodsEnd = (TextView) view.findViewById(R.id.goods_end);
        holder.goodsCarType = (TextView) view.findViewById(R.id.goods_car_type);
        holder.goodsCarLength = (TextView) view.findViewById(R.id.goods_car_length);
        holder.goodsGoodsType = (TextView) view.findViewById(R.id.goods_goods_type);
        holder.goodsGoodsAcreage = (TextView) view.findViewById(R.id.goods_goods_acreage);
        holder.goodsTime = (TextView) view.findViewById(R.id.goods_time);
        holder.goodsOwerType = (ImageView) view.findViewById(R.id.goods_ower_type);
        holder.goodsOwnerHead = (CircleImageView) view.findViewById(R.id.goods_owner_head);
        holder.goodsOwnerName = (TextView) view.findViewById(R.id.goods_owner_name);
        holder.goodsItemBtn = (LinearLayout) view.findViewById(R.id.goods_item_btn);
        view.setTag(holder);
        // 设置起点和目的地
        String depaCode = MapUtils.getString(map,"place_from_code");
        String destCode = MapUtils.getString(map,"place_to_code");
        // Both names are set only when both codes are present and both lookups return a row.
        // Otherwise both ends keep the layout's default text.
        if (!Utils.isNull(depaCode) && !Utils.isNull(destCode)){
            Map<String,String> depaData = dbHelper.queryAreaByCode(depaCode);
            Map<String,String> destData = dbHelper.queryAreaByCode(destCode);
            if (depaData !=null && destData != null){
                String depa = MapUtils.getString(depaData,"FULL_TEXT");
                String dest = MapUtils.getString(destData,"FULL_TEXT");
                holder.goodsStart.setText(depa);
                holder.goodsEnd.setText(dest);
            }
        }
        holder.goodDsistance.setText(MapUtils.getString(map,"estimated_distance"));
        holder.goodsCarType.setText(MapUtils.getString(map,"vehicle_type"));
        String carLength;
        // A length of "不限" or an empty value is shown as it is; any other value gets a metre
        // suffix. For example, "9.6" shows as "9.6米".
        if (MapUtils.getString(map,"vehicle_length").equals("不限") || Utils.isNull(MapUtils.getString(map,"vehicle_length"))){
            carLength = MapUtils.getString(map,"vehicle_length");
        }else{
            carLength = MapUtils.getString(map,"vehicle_length")+"米";
        }
        holder.goodsCarLength.setText(carLength);
        holder.goodsGoodsType.setText(MapUtils.getString(map,"cargo_type"));
        // Size and unit are joined with no separator; for example, cargo_size "30" and cargo_unit
        // "吨" give "30吨".
        holder.goodsGoodsAcreage.setText(MapUtils.getString(map,"cargo_size")+MapUtils.getString(map,"cargo_unit"));
        // 计算时差
        int days = DateUtil.calcDaysNums(DateUtil.strToCalendar(
                MapUtils.getString(map,"post_time"),
                "yyyy-MM-dd"),
                DateUtil.strToCalendar(DateUtil.getCurrDateStr(), "yyyy-MM-dd"));
        // List表中时间显示
        if (days == 0) {
            // days is the whole-day count that DateUtil.calcDaysNums gives between the post date
            // and today, both reduced to yyyy-MM-dd. A post from the same day shows only its time,
            // such as "14:05".
            holder.goodsTime.setText(DateUtil.dateSelf(
                    MapUtils.getString(map,"post_time"),
                    "HH:mm"));
        } else if (days == 1) {
            // A one-day gap shows 昨天 instead of a date.
            holder.goodsTime.setText("昨天");
        } else if (days == 365 && DateUtil.dateSelf(MapUtils.getString(map,"post_time"), "MM-dd").equals(DateUtil.dateSelf(DateUtil.getCurrDateStr(), "MM-dd"))) {
            // A gap of exactly 365 days that falls on today's month and day shows the full date,
            // so it cannot be read as today's MM-dd.
            holder.goodsTime.setText(DateUtil.dateSelf(
                    MapUtils.getString(map,"post_time"),
                    "yyyy-MM-dd"));
        } else if (days > 365) {
            // A gap of more than 365 days also shows the year.
            holder.goodsTime.setText(DateUtil.dateSelf(
                    MapUtils.getString(map,"post_time"),
                    "yyyy-MM-dd"));
        } else {
            // Other gaps, such as 2 days or 300 days, show only month and day.
            holder.goodsTime.setText(DateUtil.dateSelf(
                    MapUtils.getString(map,"post_time"),
                    "MM-dd"));
        }
        // 货物列表卡标
        if (MapUtils.getString(map,"shipper_status").equals("Y")) {
            // Only a shipper_status of exactly "Y" gets the qualified badge; any other value gets
            // the unqualified one.
            holder.goodsOwerType.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.goods_badge_qualification));
        } else {
            holder.goodsOwerType.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.goods_badge_notqualification));
        }
        //货物列表货主头像
        XUtilsImage.setImg(mContext, holder.goodsOwnerHead,
                mContext.getResources().getDrawable(R.mipmap.icon_avatar), MapUtils.getString(map,"avatar"));
        //货物列表货主命名
        holder.goodsOwnerName.setText(MapUtils.getString(map,"shipper_name"));
        //货物列表按钮事件
        holder.goodsItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The carrier status is read from UserService at click time, not when the row was
                // drawn. A status of "N", or an empty one, shows the authentication popup and
                // skips both the follow request and the call.
                String carrierState = UserService.getUser(mContext).getCarrierStatus();
                if ("N".equals(carrierState) || Utils.isNull(UserService.getUser(mContext).getCarrierStatus())) {
                    JudgeActhenticationPopuwindow judge = new JudgeActhenticationPopuwindow(mContext);
                    judge.showJudge();
                } else {
                    // Row data comes from getItem(i), because the map field may by now hold
                    // another row. An unqualified shipper still gets the follow request, but the
                    // call popup opens only after the user confirms the warning.
                    if (!MapUtils.getString(getItem(i),"shipper_status").equals("Y")) {
                        //通知服务端关注了该货源
                        callHttp(MapUtils.getString(getItem(i),"cargo_id"));
                        BasePopupView authPopView = new BasePopupView(mContext, "该货主认证资料还未通过审核，请谨慎交易，点击确认按钮联系货主", "确认", "取消");
                        authPopView.showPopupWindow(new BasePopupView.ISureListener() {
                            @Override
                            public void sureListener() {
                                CallPopupView.callPopup(mContext, MapUtils.getString(getItem(i),"receiver_phone"));
                            }
                        }, "second");
                    } else {
                        //通知服务端关注了该货源
                        callHttp(MapUtils.getString(getItem(i),"cargo_id"));
                        // For a qualified shipper, the follow request is sent and the call popup
                        // opens at once.
                        CallPopupView.callPopup(mContext, MapUtils.getString(getItem(i),"receiver_phone"));
                    }
                }
            }
        });
        return view;
    }

    /**
     * 通知服务端用户点击了货源
     *
     * @param cargo_id 货源id
     */
    private void callHttp(String cargo_id) {
        // Sends cargo_id, with the current user's id as driver_id. The result is only logged, so a
        // failed follow leaves the UI unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("cargo_id", cargo_id);
        map.put("driver_id", UserService.getUser(mContext).getUserId());
        DefaultHttpUtils.executePostByStream(mContext, "yunba.carrier.v1.cargo.follow", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if (result.getResult().equals("1")) {
                    Log.d("info", "");
                } else {
                    Log.d("info", "");
                }
            }
        });
    }

    /**
     * List表货源一条数据内容
     */
    private class ViewHolder {
        /**
         * List表起点文字view
         */
        TextView goodsStart;
        /**
         * List表距离view
         */
        TextView goodDsistance;
        /**
         * List表目的地文字view
         */
        TextView goodsEnd;
        /**
         * List表车类型文字view
         */
        TextView goodsCarType;
        /**
         * List表车长度文字view
         */
        TextView goodsCarLength;
        /**
         * List表货物类型文字view
         */
        TextView goodsGoodsType;
        /**
         * List表货物大小文字view
         */
        TextView goodsGoodsAcreage;
        /**
         * List表时间文字view
         */
        TextView goodsTime;
        /**
         * List表货主认证标识view
         */
        ImageView goodsOwerType;
        /**
         * List表货主头像view
         */
        CircleImageView goodsOwnerHead;
        /**
         * List表货主名字view
         */
        TextView goodsOwnerName;
        /**
         * List表按钮类
         */
        LinearLayout goodsItemBtn;
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        // Empties the list passed to the constructor, which the caller also holds, then redraws.
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * 通知更新界面删除选中项
     */
    public void remove(int position) {
        // position indexes the backing list directly; notifyDataSetChanged then redraws the rows.
        list.remove(position);
        notifyDataSetChanged();
    }
}
