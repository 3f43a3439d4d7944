/*
 * Drives a personal identity-verification form in which the user enters a real name, an ID number
 * and an ID address and attaches front and back ID photos taken with the camera. On creation it
 * loads the stored user and registers a broadcast receiver, and its view setup asks the server for
 * the last submitted verification, fills the form and calls updateStatus to lock or unlock the
 * fields. Photo picks go from showPicturePopup through the camera or the photo viewer to
 * onActivityResult and handlePickedImage, which record frontImagePath and backImagePath.
 * submitAuth reads those two paths when it validates the form before asking for confirmation.
 */
package com.dalrera.dt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.dalrera.dt.activity.PhotoDisplayActivity;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for the verification form; every click handler and the status handler are separate
 * objects built with a reference to this fragment.
 */
public class MyAccountNumberPersonalFragment extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult; they tell onActivityResult and the picture
     * menu whether the front or the back image is being handled.
     */
    static final int FRONT_REQUEST_CODE = 3;
    static final int BACK_REQUEST_CODE  = 7;
    /**
     * File names for the camera output, keyed by user id; for user id 1024 the front photo is
     * user_front_1024.jpg.
     */
    private static final String FRONT_IMAGE_FILE_FORMAT = "user_front_%1$s.jpg";
    private static final String BACK_IMAGE_FILE_FORMAT = "user_back_%1$s.jpg";

    private TextView         statusText;
    private EditText         idNumberEdit;
    private EditText         addressEdit;
    private EditText         realNameEdit;
    private RoundedImageView frontImageView, backImageView;
    private Button           applyButton;

    UserService userService;
    UserInfo    userInfo;

    PopupWindow pictureMenu;

    /**
     * The *PicUrl fields hold raw server values and are used only for emptiness checks, while the
     * *ImagePath fields hold loadable paths, either a converted server URL or a local file Uri
     * string.
     */
    private String backPicUrl;
    private String backImagePath;
    private String frontPicUrl;
    private String frontImagePath;
    private String userName;
    private String idAddress;
    private String idNumber;
    /**
     * Seeded from the stored user's carrier status and overwritten by each status broadcast.
     */
    private String authStatus                 = null;

    /**
     * Created with the fragment, so it is never null when onDestroy unregisters it.
     */
    private StatusReceiver statusReceiver   = new StatusReceiver();
    private Handler        statusHandler    = new StatusHandler(this);
    /**
     * Set in initViews; the camera step and onActivityResult both build file paths under it and
     * must agree on it.
     */
    private String         photoDir;

    /**
     * Copies of the form text taken at each submitAuth call, after validation has run.
     */
    String realNameInput;
    String idNumberInput;
    String addressInput;

    /**
     * Rejection reason shown by the "N" branch of updateStatus; it is set both from the server
     * response and from the status broadcast.
     */
    private String remark;
    /**
     * Loads the stored user before any view exists, because buildUserIdParams and the photo file
     * names need its user id, then registers the receiver on the host activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("p_create","create");
        super.onCreate(savedInstanceState);
        userInfo = UserService.getUser(getActivity());
        authStatus = userInfo.getCarrierStatus();

        // The receiver stays registered until onDestroy unregisters it, so the two calls must stay
        // paired on the same activity.
        IntentFilter filter = new IntentFilter("com.dalrera.dt.fragment.MyAccountNumberFragment.change_status");
        getActivity().registerReceiver(statusReceiver, filter);
    }

    /**
     * Inflates the form layout, wires it through initViews and returns it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("p_oncreate","oncreate");
        View rootView = inflater.inflate(R.layout.my_account_number_personal, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Builds the photo directory path, binds the views and their click handlers, then starts the
     * server request whose callback fills these same views.
     */
    public void initViews(View rootView) {
        // Resolves to the app's private area on external storage, for example <external
        // root>/Android/data/<package>/files/photo.
        photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" +
            getActivity().getPackageName() + "/files/photo";
        realNameEdit = (EditText) rootView.findViewById(R.id.edt_real_name);// 个人信息
        idNumberEdit = (EditText) rootView.findViewById(R.id.edt_idcards);
        addressEdit = (EditText) rootView.findViewById(R.id.edt_user_address);
        statusText = (TextView) rootView.findViewById(R.id.tv_status_desc);
        frontImageView = (RoundedImageView) rootView.findViewById(R.id.user_front_image);
        backImageView = (RoundedImageView) rootView.findViewById(R.id.user_back_image);
        applyButton = (Button) rootView.findViewById(R.id.btn_apply_personal);

        applyButton.setOnClickListener(new ApplyClickListener(this));
        frontImageView.setOnClickListener(new FrontImageClickListener(this));
        backImageView.setOnClickListener(new BackImageClickListener(this));

        // Fired last, so AuthInfoCallback can safely write into every view bound above.
        requestUserInfo(new AuthInfoCallback());
    }

    /**
     * Calls the "driver.lastAppUserAuth" operation with the current user id and hands the
     * HttpResult to the given callback.
     */
    private void requestUserInfo(ResultCallback callback) {
        ApiClient.request(getActivity(), "driver.lastAppUserAuth", buildUserIdParams(), callback);
    }

    private Map<String, String> buildUserIdParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userInfo.getUserId());
        return params;
    }

    /**
     * Checks the form in a fixed order (real name, ID number present, ID number format, address,
     * front photo, back photo) and stops at the first failure with a toast. Only when all pass
     * does it show a confirmation dialog whose confirm handler receives both bitmaps.
     */
    public void submitAuth() {
        idNumberInput = idNumberEdit.getText().toString();
        addressInput = addressEdit.getText().toString();
        realNameInput = realNameEdit.getText().toString();
        if (StringUtil.isEmpty(realNameInput)) {
            Toast.makeText(getActivity(), "真实姓名不为空！", Toast.LENGTH_SHORT).show();
            return;
        } else if (StringUtil.isEmpty(idNumberInput)) {
            Toast.makeText(getActivity(), "身份证号码不为空！", Toast.LENGTH_SHORT).show();
            return;
        } else if (!StringUtil.isIdCardNumber(idNumberInput)) {
            Toast.makeText(getActivity(), "请输入正确身份证号码！", Toast.LENGTH_SHORT).show();
            return;
        } else if (StringUtil.isEmpty(addressInput)) {
            Toast.makeText(getActivity(), "身份证地址不为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The paths may be server URLs from AuthInfoCallback or local file Uris from
        // handlePickedImage; a null bitmap from either one counts as a missing photo.
        final Bitmap frontImage = ImageLoader.loadBitmap(frontImagePath);
        final Bitmap backImage = ImageLoader.loadBitmap(backImagePath);

        if (frontImage == null) {
            Toast.makeText(getActivity(), "身份证正面照片不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else if (backImage == null) {
            Toast.makeText(getActivity(), "身份证背面照片不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Exceptions from building or showing the dialog are only printed, so a failure here
            // leaves the form unchanged and sends nothing.
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.alert_title_prompt);
                String msg = "请检查填写的信息是否真实有效，是否继续提交审核？";
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.btn_confirm, new ConfirmClickListener(this, frontImage, backImage));
                builder.setNegativeButton(R.string.btn_cancle, null);
                builder.show();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets the form for a verification status: empty means never submitted, so the fields stay
     * editable; "N" means rejected and shows the remark with the fields and button enabled for
     * another attempt. "D" means under review and "Y" means passed, and both lock the fields and
     * the button. Any other value leaves the views as they are.
     */
    public void updateStatus(String status) {
        if(StringUtil.isEmpty(status)){
            statusText.setText("您的身份信息未审核，\n审核身份信息将提高你的信息可信度");
            frontImageView.setClickable(true);
            backImageView.setClickable(true);
            idNumberEdit.setEnabled(true);
            addressEdit.setEnabled(true);
            realNameEdit.setEnabled(true);
        }else if (status.equals("N")) {
            statusText.setVisibility(View.VISIBLE);
            frontImageView.setClickable(true);
            backImageView.setClickable(true);
            idNumberEdit.setEnabled(true);
            addressEdit.setEnabled(true);
            realNameEdit.setEnabled(true);
            statusText.setText("审核未通过，\n可能的原因：" + remark);
            applyButton.setEnabled(true);
            applyButton.setText(R.string.accreditation_not_pass);
        } else if (status.equals("D")) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("您的个人信息审核中，\n预计审核将在两个工作日内完成");
            applyButton.setText(R.string.in_accreditation);
            applyButton.setEnabled(false);
            frontImageView.setClickable(false);
            backImageView.setClickable(false);
            idNumberEdit.setEnabled(false);
            addressEdit.setEnabled(false);
            realNameEdit.setEnabled(false);
            // Saves the name currently in the form as the stored user's real name while the
            // request is under review.
            userInfo = UserService.getUser(getActivity());
            userInfo.setRealName(realNameEdit.getText().toString());
            UserService.saveUserInfo(getActivity(), userInfo);
        } else if (status.equals("Y")) {
            applyButton.setText(R.string.accreditation_pass);
            applyButton.setEnabled(false);
            // Copies the stored real name, which the "D" branch writes, into the stored user name
            // once verification has passed.
            userInfo = UserService.getUser(getActivity());
            userInfo.setUserName(userInfo.getRealName());
            UserService.saveUserInfo(getActivity(), userInfo);
            statusText.setText("审核已通过");
            frontImageView.setClickable(false);
            backImageView.setClickable(false);
            idNumberEdit.setEnabled(false);
            addressEdit.setEnabled(false);
            realNameEdit.setEnabled(false);
        }
    }

    /**
     * Shows the full-screen picture menu for one image; the popup and its adapter are built on the
     * first call only and reused afterwards.
     */
    void showPicturePopup(int requestCode) {
        ListView popupMenuList = null;
        View menuView = null;
        if (pictureMenu == null) {
            menuView = getLayoutInflater(null).inflate(R.layout.picture_popup_menu, null, true);
            pictureMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            pictureMenu.setBackgroundDrawable(new BitmapDrawable());
            popupMenuList = (ListView) menuView.findViewById(R.id.lv_popup_menu);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(),
                    R.layout.picture_popup_menu_item,
                    getResources().getStringArray(R.array.picture_popup_item)
                );
            popupMenuList.setAdapter(adapter);
        } else {
            popupMenuList = (ListView) pictureMenu.getContentView().findViewById(R.id.lv_popup_menu);
        }

        // The item listener is replaced on every call, so the menu always acts on the image tapped
        // most recently, identified by requestCode.
        popupMenuList.setOnItemClickListener(new PictureMenuClickListener(requestCode));

        // Skips showing again if the popup is already visible. The touch listener is attached only
        // on the call that built the popup, because menuView stays null on later calls.
        if (!pictureMenu.isShowing()) {
            pictureMenu.setOutsideTouchable(true);
            pictureMenu.showAtLocation(getView(), Gravity.CENTER, 0, 0);
            if (menuView != null) {
                menuView.setOnTouchListener(new PopupTouchListener(this));
            }
            pictureMenu.update();
        }
    }

    /**
     * Ignores the returned Intent and rebuilds the file path from the request code and user id.
     * The image is therefore read from the file the camera was told to write, and any non-OK
     * result leaves the current photo in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Reloads the user in case the fragment was recreated while the camera activity was in
            // front.
            if (userInfo == null) {
                userInfo = UserService.getUser(getActivity());
            }

            String filename = null;
            Uri fileUri= null;
            switch (requestCode) {
                case FRONT_REQUEST_CODE:
                    filename = String.format(FRONT_IMAGE_FILE_FORMAT, userInfo.getUserId());
                    fileUri = Uri.fromFile(new File(photoDir, filename));
                    handlePickedImage(fileUri, requestCode);
                    break;
                case BACK_REQUEST_CODE:
                    filename = String.format(BACK_IMAGE_FILE_FORMAT, userInfo.getUserId());
                    fileUri = Uri.fromFile(new File(photoDir, filename));
                    handlePickedImage(fileUri, requestCode);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decodes the image through BitmapUtils and shows a toast and returns when decoding yields
     * null. Otherwise it caches the bitmap under the Uri string, shows it in the matching view and
     * records that Uri string as the path submitAuth will load.
     */
    public void handlePickedImage(Uri imageUri, int requestCode) {
        try {
            Bitmap image = BitmapUtils.decodeUri(
                getActivity().getContentResolver(), imageUri,
                400);
            if (image == null) {
                Toast.makeText(getActivity(), "照片加载失败，请重新拍摄！", Toast.LENGTH_SHORT).show();
                return;
            }
            ImageLoader.putBitmap(imageUri.toString(), image); // 需要预先存入

            if (requestCode == FRONT_REQUEST_CODE) {
                ImageLoader.displayImage(imageUri.toString(), frontImageView);
                frontImagePath = imageUri.toString();
            } else if (requestCode == BACK_REQUEST_CODE) {
                ImageLoader.displayImage(imageUri.toString(), backImageView);
                backImagePath = imageUri.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver registered in onCreate before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if (statusReceiver != null) {
            getActivity().unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }


    /**
     * Handles the picture menu for one image: position 0 opens the current picture in
     * PhotoDisplayActivity and position 1 launches the camera. Both start for a result with the
     * same request code, so a RESULT_OK from either one makes onActivityResult reload the photo
     * file for that side.
     */
    private class PictureMenuClickListener implements AdapterView.OnItemClickListener {
        private int requestCode;

        public PictureMenuClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            switch (position) {
                case 0:
                    // view the current picture
                    String url = "";
                    // The url stays empty for an unknown code and is null when no photo has been
                    // set yet.
                    switch (requestCode) {
                        case FRONT_REQUEST_CODE:
                            url = frontImagePath;
                            break;
                        case BACK_REQUEST_CODE:
                            url = backImagePath;
                            break;
                        default:
                        break;
                    }
                    Intent intent1 = new Intent(getActivity(), PhotoDisplayActivity.class);
                    intent1.putExtra("url", url);
                    Log.d("path为:", String.valueOf(url));
                    startActivityForResult(intent1, requestCode);
                    break;
                case 1:
                    // take a new picture with the camera
                    String filename1 = "";
                    // Reloads the user so that the file name can include the user id.
                    if (userInfo == null) {
                        userInfo = UserService.getUser(getActivity());
                    }
                    switch (requestCode) {
                        case FRONT_REQUEST_CODE:
                            filename1 = String.format(FRONT_IMAGE_FILE_FORMAT, userInfo.getUserId());
                            break;
                        case BACK_REQUEST_CODE:
                            filename1 = String.format(BACK_IMAGE_FILE_FORMAT, userInfo.getUserId());
                            break;
                        default:
                        break;
                    }
                    intent.setAction("android.media.action.IMAGE_CAPTURE");
                    // Creates the photo directory if needed so the camera can write into it.
                    File fileDir = new File(photoDir);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    // The camera writes straight to the same photoDir file name that
                    // onActivityResult later reconstructs; changing either name format without the
                    // other breaks the pick.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, BitmapUtils.shareUri(getActivity(), new File(photoDir, filename1)));
                    startActivityForResult(intent, requestCode);
                    break;
                default:
                    break;
            }

            // Runs for every position, including ones with no action.
            pictureMenu.dismiss();
        }
    }

    /**
     * Fills the form and the photo fields from the last verification record and then applies its
     * status. When the result object is null nothing changes and updateStatus is not called.
     */
    private class AuthInfoCallback implements ResultCallback {
        @Override
        public void onResult(HttpResult result) {
            Map rsObj = (Map) result.getRsObj();
            if (rsObj != null) {
                userName = MapUtils.getString(rsObj, "name");
                idAddress = MapUtils.getString(rsObj, "idaddress");
                idNumber = MapUtils.getString(rsObj, "idno");
                frontPicUrl = MapUtils.getString(rsObj, "idfrontpic");
                backPicUrl = MapUtils.getString(rsObj, "idbackpic");
                // Converted through StringUtil.toImageUrl so ImageLoader and submitAuth can load
                // them, while the raw values still drive the emptiness checks below.
                frontImagePath = StringUtil.toImageUrl(MapUtils.getString(rsObj, "idfrontpic"));
                backImagePath = StringUtil.toImageUrl(MapUtils.getString(rsObj, "idbackpic"));
                remark=MapUtils.getString(rsObj, "remark");
                String status = MapUtils.getString(rsObj, "status");

                realNameEdit.setText(userName);
                idNumberEdit.setText(idNumber);
                addressEdit.setText(idAddress);

                if (!StringUtil.isEmpty(frontPicUrl)) {
                    ImageLoader.displayImage(frontImagePath, frontImageView);
                }
                if (!StringUtil.isEmpty(backPicUrl)) {
                    ImageLoader.displayImage(backImagePath, backImageView);
                }

                updateStatus(status);
            }
        }
    }

    /**
     * Receives status-change broadcasts carrying "ispass" and "remark", stores both on the
     * fragment and passes the status on to statusHandler as a message object.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("ispass");
            // Stored before the message is sent, so whatever runs on the handler side already sees
            // the new remark.
            remark = intent.getStringExtra("remark");
            Message msg = statusHandler.obtainMessage();
            msg.obj = status;
            authStatus = status;
            statusHandler.sendMessage(msg);
        }
    }
}
