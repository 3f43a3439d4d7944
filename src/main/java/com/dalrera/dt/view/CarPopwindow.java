/*
 * Builds vehicle pickers shown as full-screen popups. A two-stage licence plate picker writes the
 * chosen plate into a TextView. A grid for vehicle length or type reports the choice to a Handler,
 * with what = 1 for type and what = 2 for length. Picking the length entry 其他 opens a third popup
 * where a length of up to 40 is typed by hand. The plate picker rewrites the caller's listData in
 * place and keeps its stage in the plateType field, which it shares with every plate popup opened
 * from this instance.
 */
package com.dalrera.dt.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.adapter.CityItemAdapter;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CarPopwindow {
    private Context context;
    /**
     * Plate picker stage: "simple" means prefixes are listed, and any other value means plate
     * characters are listed.
     */
    private String plateType;
    public CarPopwindow(Context context) {
        this.context = context;
    }

    /**
     * 车牌号
     */
    public void showLicensePlatePopwindow(String title, final List<Map<String, String>> listData, String type, final TextView carEditNo) {
        this.plateType = type;
        // Accumulates the plate as it is picked; only the return button clears it.
        final StringBuffer sbPlate = new StringBuffer();
        View mView = LayoutInflater.from(context).inflate(R.layout.licenseplate_popuwindow, null, true);
        final TextView tvLeft = (TextView) mView.findViewById(R.id.licenseplate_popupwindow_tv_return);
        final TextView tvRight = (TextView) mView.findViewById(R.id.licenseplate_popupwindow_tv_sure);
        final TextView tvTitle = (TextView) mView.findViewById(R.id.licenseplate_popupwindow_tv_title);
        final GridView gvItem = (GridView) mView.findViewById(R.id.licenseplate_popupwindow_gv_item);
        tvTitle.setText(title);
        // The picker starts in the first stage: the right button reads 取消 and the return button is
        // hidden.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("取消");
        tvLeft.setVisibility(View.INVISIBLE);
        final PopupWindow popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//产生背景，使之点击外部可以取消
        if (!popupWindow.isShowing()) {
            //设置焦点使之点击外部可以取消
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }

        // The adapter wraps listData itself, so clearing and refilling that list changes the grid
        // once notifyDataSetChanged runs.
        final CityItemAdapter adapter = new CityItemAdapter(context, R.layout.licenseplate_list_item, listData, new CityItemAdapter.IFillItem() {
            @Override
            public void fill(View view, Map<String, String> map, int position) {
                TextView tvCon = (TextView) view.findViewById(R.id.license_plate_item_tv_con);
                tvCon.setText(MapUtils.getString(map, "text"));
            }
        });

        gvItem.setAdapter(adapter);

        //自定义对话框的点击事件
        gvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Prefix stage: appends the chosen prefix, switches the buttons to 确定 and return,
                // and reloads the grid with truck_plate_num.
                if ("simple".equals(plateType)) {
                    String plateSimple = MapUtils.getString(adapter.getItem(position), "text");
                    tvRight.setVisibility(View.VISIBLE);
                    tvRight.setText("确定");
                    tvLeft.setVisibility(View.VISIBLE);


                    sbPlate.append(plateSimple);
                    tvTitle.setText(sbPlate);


                    // 一　准备数据源，这种是一般的简单数据
                    String[] arrPlate = context.getResources().getStringArray(R.array.truck_plate_num);

                    // 二　将数据源存入Map中
                    listData.clear();
                    // Fills the caller's own list, not a copy, so the caller sees the plate
                    // characters afterwards.
                    for (int i = 0; i < arrPlate.length; i++) {
                        Map<String, String> mapData = new HashMap<>();
                        mapData.put("text", arrPlate[i]);
                        listData.add(mapData);
                    }
                    adapter.notifyDataSetChanged();
                    // Later picks take the character branch until the return button resets the
                    // stage.
                    plateType = "plate";
                } else {
                    String plateNum = MapUtils.getString(adapter.getItem(position), "text");
                    sbPlate.append(plateNum);
                    tvTitle.setText(sbPlate);

                    // Finishes on the first append that takes the plate past six characters, for
                    // example to length 7. It writes the plate into carEditNo without waiting for
                    // 确定.
                    if (sbPlate.length() > 6) {
                        carEditNo.setText(sbPlate);
                        popupWindow.dismiss();
                    }
                }
            }
        });

        //取消/确定
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action. 取消 closes without writing; 确定 writes whatever has
                // been picked so far, even a partial plate.
                if (tvRight.getText().toString().equals("取消")) {
                    popupWindow.dismiss();
                } else {
                    carEditNo.setText(sbPlate);
                    popupWindow.dismiss();
                }

            }
        });


        //返回按钮
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts at the prefix stage by clearing the buffer, restoring the first-stage
                // title and buttons, and reloading prefixes.
                sbPlate.setLength(0);
                tvTitle.setText("请选择车牌前缀");
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText("取消");
                tvLeft.setVisibility(View.INVISIBLE);

                // 一　准备数据源，这种是一般的简单数据
                String[] arrPlate = context.getResources().getStringArray(R.array.truck_plate_simple_name);

                // 二　将数据源存入Map中
                listData.clear();
                for (int i = 0; i < arrPlate.length; i++) {
                    // Each truck_plate_simple_name entry is comma-separated, and only its first
                    // field is shown and appended.
                    String[] plate = arrPlate[i].split(",");
                    Map<String, String> mapData = new HashMap<>();
                    mapData.put("text", plate[0]);
                    listData.add(mapData);
                    adapter.notifyDataSetChanged();
                    plateType = "simple";
                }
            }
        });
    }

    /**
     * 车长或者类型
     */
    public void showCarLengthOrTypePopupWindow(final String type, String title, final List<Map<String, String>> listData,final Handler carHandler) {
        View mView = LayoutInflater.from(context).inflate(R.layout.cartype_popupwindow, null, true);
        final TextView tvTitle = (TextView) mView.findViewById(R.id.cartype_popupwindow_tv_title);
        TextView ivClose = (TextView) mView.findViewById(R.id.cartype_popupwindow_iv_close);
        final GridView gvItem = (GridView) mView.findViewById(R.id.cartype_popupwindow_gv_item);
        tvTitle.setText(title);

        final PopupWindow popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//产生背景，使之点击外部可以取消
        if (!popupWindow.isShowing()) {
            //设置焦点使之点击外部可以取消
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
            // Touches that reach the root view close this popup; returning false lets the event
            // continue to other handlers.
            mView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popupWindow.dismiss();
                    return false;
                }
            });
        }

        final CityItemAdapter adapter;
        // carLength uses text cells in four columns. Any other type uses image-and-text cells
        // whose icon comes from carTypeImage, with 10dp spacing between columns.
        if (type.equals("carLength")) {
            adapter = new CityItemAdapter(context, R.layout.car_site_item_tv_con, listData, new CityItemAdapter.IFillItem() {
                @Override
                public void fill(View view, Map<String, String> map, int position) {
                    TextView tvCon = (TextView) view.findViewById(R.id.site_item_tv_con);
                    tvCon.setText(MapUtils.getString(map, "text"));
                }
            });
            gvItem.setNumColumns(4);
        } else {
            adapter = new CityItemAdapter(context, R.layout.car_type_item, listData, new CityItemAdapter.IFillItem() {
                @Override
                public void fill(View view, Map<String, String> map, int position) {
                    ImageView tvImage = (ImageView) view.findViewById(R.id.car_type_item_image);
                    TextView tvCon = (TextView) view.findViewById(R.id.car_type_item_text);
                    String mapText = MapUtils.getString(map, "text");
                    tvCon.setText(mapText);
                    // Unknown names fall back to the 不限 icon, so every cell gets a drawable.
                    int carTypeImage = CarPopwindow.carTypeImage.getValue(mapText);
                    tvImage.setImageDrawable(context.getResources().getDrawable(carTypeImage));
                }
            });
            gvItem.setHorizontalSpacing(Utils.dip2px(context, 10));
        }
        gvItem.setAdapter(adapter);

        //自定义对话框的点击事件
        gvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("carLength".equals(type)) {
                    String carLengthText = MapUtils.getString(adapter.getItem(position), "text");
                    // 其他 opens the manual length popup, which later sends its own what = 2. This
                    // grid closes in both cases.
                    if ("其他".equals(carLengthText)) {
                        carLengthPopup(carHandler);
                    } else {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = carLengthText;
                        carHandler.sendMessage(message);
                    }

                    popupWindow.dismiss();
                } else if ("carType".equals(type)) {
                    String carTypeText = MapUtils.getString(adapter.getItem(position), "text");
                    Message message = new Message();
                    message.what = 1;
                    message.obj = carTypeText;
                    carHandler.sendMessage(message);
                    popupWindow.dismiss();
                }

            }
        });
        //取消
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


    /**
     * 车长其它弹框
     */
    private void carLengthPopup(final Handler carHandler) {
        View mView = LayoutInflater.from(context).inflate(R.layout.length_popupwindow, null, true);
        TextView tvUnit = (TextView) mView.findViewById(R.id.goodsize_popupwindow_tv_unit);
        final TextView tvTitle = (TextView) mView.findViewById(R.id.goodsize_popupwindow_tv_title);
        TextView tvSure = (TextView) mView.findViewById(R.id.goodsize_popupwindow_tv_sure);
        TextView tvCancle = (TextView) mView.findViewById(R.id.goodsize_popupwindow_tv_cancle);
        final EditText etCon = (EditText) mView.findViewById(R.id.goodsize_popupwindow_et_con);
        // Allows at most four characters, such as "12.5" or "40"; the 0-40 range is checked only
        // on confirm.
        etCon.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        etCon.setHint("0-40的数字");
        tvUnit.setText("米");
        tvTitle.setText("请输入车长");

        // The keyboard is requested 200 ms later on the timer's thread, after the popup below has
        // been shown. The timer cancels itself after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) etCon.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etCon, 0);
                timer.cancel();
            }
        }, 200);

        //输入数字过滤
        etCon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps one decimal place. For "12.34" the dot is at index 2 and 5 - 1 - 2 = 2 >
                // 1, so the text becomes "12.3" with the cursor at the end. setText re-enters this
                // watcher, but that pass finds nothing to change.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                        etCon.setText(s);
                        etCon.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after it.
                if (s.toString().trim().substring(0).equals(".")) {//这里要注意：substring（）的用法
                    s = "0" + s;
                    etCon.setText(s);
                    etCon.setSelection(2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        final PopupWindow popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//产生背景，使之点击外部可以取消
        if (!popupWindow.isShowing()) {
            //设置焦点使之点击外部可以取消
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
            // This listener returns false and does nothing, so a touch on the root view does not
            // close this popup the way the grid popup closes.
            mView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }

        //确定
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Text that does not parse, including an empty field, throws
                    // NumberFormatException and ends in the catch toast. 40 itself is accepted,
                    // but 40.5 is rejected.
                    if (Double.parseDouble(etCon.getText().toString()) > 40) {
                        Utils.toast(context, "车长不能大于40");
                    } else {
                        String cLength = etCon.getText().toString().trim();
                        if (!Utils.isNull(cLength)) {
                            // A trailing dot is dropped before the unit is appended, so "12."
                            // becomes "12米" while "7.5" becomes "7.5米".
                            if (".".equals(cLength.substring(cLength.length() - 1))) {
                                cLength = etCon.getText().toString().replace(".", "") + tvUnit.getText().toString();
                            } else {
                                cLength = etCon.getText().toString() + tvUnit.getText().toString();
                            }
                        } else {
                            cLength = "";
                        }

                        // Sent as what = 2, the same code the length grid uses, so the handler
                        // receives both sources the same way.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = cLength;
                        carHandler.sendMessage(message);
                        popupWindow.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.toast(context, "请输入正确的数字");
                }
            }
        });

        //取消
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Maps each vehicle type's display name to its icon resource for the type grid.
     */
    enum carTypeImage {
        unlimited("不限", R.mipmap.icon_unlimited),
        flatbed("平板车", R.mipmap.icon_flatbed),
        highsidedturck("高栏车", R.mipmap.icon_highsidedturck),
        truck("厢式车", R.mipmap.icon_truck),
        lnsulatedrefrigeratorcar("保温冷藏车", R.mipmap.icon_lnsulatedrefrigeratorcar),
        container("集装箱", R.mipmap.icon_container);

        private String name;
        private int value;

        private carTypeImage(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Searches linearly by display name. An unknown or null name returns the 不限 icon instead
         * of failing.
         */
        public static int getValue(String name) {
            for (carTypeImage c : carTypeImage.values()) {
                if (c.name.equals(name)) {
                    return c.value;
                }
            }
            return unlimited.value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
