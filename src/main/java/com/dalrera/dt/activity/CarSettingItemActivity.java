/*
 * Edits one car field, chosen by the "tag" extra sent by CarSettingActivity. configureByTag sets
 * the label, input type, length limit and current value for that tag; "model" and
 * "truckPlateColor" show a spinner instead of the text box. postItemEdit sends userid, cid and the
 * new value under the tag name to driver.editTruck. When SaveCallback gets "1", saveItem writes
 * the same value into the stored car, and the activity returns RESULT_OK and closes. Any other
 * answer shows the server's message.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarSettingItemActivity extends BaseActivity {
    private CarInfo car;
    private UserInfo user;
    private UserService userService;
    private Button cancelButton;
    private TextView nameText;
    private TextView areaText;
    EditText editText;
    private TextView modelText;
    String itemTag;
    String carType;
    Spinner modelSpinner;
    List<String> truckTypes;
    private LinearLayout modelLayout;
    /**
     * Matches case 1 in onActivityResult, which handles the list of areas returned by the site
     * picker.
     */
    final int requestCode=1;
    Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stetting);
        // The layout's own title bar is its fragment twin's; this screen has the action bar.
        findViewById(R.id.title).setVisibility(View.GONE);
        modelLayout = (LinearLayout) findViewById(R.id.ll_model);
        nameText = (TextView) findViewById(R.id.setting_name);
        modelSpinner = (Spinner) findViewById(R.id.setting_car_model);
        editText = (EditText) findViewById(R.id.setting_edit);
        modelText = (TextView) findViewById(R.id.setting_model);
        confirmButton = (Button) findViewById(R.id.yes);
        cancelButton = (Button) findViewById(R.id.no);
        areaText = (TextView) findViewById(R.id.setting_text);

        tvTitle.setText(getResources().getString(R.string.title_edit_truck_info));

        // Every later branch in configureByTag, buildItemParams and saveItem depends on this
        // string. An unknown tag keeps the default text box, and that text is sent under the
        // unknown name.
        itemTag = getIntent().getStringExtra("tag");
        carType = getIntent().getStringExtra("carType");
        user = UserService.getUser(this);
        car = UserService.getCarInfo(this);

        // 取消事件
        cancelButton.setOnClickListener(new CancelClickListener(this));
        // 保存参数
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        // 选择常跑区域
        areaText.setOnClickListener(new AreaClickListener(this));
        // 根据itemTag配置相关参数
        configureByTag();
    }

    /**
     * 根据itemTag配置相关参数
     */
    private void configureByTag() {
        // 品牌
        if ("brand".equals(itemTag)) {
            nameText.setText(R.string.lbl_car_brand);
            editText.setHint(R.string.hint_car_brand);
            // Limits brand input to 10 characters.
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    10) });
            editText.setText(car.getBrand());

        } else if ("model".equals(itemTag)) {// 车型
            modelLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            nameText.setText(R.string.lbl_car_model);
            final Map<String, String> params = new HashMap<String, String>();
            // The model choices come from the server with no parameters. TruckTypeCallback
            // receives the answer.
            ApiClient.request(this, "dict.getTruckType", params,
                    new TruckTypeCallback(this));

        } else if ("cLength".equals(itemTag)) {// 长度
            nameText.setText(R.string.car_length);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    5) });
            String cLength = car.getCarLength();
            // Drops the leading zero of a six-character value so it fits the five-character
            // filter. For example, "0.2500" becomes ".2500".
            if (cLength.length() == 6
                    && cLength.substring(0, 2).equals("0.")) {
                cLength = cLength.substring(1, cLength.length());
            }
            editText.setText(cLength);
        } else if ("cWeight".equals(itemTag)) {// 载重
            nameText.setText(R.string.car_weight);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    5) });
            // Same trimming as length, because weight has the same five-character limit.
            String cWeight = car.getCarWeight();
            if (cWeight.length() == 6
                    && cWeight.substring(0, 2).equals("0.")) {
                cWeight = cWeight.substring(1, cWeight.length());
            }
            editText.setText(cWeight);

        } else if ("cVolume".equals(itemTag)) {// 车辆容积
            nameText.setText(R.string.car_volume);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    5) });
            editText.setText(car.getCarVolume());
        } else if ("carColor".equals(itemTag)) {// 车身颜色
            nameText.setText(R.string.lbl_car_color);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    10) });
            editText.setText(car.getCarColor());
        } else if ("contacts".equals(itemTag)) {// 联系人
            nameText.setText(R.string.text_business);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    12) });
            editText.setText(car.getContacts());

        } else if ("contactTel".equals(itemTag)) {// 联系人电话
            nameText.setText(R.string.text_business_phone);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    12) });
            editText.setText(car.getContactTel());
        } else if ("truckPlateColor".equals(itemTag)) {// 车牌颜色
            modelLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            nameText.setText(R.string.lbl_license_plate_number_color);
            modelText.setText("点击修改");
            // Fills the spinner from the local plate-color array rather than from the server.
            String[] CarNoColor=getResources().getStringArray(R.array.car_no_color);
            ArrayAdapter<String> modelAdapter = new ArrayAdapter<String>(this,
                    R.layout.car_model_spinner_item,
                    CarNoColor);
            modelAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            modelSpinner.setAdapter(modelAdapter);

            // Selects the entry that equals the stored color. With no match the spinner keeps its
            // default first entry.
            for (int i = 0; i < CarNoColor.length; i++) {
                if (car.getCarNoColor().equals(CarNoColor[i])) {
                    modelSpinner.setSelection(i);
                }
            }
        } else if ("oftenRunArea".equals(itemTag)) {// 常跑区域
            nameText.setText(R.string.car_daily);
            editText.setVisibility(View.GONE);
            areaText.setVisibility(View.VISIBLE);
            areaText.setText(car.getOftenRunArea());
        }
    }

    /**
     * 提交修改
     */
    void postItemEdit(ResultCallback callback) {
        ApiClient.request(this, "driver.editTruck", buildItemParams(), callback);
    }

    private Map<String, String> buildItemParams() {
        Map<String, String> para = new HashMap<String, String>();
        para.put("userid", user.getUserId());
        para.put("cid", UserService.getCarInfo(this).getCarId());
        // Spinner-backed fields send the selected text. If nothing is selected, no value is sent
        // for the field.
        if ("model".equals(itemTag) || "truckPlateColor".equals(itemTag)) {
            if (modelSpinner.getSelectedItem() != null) {
                para.put(itemTag, modelSpinner.getSelectedItem().toString());
            }

        } else if ("cLength".equals(itemTag) || "cWeight".equals(itemTag)) {

            String oftenRunArea = editText.getText().toString();
            // BigDecimal makes the number text standard. For example, ".25" becomes "0.25". Empty
            // or non-numeric input throws NumberFormatException.
            BigDecimal bigDecimal = new BigDecimal(oftenRunArea);
            para.put(itemTag, bigDecimal.toString());

        } else if ("oftenRunArea".equals(itemTag)) {

            para.put(itemTag, areaText.getText().toString());

        } else {
            para.put(itemTag, editText.getText().toString());
        }
        return para;
    }

    /**
     * Applies the same value that buildItemParams sent, field by field, so the stored car matches
     * what the server accepted.
     */
    private void saveItem() {
        if ("brand".equals(itemTag)) {
            car.setBrand(editText.getText().toString());
        } else if ("model".equals(itemTag)) {
            if (modelSpinner.getSelectedItem() != null) {
                car.setModel(modelSpinner.getSelectedItem().toString());
            }
        } else if ("cLength".equals(itemTag)) {
            String oftenRunArea = editText.getText().toString();
            // Converts the same way as buildItemParams, so the stored length matches the sent one.
            BigDecimal bigDecimal = new BigDecimal(oftenRunArea);
            car.setCarLength(bigDecimal.toString());
        } else if ("cWeight".equals(itemTag)) {
            String oftenRunArea = editText.getText().toString();
            BigDecimal bigDecimal = new BigDecimal(oftenRunArea);
            car.setCarWeight(bigDecimal.toString());
        } else if ("cVolume".equals(itemTag)) {
            car.setCarVolume(editText.getText().toString());
        } else if ("carColor".equals(itemTag)) {
            car.setCarColor(editText.getText().toString());
        } else if ("contacts".equals(itemTag)) {
            car.setContacts(editText.getText().toString());
        } else if ("contactTel".equals(itemTag)) {
            car.setContactTel(editText.getText().toString());
        } else if ("truckPlateColor".equals(itemTag)) {
            car.setCarNoColor(modelSpinner.getSelectedItem().toString());
        }else if ("oftenRunArea".equals(itemTag)) {
            car.setOftenRunArea(areaText.getText().toString());
        }
        // Saves the whole car object, so any other field changed in memory is written too.
        UserService.saveCarInfo(this, car);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {

                    // Joins the picked areas with commas, as CarSettingActivity does. An empty
                    // list keeps the earlier text.
                    List<String> DestinationArr = data.getExtras()
                            .getStringArrayList("siteprovince");
                    if (DestinationArr.size() > 0) {
                        int size = DestinationArr.size();
                        areaText.setText(DestinationArr.get(0));
                        for (int i = 0; i < size - 1; i++) {
                            areaText.setText(areaText.getText()
                                    .toString()
                                    + ","
                                    + DestinationArr.get(i + 1));
                        }
                    }
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    class SaveCallback implements ResultCallback {

        @Override
        public void onResult(HttpResult res) {
            // Only on "1" is the change stored locally. The OK result tells CarSettingActivity to
            // reload its fields.
            if ("1".equals(res.getResult())) {
                saveItem();
                Toast.makeText(CarSettingItemActivity.this, R.string.success,
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // On failure the server's own info message is shown, and the screen stays open so
                // the user can retry.
                Toast.makeText(CarSettingItemActivity.this, res.getInfo(),
                        Toast.LENGTH_SHORT).show();
            }
            // The confirm button is re-enabled after either outcome, so another attempt is
            // possible.
            confirmButton.setEnabled(true);
        }
    }

}
