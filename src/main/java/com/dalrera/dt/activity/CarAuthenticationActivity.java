/*
 * Collects a carrier's vehicle details for verification: the plate, the vehicle type, the vehicle
 * length and a driver's licence photo. It merges them with the name, ID number, avatar and ID
 * photo already stored under the user's id in a private SharedPreferences file, and submits
 * everything to the server. Choices from the popups come back through carHandler. A photo from the
 * camera or the album is compressed, saved, uploaded as Base64, and the returned reference is kept
 * in driverLicense. onPause saves the fields as a JSON draft under the user id and onResume
 * reloads it, so the form survives leaving the screen.
 */
package com.dalrera.dt.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.ImageUtil;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;
import com.dalrera.dt.utils.XUtilsImage;
import com.dalrera.dt.view.CarPopwindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the five form views, and init() wires them to it.
 */
public class CarAuthenticationActivity extends BaseActivity implements View.OnClickListener{

    private TextView licensePlate;
    /**
     * This is the "isLogin" extra from the launching intent and may be null. asReturn passes it
     * back as "" when null, and submitHttp checks it for "Y".
     */
    private String isLogin;
    private TextView carType;
    private TextView carLength;
    private ImageView driversLicenseImage;
    private Button submitAuthentication;
    private CarPopwindow carPopwindow;
    /**
     * Holds the length as a bare number without the trailing unit character, for example "4.2"
     * while the TextView shows "4.2米". This bare value is what gets validated, submitted and saved
     * in the draft.
     */
    private String carLengthText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_authentication);
        tvTitle.setText("认证中心");
        carPopwindow = new CarPopwindow(this);
        // Photos go under <external storage>/Android/data/<package>/files/photo. camera() creates
        // this folder on demand, and the original and compressed images are both written here.
        mFileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/"
                + getPackageName()
                + "/files"
                + "/photo";
        // userInfo must be loaded before onResume and onPause run, because both use its user id as
        // the SharedPreferences key.
        userInfo = UserService.getUser(this);
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asReturn();
            }
        });
        // init() runs after setContentView, so the views it looks up exist.
        isLogin = getIntent().getStringExtra("isLogin");
        init();
    }

    private void init(){
        licensePlate = (TextView)findViewById(R.id.license_plate);
        carType = (TextView)findViewById(R.id.car_type);
        carLength = (TextView)findViewById(R.id.car_length);
        driversLicenseImage = (ImageView)findViewById(R.id.drivers_license_image);
        submitAuthentication = (Button)findViewById(R.id.submit_authentication);
        licensePlate.setOnClickListener(this);
        carType.setOnClickListener(this);
        carLength.setOnClickListener(this);
        driversLicenseImage.setOnClickListener(this);
        submitAuthentication.setOnClickListener(this);
    }

    /**
     * Both the title-bar return icon and the hardware back key come here. The app goes back by
     * explicitly starting CarrierAuthenticationActivity and finishing this one, so the isLogin
     * flag travels with it.
     */
    private void asReturn(){
        Intent intent = new Intent(CarAuthenticationActivity.this,CarrierAuthenticationActivity.class);
        intent.putExtra("isLogin",isLogin == null ? "" :isLogin);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_authentication:
                authenticationToHttp();
                break;
            case R.id.license_plate:
                // Each entry in the plate array is comma separated, and only the part before the
                // first comma is offered as the popup text. For example, "A,xyz" becomes
                // {"text":"A"}.
                String[] arrPlate = getResources().getStringArray(R.array.truck_plate_simple_name);
                List<Map<String,String>> listData = new ArrayList<>();
                for (int i = 0; i < arrPlate.length; i++) {
                    String[] plate = arrPlate[i].split(",");
                    Map<String,String> mapData = new HashMap<>();
                    mapData.put("text",plate[0]);
                    listData.add(mapData);
                }
                // This popup is given the licensePlate TextView directly, so the prefix is written
                // into it without going through carHandler.
                carPopwindow.showLicensePlatePopwindow("请选择车牌前缀", listData, "simple", licensePlate);
                break;
            case R.id.car_type:
                String[] arrType = getResources().getStringArray(R.array.car_type_item);
                List<Map<String,String>> listCarType = new ArrayList<>();
                for (int i = 0; i < arrType.length; i++) {
                    // The "不限" (no limit) entry is dropped, so a concrete type must be chosen. The
                    // same filter is applied to lengths below.
                    if(!arrType[i].equals("不限")) {
                        Map<String, String> mapData = new HashMap<>();
                        mapData.put("text", arrType[i]);
                        listCarType.add(mapData);
                    }
                }
                // The popup reports the chosen item through carHandler. handleMessage treats what
                // 1 as a type and what 2 as a length.
                carPopwindow.showCarLengthOrTypePopupWindow("carType", "请选择需求车型", listCarType, carHandler);
                break;
            case R.id.car_length:
                String[] arrLength = getResources().getStringArray(R.array.car_length_item);
                List<Map<String,String>> listCarLength = new ArrayList<>();
                for (int i = 0; i < arrLength.length; i++) {
                    if(!arrLength[i].equals("不限")) {
                        Map<String, String> mapData = new HashMap<>();
                        mapData.put("text", arrLength[i]);
                        listCarLength.add(mapData);
                    }
                }
                carPopwindow.showCarLengthOrTypePopupWindow("carLength", "请选择车长", listCarLength, carHandler);
                break;
            case R.id.drivers_license_image:
                showPopup();
                break;
            default:
                break;
        }
    }

    /**
     * This only validates and stops at the first missing item with a toast. Name, ID number,
     * avatar and ID photo are read from the stored draft JSON, while type, length, plate and
     * licence come from this screen's fields. Only when every check passes is submitHttp called
     * with the parsed draft map.
     */
    private void authenticationToHttp(){
        SharedPreferences sp = getSharedPreferences("com.dalrera.dt.hzService.personalauth", Context.MODE_PRIVATE);
        String spMaps = sp.getString(userInfo.getUserId(), "");
        // With no draft stored for this user, the checks cannot run, so it reports the first
        // missing field (real name) and returns.
        if(Utils.isNull(spMaps)){
            Utils.toast(this,"请输入真实姓名");
            return;
        }
        Map<String,String> spMap = JsonUtil.jsonToMap(spMaps);
        if(Utils.isNull(MapUtils.getString(spMap,"real_name"))){
            Utils.toast(this,"请输入真实姓名");
        }else if(Utils.isNull(MapUtils.getString(spMap,"id_no"))){
            Utils.toast(this,"请输入身份证号码");
        }else if(Utils.isNull(carType.getText().toString())){
            Utils.toast(this,"请选择车辆类型");
        }else if(Utils.isNull(carLengthText)){
            Utils.toast(this,"请选择车长");
        }else if(Utils.isNull(licensePlate.getText().toString())){
            Utils.toast(this,"请输入车牌号");
        }else if(licensePlate.getText().toString().length() < 7){
            Utils.toast(this,"请输入正确车牌号");
        }else if(Utils.isNull(MapUtils.getString(spMap,"verification_avatar"))){
            Utils.toast(this,"请上传头像");
        }else if(Utils.isNull(MapUtils.getString(spMap,"id_photo"))){
            Utils.toast(this,"请上传身份证照片");
        }else if(Utils.isNull(driverLicense)){
            Utils.toast(this,"请上传驾驶证照片");
        }else {
            submitHttp(spMap);
        }
    }

    // ===================图片上传START=================================
    //前缀
    private static final String D_PATH = "drivers_license_%1$s.jpg";
    //驾驶证返回码
    private static final int DRIVERSLICENSE = 1;
    //驾驶证文件夹
    private String mFileDir;
    /**
     * This is empty until camera() runs and then holds the formatted file name. startPhotoZoom
     * builds its path from it.
     */
    private String mFrontFile = "";

    private PopupWindow popupWindow;
    private UserInfo userInfo;
    /**
     * This request code links the camera permission request in PicPopupOnClickListener to the
     * matching case in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 10086;//拍照

    // 显示上传照片PopupWindow
    private void showPopup() {
        View mView = LayoutInflater.from(this).inflate(R.layout.photo_popwindow,
                null, true);
        popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView selectPic = (TextView) mView.findViewById(R.id.album);// 相册
        TextView taketPic = (TextView) mView.findViewById(R.id.Photograph);// 拍照
        TextView cancle = (TextView) mView.findViewById(R.id.popuwindow_cancel);// 取消
        selectPic.setOnClickListener(new PicPopupOnClickListener());
        taketPic.setOnClickListener(new PicPopupOnClickListener());
        cancle.setOnClickListener(new PicPopupOnClickListener());
        if (!popupWindow.isShowing()) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
            if (mView != null) {
                // Touching anywhere on the popup's root view dismisses it. Returning false lets
                // the touch still reach the view, so the buttons keep working.
                mView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.dismiss();
                        return false;
                    }
                });
            }
            popupWindow.update();
        }
    }

    // 上传点击监听事件
    private class PicPopupOnClickListener implements View.OnClickListener {
        public PicPopupOnClickListener() {
        }

        /**
         * A new listener instance is attached to each of the three buttons. Whichever is pressed,
         * the popup is dismissed after the switch.
         */
        @Override
        public void onClick(View v) {
            // The intent is only used for the album case, where its action is replaced with
            // ACTION_PICK. The camera path builds its own intent in camera().
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            switch (v.getId()) {
                case R.id.Photograph:// ---拍照
                    // When the camera permission is missing, it is requested here. camera() then
                    // runs later from onRequestPermissionsResult if the first result is granted,
                    // and nothing happens on denial.
                    if (ContextCompat.checkSelfPermission(CarAuthenticationActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CarAuthenticationActivity.this,
                                new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
                    } else {
                        camera();
                    }

                    break;
                case R.id.album:// ---相册
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    // Album picks use request code 200. onActivityResult reads their image from
                    // data.getData(), because mFile stays empty for any code other than
                    // DRIVERSLICENSE.
                    startActivityForResult(intent, 200);
                    break;
                case R.id.popuwindow_cancel:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
            }
            popupWindow.dismiss();
        }
    }

    /**
     * 直接拍照
     */
    private void camera() {
        // mFrontFile must be set here, before the capture starts, because onActivityResult and
        // startPhotoZoom rebuild the same file path from the directory and this name.
        mFrontFile = String.format(D_PATH, userInfo.getUserId());

        File dirFile = new File(mFileDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        Uri fileUri = null;
        try {

            // If creating the file Uri throws, fileUri stays null and the pre-24 path passes a
            // null output Uri.
            fileUri = Uri.fromFile(new File(mFileDir, mFrontFile));
        } catch (Exception e) {

        }

        // 安卓7.0及以上通过MediaStore获取输出Uri
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, new File(mFileDir, mFrontFile).getAbsolutePath());
            Uri uri = getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        // DRIVERSLICENSE marks this as a camera result, which makes onActivityResult ignore the
        // returned data and read the known file instead.
        startActivityForResult(intent, DRIVERSLICENSE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    camera();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String mFile = "";
        Uri uri = null;

        if (requestCode == DRIVERSLICENSE && resultCode == Activity.RESULT_OK) {
            mFile = String.format(D_PATH, userInfo.getUserId());
        }

        if (data != null)
            uri = data.getData();
        if (!Utils.isNull(mFile))
            uri = Uri.fromFile(new File(mFileDir, mFile));
        if (uri != null) {
            startPhotoZoom(uri);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes and shrinks the chosen image with ImageUtil.rarBitmap, then writes it to a new
     * timestamped JPEG in mFileDir and uploads that copy. Any exception along the way, including a
     * null bitmap reaching the size log, shows a retry toast instead of crashing.
     */
    public void startPhotoZoom(Uri uri) {
        try {
            String filePath = mFileDir + "/" + mFrontFile;
            Bitmap bm = null;

            bm = ImageUtil.rarBitmap(getContentResolver(), uri, filePath, 960);

            // This logs the bitmap's memory size in KB: row bytes times height, divided by 1024.
            // For example, 3840 bytes × 720 rows / 1024 = 2700.
            Log.d("info", "*****bitmap*****size=" + (bm.getRowBytes() * bm.getHeight() / 1024));
            // A millisecond timestamp name keeps each compressed copy separate from the camera
            // original and from earlier copies.
            String imgPath = mFileDir + "/" + System.currentTimeMillis()
                    + ".jpg";// 压缩后图片的绝对路径
            // If the compressed copy cannot be saved, nothing is uploaded and a message is shown.
            boolean isSaveSuccess = ImageUtil.saveFile(imgPath, bm);
            if (!isSaveSuccess) {
                Utils.toast(this, "图片保存失败,请重试");
                return;
            }
            uploadImage(imgPath);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.toast(this, "图片处理失败,请重新选择");
        }
    }

    /**
     * Holds the server's reference to the uploaded licence photo. It is set by uploadImage and
     * onResume, checked by authenticationToHttp, sent by submitHttp and saved by onPause.
     */
    private String driverLicense;

    // 向服务器上传驾驶证照片
    public void uploadImage(String filePath) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", UserService.getUser(this).getToken());
        map.put("imgname", "iDCard");
        map.put("img", Utils.imageToBase64(filePath));
        DefaultHttpUtils.upPicPostByStream(this, "yunba.common.v1.upload.image.base64", map, new ICallBack() {
            @Override
            public void execute(HttpResult hr) {
                if (hr != null) {
                    String res = hr.getResult();
                    // A result of "1" means success, and getRsObj() is then the image reference
                    // string. Any other result shows the server's info text, and a null HttpResult
                    // is treated as a network failure.
                    if ("1".equals(res)) {
                        final String data = (String) hr.getRsObj();
                        driverLicense = data;
                        XUtilsImage.setImg(CarAuthenticationActivity.this, driversLicenseImage, getResources().getDrawable(R.mipmap.me_card_drivinglicense), driverLicense);
                        SharedPreferences sp = getSharedPreferences("com.dalrera.dt.hzService.personalauth", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // The existing draft JSON is read and merged so that other keys in it,
                        // such as the personal identity fields, are kept. Only
                        // driver_license_photo is replaced. An empty draft starts a new map.
                        String spMapsJson = sp.getString(userInfo.getUserId(), "");
                        Map<String,String> spMap;
                        if(Utils.isNull(spMapsJson)){
                            spMap = new HashMap<>();
                        }else {
                            spMap = JsonUtil.jsonToMap(spMapsJson);
                        }
                        spMap.put("driver_license_photo", driverLicense);
                        String spUpdateMaps = JsonUtil.beanToJson(spMap);
                        editor.putString(userInfo.getUserId(),spUpdateMaps);
                        editor.commit();
                        Utils.toast(CarAuthenticationActivity.this, "上传成功");

                    } else {
                        Utils.toast(CarAuthenticationActivity.this, hr.getInfo());

                    }
                } else {
                    Utils.toast(CarAuthenticationActivity.this, "上传失败,请检查网络并重试");
                }
            }
        });
    }

    /**
     * Receives picks from CarPopwindow. msg.obj must be a String, or nothing happens.
     */
    private Handler carHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            if (null != result) {
                switch (msg.what) {
                    case 1:
                        carType.setText(result);
                        break;
                    case 2:
                        // The bare length is taken by cutting the last character. For example,
                        // "9.6米" becomes carLengthText "9.6", while the label keeps "9.6米". "不限"
                        // clears carLengthText instead.
                        if(result.equals("不限"))
                            carLengthText = "";
                        else
                            carLengthText = result.substring(0,result.length()-1);
                        carLength.setText(result);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Called only after authenticationToHttp has passed every check. It combines the stored
     * identity fields with this screen's values and the uploaded licence reference into one update
     * request.
     */
    private void submitHttp(Map<String,String> spMap){
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserService.getUser(this).getUserId());
        map.put("real_name", MapUtils.getString(spMap,"real_name"));
        map.put("id_no", MapUtils.getString(spMap,"id_no"));
        map.put("vehicle_type", carType.getText().toString());
        map.put("vehicle_length", carLengthText);
        map.put("number_plate", licensePlate.getText().toString());
        map.put("verification_avatar", MapUtils.getString(spMap,"verification_avatar"));
        map.put("id_photo", MapUtils.getString(spMap,"id_photo"));
        map.put("driver_license_photo", driverLicense);

        DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.user.auth.update", map, new ICallBack() {
            @Override
            public void execute(HttpResult hr) {
                if (hr != null) {
                    String res = hr.getResult();
                    // On success the local user's carrier status is set to "D" and saved, then
                    // ResultActivity is opened with ispass "D", and this screen finishes. isLogin
                    // "D" is added only when this screen was opened with isLogin "Y". Every other
                    // result just shows the server's info, and a null HttpResult does nothing.
                    if ("1".equals(res)) {
                        UserInfo userInfo = UserService.getUser(CarAuthenticationActivity.this);
                        userInfo.setCarrierStatus("D");
                        UserService.saveUserInfo(CarAuthenticationActivity.this,userInfo);
                        Intent intent = new Intent(CarAuthenticationActivity.this, ResultActivity.class);
                        intent.putExtra("ispass","D");
                        if ("Y".equals(isLogin))
                            intent.putExtra("isLogin", "D");
                        startActivity(intent);
                        finish();
                    } else if ("6".equals(res)){
                        Utils.toast(CarAuthenticationActivity.this, hr.getInfo());
                    } else {
                        Utils.toast(CarAuthenticationActivity.this, hr.getInfo());
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sp = getSharedPreferences("com.dalrera.dt.hzService.personalauth", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String spMapsJson = sp.getString(userInfo.getUserId(), "");
        Map<String,String> spMap;
        if(Utils.isNull(spMapsJson)){
            spMap = new HashMap<>();
        }else {
            spMap = JsonUtil.jsonToMap(spMapsJson);
        }
        spMap.put("number_plate", licensePlate.getText().toString());
        spMap.put("vehicle_length", carLengthText);
        spMap.put("vehicle_type", carType.getText().toString());
        spMap.put("driver_license_photo", driverLicense);
        String spMaps = JsonUtil.beanToJson(spMap);
        editor.putString(userInfo.getUserId(),spMaps);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("com.dalrera.dt.hzService.personalauth", Context.MODE_PRIVATE);
        String spMapsJson = sp.getString(userInfo.getUserId(), "");
        if(!Utils.isNull(spMapsJson)) {
            Map<String,String> spMap = JsonUtil.jsonToMap(spMapsJson);
            licensePlate.setText(MapUtils.getString(spMap,"number_plate"));
            if(!Utils.isNull(MapUtils.getString(spMap,"vehicle_length"))) {
                // The stored length has no unit, so "米" is added back for display. For example, a
                // stored "4.2" shows as "4.2米" while carLengthText becomes "4.2".
                carLength.setText(MapUtils.getString(spMap,"vehicle_length") + "米");
                carLengthText = MapUtils.getString(spMap,"vehicle_length");
            }
            carType.setText(MapUtils.getString(spMap,"vehicle_type"));
            XUtilsImage.setImg(CarAuthenticationActivity.this, driversLicenseImage, getResources().getDrawable(R.mipmap.me_card_drivinglicense), MapUtils.getString(spMap,"driver_license_photo"));
            driverLicense = MapUtils.getString(spMap,"driver_license_photo");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs asReturn and returns without calling super, so the default back
        // handling is skipped and the return flow matches the title-bar icon.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            asReturn();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
