/*
 * Collects a user's real name, ID number, a portrait photo and an ID card photo, and lets each
 * photo come from the camera or the gallery. Each photo is uploaded as Base64 and the returned URL
 * is kept. The int field type (1 for portrait, 2 for ID card) is set when an image is tapped, and
 * it then picks the popup's request code, the camera file name and which view an upload fills. A
 * captured or picked image goes from onActivityResult to startPhotoZoom, which decodes and saves a
 * copy, and then to uploadImage. Form text and URLs are kept as a JSON map in SharedPreferences
 * under the user's id: onPause and the upload callback write it, and onResume reads it back.
 */
package com.dalrera.dt.activity;

import android.Manifest;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料认证页面
 */
public class CarrierAuthenticationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The camera request codes equal the type values 1 and 2, because camera() passes type itself
     * as the request code, and onActivityResult relies on that to know which file to read.
     */
    private static final int HEADIMAGE_REQUEST_CODE_PHOTOGRAPH = 0x01;// 相片
    /**
     * The gallery codes (100 and 200) differ from the camera codes, so onActivityResult can tell a
     * picked image, whose Uri comes in the result Intent, from a captured one, which is read from
     * disk.
     */
    private static final int HEADIMAGE_REQUEST_CODE_PICTURE = 0x64;// 相册
    private static final int PERSONALIMAGE_REQUEST_CODE_PHOTOGRAPH = 0x02;// 相片
    private static final int PERSONALIMAGE_REQUEST_CODE_PICTURE = 0xC8;// 相册
    /**
     * Passed to requestPermissions and checked again in onRequestPermissionsResult, which opens
     * the camera once CAMERA is granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 10086;//相机权限
    private String mFileDir;// 存放相片路径
    /**
     * File name of the last camera target, set only by camera(). startPhotoZoom joins it to
     * mFileDir for ImageUtil.rarBitmap, and it stays empty until the camera has been used once.
     */
    private String mFrontFile = "";// 前方相片
    /**
     * Format patterns filled with the user id, so user id 42 gives user_head_42.jpg or
     * user_personal_42.jpg; each capture for the same user and type reuses the same name.
     */
    private static final String H_PATH = "user_head_%1$s.jpg";
    private static final String P_PATH = "user_personal_%1$s.jpg";

    private CircleImageView carrierAuthenticationHead;//头像
    private EditText carrierNameEdit,carrierIDCardNoEdit;
    private ImageView carrierIDCrrdImage;//身份证
    private Button nextStep;

    private PopupWindow popupWindow;
    private UserInfo userInfo;
    /**
     * Holds 1 for the portrait or 2 for the ID card. onClick sets it, onActivityResult resets it
     * from the request code, and camera() and uploadImage read it.
     */
    private int type;
    /**
     * headUrl and cardIdUrl hold server URLs of the uploaded photos, filled by the upload callback
     * or restored in onResume; isLogin is only forwarded to the next screen.
     */
    private String headUrl,cardIdUrl,isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_authentication);
        tvTitle.setText("认证中心");
        userInfo = UserService.getUser(this);
        // App-specific directory on external storage where camera shots and the saved copies for
        // upload are written.
        mFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files/photo";
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                asReturn();
            }
        });
        // May be null; onClick replaces null with an empty string before forwarding it.
        isLogin = getIntent().getStringExtra("isLogin");

        init();
    }

    private void init(){
        carrierAuthenticationHead = (CircleImageView) findViewById(R.id.carrier_authentication_head);
        carrierNameEdit = (EditText) findViewById(R.id.carrier_name_edit);
        carrierIDCardNoEdit = (EditText) findViewById(R.id.carrier_id_card_no_edit);
        carrierIDCrrdImage = (ImageView) findViewById(R.id.id_card_image);
        nextStep = (Button) findViewById(R.id.next_step);

        // All three views share this activity's onClick, which switches on the view id.
        carrierAuthenticationHead.setOnClickListener(this);
        carrierIDCrrdImage.setOnClickListener(this);
        nextStep.setOnClickListener(this);
    }

    private void asReturn() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The keyboard is hidden first so it does not cover the popup. type must be set before
            // showPopup, because the popup's listeners copy it when they are created.
            case R.id.carrier_authentication_head://头像
                input();
                type = 1;
                showPopup();
                break;
            case R.id.id_card_image://身份证
                input();
                type = 2;
                showPopup();
                break;
            // Moves on without checking whether the form or photos are filled. finish() removes
            // this screen, and onPause still saves the draft as it goes.
            case R.id.next_step://下一步

                Intent intent = new Intent(CarrierAuthenticationActivity.this,CarAuthenticationActivity.class);
                intent.putExtra("isLogin",isLogin==null?"":isLogin);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void showPopup() {
        View mView = LayoutInflater.from(this).inflate(R.layout.photo_popwindow, null, true);
        // Full-screen and focusable so the popup takes all touches. A new window is built on each
        // call, so the isShowing check below always sees a fresh, hidden window.
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so outside touches and the back key can dismiss the popup
        // on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView tvSelectPic = (TextView) mView.findViewById(R.id.album);
        TextView tvTaketPic = (TextView) mView
                .findViewById(R.id.Photograph);
        TextView tvCancle = (TextView) mView.findViewById(R.id.popuwindow_cancel);

        // Each listener copies the current type, and the album branch uses that copy to choose the
        // request code.
        tvSelectPic.setOnClickListener(new PicPopupOnClickListener(type));
        tvTaketPic.setOnClickListener(new PicPopupOnClickListener(type));
        tvCancle.setOnClickListener(new PicPopupOnClickListener(type));

        if (!popupWindow.isShowing()) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
            if (null != mView) {
                // A touch that lands on the root view rather than on one of the option texts
                // dismisses the popup. Returning false leaves the event unconsumed.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        String mFile = "";
        switch (requestCode) {
            // type is reset from the request code, so the upload goes to the right view even if
            // the field changed or was reset while the other app was open.
            case HEADIMAGE_REQUEST_CODE_PHOTOGRAPH://1
                if (resultCode == RESULT_OK) {
                    mFile = String.format(H_PATH, userInfo.getUserId());
                    type = 1;
                }
                break;
            case PERSONALIMAGE_REQUEST_CODE_PHOTOGRAPH://2
                if (resultCode == RESULT_OK) {
                    mFile = String.format(P_PATH, userInfo.getUserId());
                    type = 2;
                }
                break;
            case HEADIMAGE_REQUEST_CODE_PICTURE://100
                if (resultCode == RESULT_OK) {
                    type = 1;
                }
                break;
            case PERSONALIMAGE_REQUEST_CODE_PICTURE://200
                if (resultCode == RESULT_OK) {
                    type = 2;
                }
                break;
        }
        // A gallery pick returns its content Uri here. A camera result may also carry data, but
        // the file Uri below replaces it.
        if (data != null) {
            uri = data.getData();
        }
        // Only a successful camera result sets mFile. For example, code 1 with RESULT_OK and user
        // id 42 gives photo/user_head_42.jpg, the same path camera() asked the camera to write.
        if (!Utils.isNull(mFile)) {
            uri = Uri.fromFile(new File(mFileDir, mFile));
        }

        // A cancelled result with no data leaves uri null, so nothing is decoded or uploaded.
        if (null != uri) {
            startPhotoZoom(uri);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        try {
            // Built from mFrontFile, which only camera() sets, so for a gallery pick it names
            // whatever the last capture used, or nothing.
            String filePath = mFileDir + "/" + mFrontFile;
            // Any failure here, including a null bitmap from rarBitmap, lands in the catch block,
            // so nothing is uploaded and a message is shown.
            Bitmap bm = ImageUtil.rarBitmap(getContentResolver(), uri, filePath, 960);
            // Logs the decoded size in KB using integer division; for example, 3840 row bytes
            // times 1280 rows gives 4800.
            Log.d("info", "*****bitmap*****size=" + (bm.getRowBytes() * bm.getHeight() / 1024));
            // A millisecond timestamp gives each upload copy its own name, apart from the fixed
            // camera file.
            String imgPath = mFileDir + "/" + System.currentTimeMillis()
                    + ".jpg";
            // If saving fails, nothing is uploaded and a message is shown.
            if (!ImageUtil.saveFile(imgPath, bm)) {
                Utils.toast(CarrierAuthenticationActivity.this, "图片保存失败,请重试");
                return;
            }
            uploadImage(imgPath);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.toast(CarrierAuthenticationActivity.this, "图片读取失败,请重试");
        }
    }

    private void input() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    /**
     * 上传图片
     * @param filePath
     */
    public void uploadImage(String filePath){
        final int uploadType = type;
        Map<String, String> map = new HashMap<String, String>();
        // The token is read from UserService again rather than from the userInfo field, and the
        // same imgname is sent for both photo types.
        map.put("token",UserService.getUser(this).getToken());
        map.put("imgname", "iDCard");
        // The whole saved JPEG is Base64 encoded into one form value, so the request grows with
        // the file size.
        map.put("img", Utils.imageToBase64(filePath));

        // The callback runs after the request ends. A null result counts as a network failure, and
        // a result code other than "1" shows the server's info text.
        DefaultHttpUtils.upPicPostByStream(this,"yunba.common.v1.upload.image.base64",map,new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                if(result!=null){
                    if("1".equals(result.getResult())){

                        // On success, rsObj carries the uploaded image's URL.
                        String url = (String)result.getRsObj();
                        // The type captured when the upload started decides which view and which
                        // URL receive the upload.
                        switch (uploadType) {
                            case 1:
                                headUrl = url;
                                XUtilsImage.setImg(CarrierAuthenticationActivity.this, carrierAuthenticationHead, getResources().getDrawable(R.mipmap.me_icon_portrait), url);
                                break;
                            case 2:
                                cardIdUrl = url;
                                XUtilsImage.setImg(CarrierAuthenticationActivity.this, carrierIDCrrdImage, getResources().getDrawable(R.mipmap.me_card_idcardphoto), url);
                                break;
                        }


                        // Merges into the stored draft instead of replacing it, so the name and ID
                        // number saved by onPause survive. Both URLs are written, so the one not
                        // just uploaded keeps its current field value, which is null if nothing
                        // has been uploaded or restored yet.
                        SharedPreferences sp = getSharedPreferences("com.dalrera.dt.hzService.personalauth", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        String spMapsJson = sp.getString(userInfo.getUserId(), "");
                        Map<String,String> spMap;
                        if(Utils.isNull(spMapsJson)){
                            spMap = new HashMap<>();
                        }else {
                            spMap = JsonUtil.jsonToMap(spMapsJson);
                        }
                        spMap.put("verification_avatar",headUrl);//本人照片地址
                        spMap.put("id_photo",cardIdUrl);//身份证照片地址

                        String spUpdateMaps = JsonUtil.beanToJson(spMap);
                        editor.putString(userInfo.getUserId(), spUpdateMaps);
                        // commit() writes to disk synchronously on this thread before the success
                        // toast appears.
                        editor.commit();
                        Utils.toast(CarrierAuthenticationActivity.this, "上传成功");
                    }else{
                        Utils.toast(CarrierAuthenticationActivity.this, result.getInfo());
                    }
                }else{
                    Utils.toast(CarrierAuthenticationActivity.this, "上传失败,请检查网络并重试");
                }

            }
        });
    }

    private void camera() {
        // Picks the camera target name from the outer type field; any other value keeps the
        // previous mFrontFile.
        switch (type) {
            case 1:
                mFrontFile = String.format(H_PATH, userInfo.getUserId());
                break;
            case 2:
                mFrontFile = String.format(P_PATH, userInfo.getUserId());
                break;
        }

        // The directory must exist before the camera app is asked to write into it.
        File dirFile = new File(mFileDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // 跳转到调用系统相机
        Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent2.addCategory(Intent.CATEGORY_DEFAULT);
        Uri fileUri = null;
        try {
            fileUri = Uri.fromFile(new File(mFileDir, mFrontFile));
        } catch (Exception e) {
        }
        // Android 7.0 及以上不能直接传 file 类型的 Uri，通过 MediaStore 创建输出 Uri
        if(Build.VERSION.SDK_INT < 24) {
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent2.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 影像质量
        } else {
            // From API 24 a MediaStore row is inserted whose DATA column points at
            // mFileDir/mFrontFile, so the camera still writes to the path onActivityResult reads.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA,new File(mFileDir, mFrontFile).getAbsolutePath());
            Uri uri = getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        // type (1 or 2) doubles as the request code, matching the two PHOTOGRAPH constants.
        startActivityForResult(intent2, type);
    }

    /**
     * Handles the popup's three options (camera, gallery and cancel), and every path closes the
     * popup.
     */
    private  class PicPopupOnClickListener implements View.OnClickListener {
        /**
         * Shadows the outer type field. Only the album branch reads this copy; the camera branch
         * calls camera(), which reads the outer field.
         */
        private int type;

        public PicPopupOnClickListener(int type) {
            this.type = type;
        }

        public void onClick(View v) {
            // Only the album branch uses this intent, after switching its action to ACTION_PICK.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            switch (v.getId()) {
                case R.id.Photograph:

                    // 判断权限
                    if (ContextCompat.checkSelfPermission(CarrierAuthenticationActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 没有权限，申请权限。
                        ActivityCompat.requestPermissions(CarrierAuthenticationActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CALL_CAMERA);
                    } else {
                        // 有权限，打开相机。
                        camera();
                    }

                    break;
                case R.id.album:
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Each album branch returns right after dismissing, so it skips the final
                    // dismiss below.
                    switch (type) {
                        case 1:
                            startActivityForResult(intent,HEADIMAGE_REQUEST_CODE_PICTURE);
                            popupWindow.dismiss();
                            return;
                        case 2:
                            startActivityForResult(intent,PERSONALIMAGE_REQUEST_CODE_PICTURE);
                            popupWindow.dismiss();
                            return;
                        default:
                            popupWindow.dismiss();
                            return;
                    }
                case R.id.popuwindow_cancel:
                    if (popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                    break;
            }
            // Reached after the camera and cancel branches.
            popupWindow.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // If the user denies, nothing happens and no message is shown; other request codes go to
        // the superclass.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 授权成功，打开相机。
                camera();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the typed name, the ID number and both URLs, merged into any stored map for this
        // user. Leaving for the camera or gallery and coming back therefore restores the form in
        // onResume.
        SharedPreferences sp = getSharedPreferences("com.dalrera.dt.hzService.personalauth", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String spMapsJson = sp.getString(userInfo.getUserId(), "");
        Map<String,String> spMap;
        if(Utils.isNull(spMapsJson)){
            spMap = new HashMap<>();
        }else {
            spMap = JsonUtil.jsonToMap(spMapsJson);
        }

        spMap.put("real_name",carrierNameEdit.getText().toString());
        spMap.put("id_no",carrierIDCardNoEdit.getText().toString());
        spMap.put("verification_avatar",headUrl);//本人照片地址
        spMap.put("id_photo",cardIdUrl);//身份证照片地址

        String spMaps = JsonUtil.beanToJson(spMap);
        editor.putString(userInfo.getUserId(), spMaps);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after onActivityResult when returning from the camera or gallery. With no
        // stored draft, the fields and URLs are left as they are.
        SharedPreferences sp = getSharedPreferences("com.dalrera.dt.hzService.personalauth", MODE_PRIVATE);
        String spMaps = sp.getString(userInfo.getUserId(), "");
        if(!Utils.isNull(spMaps)){
            Map<String,String> spMap = JsonUtil.jsonToMap(spMaps);
            carrierNameEdit.setText(MapUtils.getString(spMap,"real_name"));
            carrierIDCardNoEdit.setText(MapUtils.getString(spMap,"id_no"));
            // Each view shows its placeholder drawable while the stored URL loads, or if none is
            // stored.
            XUtilsImage.setImg(CarrierAuthenticationActivity.this, carrierAuthenticationHead, getResources().getDrawable(R.mipmap.me_icon_portrait), MapUtils.getString(spMap,"verification_avatar"));
            XUtilsImage.setImg(CarrierAuthenticationActivity.this, carrierIDCrrdImage, getResources().getDrawable(R.mipmap.me_card_idcardphoto),MapUtils.getString(spMap,"id_photo"));


            // Restoring the URLs here keeps later merges in uploadImage and onPause from writing
            // an empty value over a photo uploaded earlier.
            headUrl = MapUtils.getString(spMap,"verification_avatar");//本人照片地址
            cardIdUrl = MapUtils.getString(spMap,"id_photo");//身份证照片地址
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns false, so the event is reported as not
        // handled; other keys keep the default handling.
        boolean res = false;

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            asReturn();
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

}
