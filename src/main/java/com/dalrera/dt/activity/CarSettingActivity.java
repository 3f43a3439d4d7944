/*
 * Shows the stored car's details and three photos, and sends each edit to another screen or to the
 * server. Each field row opens CarSettingItemActivity with a tag naming the field, and an OK
 * result rebuilds the whole screen from the stored car. Each photo row first saves "front", "side"
 * or "back" in a private preferences file, then opens a popup to view, pick or capture a picture.
 * The chosen image comes back through onActivityResult and is decoded and uploaded under that same
 * saved tag, so the tag must be written before the popup is used. The often-run area is chosen in
 * SiteDestinationActivity and posted directly, and it is saved into the car only when the server
 * answers "1".
 */
package com.dalrera.dt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.BitmapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.RoundedImageView;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarSettingActivity extends BaseActivity implements OnClickListener {
    /**
     * Preferences file that carries the chosen photo position across the popup and across the
     * gallery or camera round trip, where no field value would survive.
     */
    private static final String PREF_NAME = "TRUCK_PHOTO_TAG";
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_CAPTURE_IMAGE = 3;
    private static final int REQUEST_TRUCK_MODEL = 1;
    /**
     * handlePhotoUri passes this plus 100, that is 400, to BitmapUtils.decodeUri as its size
     * argument.
     */
    private static final int MAX_PHOTO_SIZE = 300;
    /**
     * Request code for CarSettingItemActivity; an OK result makes onActivityResult rerun
     * initViews.
     */
    private static final int REQUEST_ITEM_EDIT = 1000;
    private static final int REQUEST_CODE_FOUR = 4;
    private static final int REQUEST_SITE_DAILY = 5;
    private TextView modelText;
    private TextView lengthText;
    private TextView weightText;
    private TextView colorText;
    private TextView plateColorText;
    private TextView contactText;
    private TextView contactTelText;
    private TextView dailyAreaText;
    private TextView brandText;

    RoundedImageView frontPhoto;
    RoundedImageView sidePhoto;
    RoundedImageView backPhoto;

    private LinearLayout layoutFront;
    private LinearLayout layoutSide;
    private LinearLayout layoutBack;
    private LinearLayout layoutType;
    private LinearLayout layoutLength;
    private LinearLayout layoutWeight;
    private LinearLayout layoutColor;
    private LinearLayout layoutPlateColor;
    private LinearLayout layoutDailyArea;
    private LinearLayout layoutContact;
    private LinearLayout layoutContactTel;
    private LinearLayout layoutBrand;

    private PopupWindow photoMenu;
    /**
     * Loaded from UserService in initViews. saveDailyArea updates and stores it, and
     * buildEditParams reads its id.
     */
    CarInfo car;
    UserService userService;
    UserInfo user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_setting);
        // The layout's own title bar is its fragment twin's; this screen has the action bar.
        findViewById(R.id.title).setVisibility(View.GONE);
        initViews();
    }

    /**
     * 初始化所有控件
     */
    private void initViews() {
        modelText = (TextView) findViewById(R.id.ed_car_model);
        lengthText = (TextView) findViewById(R.id.ed_car_length);
        weightText = (TextView) findViewById(R.id.ed_load_weight);
        colorText = (TextView) findViewById(R.id.ed_car_color);
        plateColorText = (TextView) findViewById(R.id.ed_car_plat_color);
        contactText = (TextView) findViewById(R.id.tv_car_contract);
        contactTelText = (TextView) findViewById(R.id.tv_car_contract_tel);
        dailyAreaText = (TextView) findViewById(R.id.tv_car_daily);
        brandText = (TextView) findViewById(R.id.tv_car_brand);

        frontPhoto = (RoundedImageView) findViewById(R.id.iv_car_front_photo);
        sidePhoto = (RoundedImageView) findViewById(R.id.iv_car_side_photo);
        backPhoto = (RoundedImageView) findViewById(R.id.iv_car_back_photo);

        layoutFront = (LinearLayout) findViewById(R.id.layout_front);
        layoutSide = (LinearLayout) findViewById(R.id.layout_side);
        layoutBack = (LinearLayout) findViewById(R.id.layout_back);
        layoutPlateColor = (LinearLayout) findViewById(R.id.car_set_car_plat_color);
        layoutType = (LinearLayout) findViewById(R.id.car_set_type);
        layoutWeight = (LinearLayout) findViewById(R.id.car_set_weight);
        layoutColor = (LinearLayout) findViewById(R.id.car_set_car_color);
        layoutLength = (LinearLayout) findViewById(R.id.car_set_long);
        layoutDailyArea = (LinearLayout) findViewById(R.id.car_set_car_daily);
        layoutContact = (LinearLayout) findViewById(R.id.car_set_car_contact);
        layoutBrand = (LinearLayout) findViewById(R.id.car_set_car_brand);
        layoutContactTel = (LinearLayout) findViewById(R.id.car_set_car_contact_tel);
        // tvTitle comes from BaseActivity, the action-bar title.
        tvTitle.setText(getResources().getString(R.string.title_car_setting));

        // Each photo row gets its own listener holding its position tag, which later decides the
        // file name and the upload key.
        layoutFront.setOnClickListener(new PhotoSourceClickListener("front"));
        layoutSide.setOnClickListener(new PhotoSourceClickListener("side"));
        layoutBack.setOnClickListener(new PhotoSourceClickListener("back"));

        layoutColor.setOnClickListener(this);
        layoutPlateColor.setOnClickListener(this);
        layoutLength.setOnClickListener(this);
        layoutType.setOnClickListener(this);
        layoutWeight.setOnClickListener(this);
        layoutDailyArea.setOnClickListener(this);
        layoutContact.setOnClickListener(this);
        layoutContactTel.setOnClickListener(this);
        layoutBrand.setOnClickListener(this);
        // Both objects are reloaded on every call, so after an item edit the fields show what
        // CarSettingItemActivity saved.
        user = UserService.getUser(this);
        car = UserService.getCarInfo(this);
        // 车型
        modelText.setText(car.getModel());
        // 车长,载重
        lengthText.setText(car.getCarLength());
        weightText.setText(car.getCarWeight());
        // 车身颜色，车牌颜色
        colorText.setText(car.getCarColor());
        plateColorText.setText(car.getCarNoColor());
        // 车牌号
        ((TextView) findViewById(R.id.tv_license_plate_number)).setText(car.getCarNo());
        // 常跑区域
        dailyAreaText.setText(car.getOftenRunArea());
        // 业务联系人，品牌，业务电话
        contactText.setText(car.getContacts());
        brandText.setText(car.getBrand());
        contactTelText.setText(car.getContactTel());

        // 前的图片
        if (StringUtil.isEmpty(car.getFrontPhotoUrl())) {
            frontPhoto.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));
        } else {
            ImageLoader.displayImage(StringUtil.toImageUrl(car.getFrontPhotoUrl()), frontPhoto);
        }
        // 侧的图片
        if (StringUtil.isEmpty(car.getSidePhotoUrl())) {
            sidePhoto.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));
        } else {
            ImageLoader.displayImage(StringUtil.toImageUrl(car.getSidePhotoUrl()), sidePhoto);
        }
        // 后的图片
        if (StringUtil.isEmpty(car.getBackPhotoUrl())) {
            backPhoto.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));
        } else {
            ImageLoader.displayImage(StringUtil.toImageUrl(car.getBackPhotoUrl()), backPhoto);
        }
    }

    /**
     * 打开车辆单项设置修改界面
     *
     */
    private void openItemSetting(String tag) {
        // The tag tells CarSettingItemActivity which field to edit, and it also becomes the
        // request parameter name there. The current model is sent along as "carType".
        Intent intent = new Intent(this, CarSettingItemActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("carType", car.getModel());
        startActivityForResult(intent, REQUEST_ITEM_EDIT);
    }

    private class PhotoSourceClickListener implements OnClickListener {

        private String tag;

        public PhotoSourceClickListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            // commit writes synchronously, so the tag is already stored when the menu item handler
            // and onActivityResult read it back.
            SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putString("tag", tag);
            editor.commit();
            showPhotoMenu();
        }

    }

    private void showPhotoMenu() {
        // A fresh view is inflated on every call, but it becomes the popup content only the first
        // time. Later calls reuse the existing popup's content and use the new view only as the
        // anchor for showAtLocation.
        View view = LayoutInflater.from(this).inflate(R.layout.picture_popup_menu, null, true);
        ListView listView;
        if (photoMenu == null) {
            photoMenu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            photoMenu.setBackgroundDrawable(new BitmapDrawable());
            listView = (ListView) view.findViewById(R.id.lv_popup_menu);
            listView.setAdapter(new ArrayAdapter<String>(this, R.layout.picture_popup_menu_item, getResources().getStringArray(R.array.picture_popup_menu_item)));
        } else {
            listView = (ListView) photoMenu.getContentView().findViewById(R.id.lv_popup_menu);
        }
        listView.setOnItemClickListener(new PhotoMenuItemClickListener());

        // Guards against showing the same popup a second time if it is already open.
        if (!photoMenu.isShowing()) {
            photoMenu.showAtLocation(view, Gravity.CENTER, 0, 0);
            photoMenu.update();
        }

    }

    private class PhotoMenuItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the position saved by PhotoSourceClickListener. The default "" matches none of
            // the three branches below.
            String tag = CarSettingActivity.this.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("tag", "");
            Intent intent = new Intent();
            switch (position) {
                // Position 0 views the current photo, 1 picks one from the gallery and 2 takes one
                // with the camera. These follow the order of the menu string array.
                case 0:
                    // If the tag matches no branch, tempUrl stays "" and PhotoDisplayActivity is
                    // started with an empty url.
                    String tempUrl = "";
                    // Reloads the stored user if the field is null. The URLs below come from the
                    // stored car rather than the car field.
                    if (CarSettingActivity.this.user == null) {
                        CarSettingActivity.this.user = UserService.getUser(CarSettingActivity.this);
                    }
                    if ("front".equals(tag)) {
                        if (StringUtil.isEmpty(UserService.getCarInfo(CarSettingActivity.this).getFrontPhotoUrl())) {
                            Toast.makeText(CarSettingActivity.this, "没有照片可查看", Toast.LENGTH_SHORT).show();
                            // Returning here skips the dismiss at the end, so the popup stays open
                            // behind the toast.
                            return;
                        }
                        tempUrl = StringUtil.toImageUrl(UserService.getCarInfo(CarSettingActivity.this).getFrontPhotoUrl());
                    } else if ("side".equals(tag)) {
                        if (StringUtil.isEmpty(UserService.getCarInfo(CarSettingActivity.this).getSidePhotoUrl())) {
                            Toast.makeText(CarSettingActivity.this, "没有照片可查看", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        tempUrl = StringUtil.toImageUrl(UserService.getCarInfo(CarSettingActivity.this).getSidePhotoUrl());
                    } else if ("back".equals(tag)) {
                        if (StringUtil.isEmpty(UserService.getCarInfo(CarSettingActivity.this).getBackPhotoUrl())) {
                            Toast.makeText(CarSettingActivity.this, "没有照片可查看", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        tempUrl = StringUtil.toImageUrl(UserService.getCarInfo(CarSettingActivity.this).getBackPhotoUrl());
                    }
                    intent = new Intent(CarSettingActivity.this,
                            PhotoDisplayActivity.class);
                    intent.putExtra("url", tempUrl);
                    startActivity(intent);
                    break;
                case 1:
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");

                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    break;
                case 2:
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    // For car id 42 and tag "side" the file is 42_side.jpg. onActivityResult
                    // rebuilds this exact path from the same parts, so both places must stay in
                    // step.
                    String fileName = UserService.getCarInfo(CarSettingActivity.this).getCarId() + "_" + tag + ".jpg";
                    String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files/photo";
                    File dest = new File(photoDir);
                    // mkdirs creates the missing parent folders so the camera has a place to write
                    // the file.
                    if (!dest.exists()) {
                        dest.mkdirs();
                    }
                    // The camera writes to this target and returns no image uri, which is why the
                    // capture result is found by rebuilding the path.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            BitmapUtils.shareUri(CarSettingActivity.this, new File(photoDir, fileName)));
                    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                    break;
                default:
                    break;
            }
            // Runs after any of the three actions starts, including position 0 when a photo
            // exists.
            CarSettingActivity.this.photoMenu.dismiss();
        }
    }

    @Override
    public void onClick(View view) {

        // Each row id maps to a tag string. These strings must match the ones
        // CarSettingItemActivity checks, because they also become server parameter names.
        switch (view.getId()) {

            case R.id.car_set_type:// 车型
                this.openItemSetting("model");
                break;
            case R.id.car_set_long:// 长度
                this.openItemSetting("cLength");
                break;
            case R.id.car_set_weight:// 载重
                this.openItemSetting("cWeight");
                break;
            case R.id.car_set_car_plat_color:// 车牌颜色
                this.openItemSetting("truckPlateColor");
                break;
            case R.id.car_set_car_color:// 车身颜色
                this.openItemSetting("carColor");
                break;
            case R.id.car_set_car_brand:// 品牌
                this.openItemSetting("brand");
                break;

            // The often-run area uses its own picker instead of the item screen. Its result comes
            // back under REQUEST_SITE_DAILY and is posted from here.
            case R.id.car_set_car_daily:
                Intent site = new Intent(CarSettingActivity.this,
                        SiteDestinationActivity.class);
                site.putExtra("add", "add");
                startActivityForResult(site, REQUEST_SITE_DAILY);
                break;
            case R.id.car_set_car_contact:
                openItemSetting("contacts");
                break;
            case R.id.car_set_car_contact_tel:
                openItemSetting("contactTel");
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    handlePhotoUri(data.getData());
                }
                break;
            case REQUEST_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Builds the same file path used when the camera was launched. It relies on
                    // the stored tag and car id not having changed in between.
                    String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files/photo";
                    String tag = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("tag", "");
                    String fileName = UserService.getCarInfo(this).getCarId() + "_" + tag + ".jpg";
                    handlePhotoUri(Uri.fromFile(new File(photoDir, fileName)));
                }
                break;
            case REQUEST_SITE_DAILY:
                if (resultCode == RESULT_OK) {

                    // Joins the picked names with commas. For example, ["A","B","C"] gives
                    // "A,B,C". An empty list leaves the earlier text as it was, and that text is
                    // still posted.
                    List<String> DestinationArr = data.getExtras()
                            .getStringArrayList("siteprovince");
                    if (DestinationArr.size() > 0) {
                        int size = DestinationArr.size();
                        dailyAreaText.setText(DestinationArr.get(0));
                        for (int i = 0; i < size - 1; i++) {
                            dailyAreaText.setText(dailyAreaText.getText()
                                    .toString()
                                    + ","
                                    + DestinationArr.get(i + 1));
                        }
                    }
                    // The new text is only on screen until the server accepts it. EditCallback
                    // then copies it into the car and stores the car.
                    postTruckEdit(new EditCallback());
                }
                break;
            case REQUEST_ITEM_EDIT:
                if (resultCode == RESULT_OK) {
                    // Rebuilds every field and photo from the store, because the item screen saved
                    // its change there before returning OK.
                    initViews();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void postTruckEdit(ResultCallback callback) {
        ApiClient.request(this, "driver.editTruck", buildEditParams(), callback);
    }

    /**
     * Sends only userid, cid and the area text shown on screen, so this request changes nothing
     * else on the car.
     */
    private Map<String, String> buildEditParams() {
        Map<String, String> para = new HashMap<String, String>();
        para.put("userid", user.getUserId());
        para.put("cid", car.getCarId());
        para.put("oftenRunArea", dailyAreaText.getText().toString());
        return para;
    }

    private class EditCallback implements ResultCallback {

        @Override
        public void onResult(HttpResult res) {
            // A result of "1" means success. Any other value leaves the stored car untouched and
            // shows a failure toast.
            if ("1".equals(res.getResult())) {
                saveDailyArea();
                Toast.makeText(CarSettingActivity.this, R.string.success,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CarSettingActivity.this,
                        R.string.set_item_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveDailyArea() {
        // Updates the in-memory car, then saves the whole object through UserService.
        car.setOftenRunArea(dailyAreaText.getText().toString());
        UserService.saveCarInfo(this, car);
    }

    /**
     * 拍照或从相册返回获得照片URI后，进行压缩，处理
     */
    public void handlePhotoUri(Uri uri) {
        // A picture that can't be decoded gets a failure message; no upload happens.
        try {
            // A null bitmap means the picture could not be decoded. Exceptions are caught below,
            // and they only print a stack trace without any toast.
            Bitmap bitmap = BitmapUtils.decodeUri(getContentResolver(), uri, MAX_PHOTO_SIZE + 100);
            if (bitmap == null) {
                Toast.makeText(this, R.string.set_item_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            uploadPhoto(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传照片
     *
     * @param bitmap 要上传的照片
     */
    private void uploadPhoto(Bitmap bitmap) {
        try {
            // The tag is read again here and made final so that PhotoUploadCallback receives the
            // same position as the upload key.
            final String tag = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("tag", "");
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", user.getUserId());
            params.put("cid", UserService.getCarInfo(this).getCarId());

            // The form field name depends on the tag. With an unknown tag the map stays empty, but
            // the upload request is still sent.
            Map fileNames = new HashMap();
            if ("front".equals(tag)) {
                fileNames.put("frontPhoto", BitmapUtils.toBytes(bitmap));
            } else if ("side".equals(tag)) {
                fileNames.put("sidePhoto", BitmapUtils.toBytes(bitmap));
            } else if ("back".equals(tag)) {
                fileNames.put("backPhoto", BitmapUtils.toBytes(bitmap));
            }

            // 上传
            ApiClient.upload(this, "driver.uploadTruckPhoto", params, fileNames,
                    new PhotoUploadCallback(this, tag, bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home or up button, closes this screen.
        this.finish();
        return super.onOptionsItemSelected(item);
    }
}
