/*
 * Runs the vehicle certification form for the driver's bound truck. The form holds plate color,
 * plate number, a transport number and six photos. On load it fetches the last audit record from
 * "driver.lastAppTruckAuth" and merges it with a per-user draft kept in SharedPreferences; the
 * draft is saved on pause and cleared when the bound plate changes. Each photo slot has a number
 * from 1 to 6, shared by photoIndex, the camera request codes and the popup menu, and its gallery
 * code is a hundred times that number. A chosen image is decoded, shown, cached and uploaded, and
 * the upload result is handed to UploadCallback with the slot number. applyAuditStatus locks or
 * unlocks the form for the statuses empty, "N", "D" and "Y", after a load and after a status
 * broadcast that the receiver forwards to a handler.
 */
package com.dalrera.dt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.BitmapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.PhotoDisplayActivity;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.view.AnimationView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CarAuthFragment extends BaseFragment {

    /**
     * Logged-in user. It is read again from UserService in onCreateView, applyAuditStatus and the
     * load callback. Its id names the draft preferences file, the camera file names and the upload
     * parameter, so it must be non-null before any of those run.
     */
    UserInfo currentUser;

    private TextView plateColorText;
    private TextView plateNumberText;
    private EditText transportNumberEdit;
    private TextView statusText;
    /**
     * Most recently decoded photo. It is replaced on each pick and is the bitmap that uploadPhoto
     * encodes.
     */
    private Bitmap photoBitmap;
    private LinearLayout infoLayout;
    private TextView bindingHint;
    private Button applyButton;

    /**
     * Built on the first showPhotoMenu call and reused afterwards. Later calls only look up its
     * list view and replace the item listener.
     */
    PopupWindow photoPopup;

    /**
     * Filled from the text fields at the start of submitAuth, so these values reflect the last
     * submit attempt, not the live input.
     */
    String plateColor;
    private String plateNumber;
    String transportNumber;
    /**
     * Directory that camera shots are written to and read back from. It is set in initViews, and
     * both the menu's camera branch and onActivityResult join it with the same file name.
     */
    private String photoDir;
    /**
     * Reviewer note from the last load or broadcast. The rejected ("N") branch of applyAuditStatus
     * appends it to the status text and uses an empty string when it is null.
     */
    private String remark;

    /**
     * Camera and view request codes. Each value also serves as the slot number stored in
     * photoIndex and passed to PhotoMenuClickListener, so front=1 through transport=6 must stay
     * aligned with the cases in onActivityResult and onPhotoPicked.
     */
    private static final int requestFront = 1;
    private static final int requestSide = 2;
    private static final int requestBack = 3;
    private static final int requestLicense = 4;
    private static final int requestPolicy = 5;
    private static final int requestTransport = 6;

    /**
     * Gallery request codes, each a hundred times its slot number, for example gallerySide=200 for
     * slot 2. They keep gallery results apart from camera results, which matters because only
     * camera results rebuild the URI from a file name.
     */
    private static final int galleryFront = 100;
    private static final int gallerySide = 200;
    private static final int galleryBack = 300;
    private static final int galleryLicense = 400;
    private static final int galleryPolicy = 500;
    private static final int galleryTransport = 600;

    /**
     * File names for camera shots. %1$s is replaced by the user id, so a user id of "42" gives
     * "car_front_42.jpg" for the front photo. The menu's camera branch and onActivityResult format
     * the same pattern, so the file written by the camera is the one read back.
     */
    private static final String formatFront = "car_front_%1$s.jpg";
    private static final String formatSide = "car_site_%1$s.jpg";
    private static final String formatBack = "car_back_%1$s.jpg";
    private static final String formatLicense = "driver_license_%1$s.jpg";
    private static final String formatPolicy = "car_policy_%1$s.jpg";
    private static final String formatTransport = "tran_%1$s.jpg";
    /**
     * Per-slot widgets. getRivImg() is the clickable image that opens that slot's menu, and
     * showLoading is called on it when a new image arrives.
     */
    AnimationView frontAnimation;
    AnimationView sideAnimation;
    AnimationView backAnimation;
    AnimationView licenseAnimation;
    AnimationView policyAnimation;
    AnimationView transportAnimation;
    /**
     * Per-slot upload failure flags. They start empty, and submitAuth refuses to submit while a
     * slot holds "Y".
     */
    String frontUploadFailed = "";
    String sideUploadFailed = "";
    String backUploadFailed = "";
    String licenseUploadFailed = "";
    String policyUploadFailed = "";
    String transportUploadFailed = "";
    /**
     * Per-slot image strings. A server path is turned into a URL by StringUtil.toImageUrl, and a
     * picked image stores its local URI string here. submitAuth requires each to be non-empty, and
     * the menu's view action opens it.
     */
    String frontPhotoUrl;
    String sidePhotoUrl;
    String backPhotoUrl;
    String licensePhotoUrl;
    String policyPhotoUrl;
    String transportPhotoUrl;
    /**
     * Slot number (1 to 6) of the photo being handled. showPhotoMenu reads it when the menu opens,
     * and onActivityResult sets it from the request code before onPhotoPicked routes the bitmap by
     * it.
     */
    int photoIndex;
    /**
     * Created with the fragment, registered in onCreate and unregistered in onDestroy.
     */
    private StatusReceiver statusReceiver = new StatusReceiver();
    /**
     * Per-slot server paths, or null when none is known. These values, not the URLs, are written
     * to the draft by saveDraft, and the draft-merge code fills them when the server left them
     * empty.
     */
    String frontPhotoPath;
    String sidePhotoPath;
    String backPhotoPath;
    String licensePhotoPath;
    String policyPhotoPath;
    String transportPhotoPath;
    /**
     * Receives the audit status posted by StatusReceiver. The handler is built with a reference to
     * this fragment.
     */
    private Handler handler = new AuditStatusHandler(this);

    /**
     * Receives the car-status broadcast and forwards the status to the handler as a message rather
     * than touching views itself.
     */
    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String auditStatus = intent.getStringExtra("ispass");
            // The remark is stored on the fragment before the message is queued, so it is already
            // set when the status is applied and the rejected text is built.
            remark = intent.getStringExtra("remark");
            Message message = handler.obtainMessage();
            // The status string travels as message.obj and may be null if the broadcast had no
            // "ispass" extra.
            message.obj = auditStatus;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this action is received. A sender must use exactly this string.
        IntentFilter intentFilter = new IntentFilter("com.dalrera.dt.fragment.MyAccountNumberFragment.change_car_status");
        // From API 33 the three-argument form is used. RECEIVER_NOT_EXPORTED means broadcasts from
        // other apps do not reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(statusReceiver, intentFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user is loaded before initViews, because initViews builds the preferences name from
        // the user id.
        currentUser = UserService.getUser(getActivity());
        View view = inflater.inflate(R.layout.fragment_car_auth, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        // The path is built from external storage plus this app's package folder and ends in
        // "photo". It is created on demand by the camera branch of the menu.
        photoDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/"
                + getActivity().getPackageName() + "/files/" + "photo";
        plateColorText = (TextView) view.findViewById(R.id.car_auth_sp_car_color);
        plateNumberText = (TextView) view.findViewById(R.id.car_auth_et_plate_number);
        transportNumberEdit = (EditText) view.findViewById(R.id.car_auth_et_load_transport_number);
        statusText = (TextView) view.findViewById(R.id.car_auth_tv_status_desc);
        infoLayout = (LinearLayout) view.findViewById(R.id.car_auth_ll_info);
        bindingHint = (TextView) view.findViewById(R.id.car_auth_tv_bundingcar);
        frontAnimation = (AnimationView) view.findViewById(R.id.car_auth_front_animation);
        sideAnimation = (AnimationView) view.findViewById(R.id.car_auth_side_animation);
        backAnimation = (AnimationView) view.findViewById(R.id.car_auth_back_animation);
        licenseAnimation = (AnimationView) view.findViewById(R.id.car_auth_driver_license_animation);
        policyAnimation = (AnimationView) view.findViewById(R.id.car_auth_policy_animation);
        transportAnimation = (AnimationView) view.findViewById(R.id.car_auth_transport_animation);
        applyButton = (Button) view.findViewById(R.id.car_auth_btn_apply_car);
        // Each slot's image gets its own listener class that holds this fragment. The apply
        // button's listener decides between submit and re-auth.
        applyButton.setOnClickListener(new ApplyClickListener(this));
        frontAnimation.getRivImg().setOnClickListener(new FrontPhotoClickListener(this));
        sideAnimation.getRivImg().setOnClickListener(new SidePhotoClickListener(this));
        backAnimation.getRivImg().setOnClickListener(new BackPhotoClickListener(this));
        licenseAnimation.getRivImg().setOnClickListener(new LicensePhotoClickListener(this));
        policyAnimation.getRivImg().setOnClickListener(new PolicyPhotoClickListener(this));
        transportAnimation.getRivImg().setOnClickListener(new TransportPhotoClickListener(this));
        // Only a bound truck requests the last audit data. AuthInfoCallback reads the bound car
        // without a null check, so this guard must stay in front of the request.
        if (null != UserService.getCarInfo(getActivity())) {
            infoLayout.setVisibility(View.VISIBLE);
            bindingHint.setVisibility(View.GONE);
            plateColorText.setText(UserService.getCarInfo(getActivity()).getCarNoColor());
            plateNumberText.setText(UserService.getCarInfo(getActivity()).getCarNo());
            requestAuthInfo(new AuthInfoCallback());
        } else {
            infoLayout.setVisibility(View.GONE);
            bindingHint.setVisibility(View.VISIBLE);
        }
        bindingHint.setOnClickListener(new BindCarClickListener(this));
        // The draft lives in one preferences file per user, for example "driver.carauth42" for
        // user id "42".
        SharedPreferences preferences = getActivity().getSharedPreferences("driver.carauth" + currentUser.getUserId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String oldPlate = preferences.getString("carPlate", "");
        // If a truck is bound and the draft's plate differs from it, every draft key is removed so
        // another truck's data is not shown. The match ignores case, so "ab123" and "AB123" count
        // as the same plate. With no draft, the stored plate defaults to "", so any non-empty
        // bound plate also triggers the removal.
        if (null != UserService.getCarInfo(getActivity()) && !oldPlate.equalsIgnoreCase(UserService.getCarInfo(getActivity()).getCarNo())) {
            editor.remove("loadTransport");
            editor.remove("front_car");
            editor.remove("back_car");
            editor.remove("site_car");
            editor.remove("license_car");
            editor.remove("policy_car");
            editor.remove("tran_car");
            editor.remove("carPlateColor");
            editor.remove("carPlate");
            editor.commit();
        }
    }

    // Lets the listener classes of this package start the request.
    static void loadAuthInfo(CarAuthFragment fragment, ResultCallback callback) {
        fragment.requestAuthInfo(callback);
    }

    private void requestAuthInfo(ResultCallback callback) {
        // The response arrives in the given callback. initViews passes AuthInfoCallback, which
        // fills the form and the status.
        ApiClient.request(getActivity(), "driver.lastAppTruckAuth", buildUserParams(), callback);
    }

    /**
     * 构建请求
     */
    private Map<String, String> buildUserParams() {
        // The user id is always sent. "truckid" is added only while a car is bound.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", currentUser.getUserId());
        if (null != UserService.getCarInfo(getActivity())) {
            params.put("truckid", UserService.getCarInfo(getActivity()).getCarId());
        }
        return params;
    }

    /**
     * 车辆认证提交
     */
    public void submitAuth() {
        // Text is read from the views at submit time, so edits made after a load are what gets
        // checked.
        plateColor = plateColorText.getText().toString();
        plateNumber = plateNumberText.getText().toString();
        transportNumber = transportNumberEdit.getText().toString();
        // Checks run in a fixed order: the three text fields, then each photo in the order front,
        // side, back, license, policy, transport. The first failing check shows its toast and
        // stops the submit, so the user sees one problem at a time.
        if (StringUtil.isEmpty(plateColor)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.lbl_license_plate_number_color_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(plateNumber)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.lbl_license_plate_number_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isEmpty(transportNumber)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.load_transport_number_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        // The plate is upper-cased with the Chinese locale before it is handed to the confirm
        // listener, for example "ab123" becomes "AB123". The stored field plateNumber keeps the
        // raw text.
        final String carNumber = plateNumberText.getText().toString().toUpperCase(Locale.CHINA);
        // A photo needs both a non-empty URL and a flag other than "Y". An empty URL gives the
        // missing-photo hint, and a URL whose upload failed gives the retake message.
        if (StringUtil.isEmpty(frontPhotoUrl)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.car_auth_car_front_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if ("Y".equals(frontUploadFailed)) {
            Toast.makeText(getActivity(), "车正面照上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtil.isEmpty(sidePhotoUrl)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.car_auth_car_site_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if ("Y".equals(sideUploadFailed)) {
            Toast.makeText(getActivity(), "车侧面照上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtil.isEmpty(backPhotoUrl)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.car_auth_car_back_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if ("Y".equals(backUploadFailed)) {
            Toast.makeText(getActivity(), "车背面照上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtil.isEmpty(licensePhotoUrl)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.car_auth_driver_license_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if ("Y".equals(licenseUploadFailed)) {
            Toast.makeText(getActivity(), "行驶证照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtil.isEmpty(policyPhotoUrl)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.car_auth_car_policy_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if ("Y".equals(policyUploadFailed)) {
            Toast.makeText(getActivity(), "车辆保单照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtil.isEmpty(transportPhotoUrl)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.car_auth_tran_hint), Toast.LENGTH_SHORT).show();
            return;
        } else if ("Y".equals(transportUploadFailed)) {
            Toast.makeText(getActivity(), "道路运输许可证照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog only asks for confirmation. SubmitConfirmListener, given this fragment and
        // the upper-cased plate, runs on the positive button. Any exception while building or
        // showing the dialog is printed and the submit is dropped.
        try {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_title_prompt)
                    .setMessage(
                            "请检查填写的信息是否真实有效，是否继续提交审核？")
                    .setPositiveButton(R.string.btn_confirm,
                            new SubmitConfirmListener(this, carNumber)
                    )
                    .setNegativeButton(R.string.btn_cancle, null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 重新认证
     */
    final void showReauthDialog() {
        // Shows a confirmation. The action itself is in ReauthConfirmListener, and cancel does
        // nothing.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alert_title_prompt)
                .setMessage("确定重新认证？")
                .setPositiveButton(R.string.btn_confirm, new ReauthConfirmListener(this))
                .setNegativeButton(R.string.btn_cancle, null).show();
    }

    /**
     * Stores carStatus on the bound car and then sets the form for that status. It requires a
     * bound car, because the car is read and saved without a check. A status other than empty,
     * "N", "D" or "Y" is still saved but leaves the widgets as they are.
     */
    public void applyAuditStatus(String carStatus) {
        currentUser = UserService.getUser(getActivity());
        CarInfo truck = UserService.getCarInfo(getActivity());
        truck.setCarStatus(carStatus);
        UserService.saveCarInfo(getActivity(), truck);
        // Empty or null status means not yet audited. Every photo and text field is editable, and
        // the button is orange and enabled.
        if (StringUtil.isEmpty(carStatus)) {
            statusText.setText("您的车辆信息未审核，\n审核身份信息将提高你的信息可信度");
            sideAnimation.getRivImg().setClickable(true);
            applyButton.setBackgroundResource(R.drawable.car_status_btn_orange);
            backAnimation.getRivImg().setClickable(true);
            frontAnimation.getRivImg().setClickable(true);
            licenseAnimation.getRivImg().setClickable(true);
            policyAnimation.getRivImg().setClickable(true);
            transportAnimation.getRivImg().setClickable(true);
            plateColorText.setEnabled(true);
            plateNumberText.setEnabled(true);
            transportNumberEdit.setEnabled(true);
            applyButton.setEnabled(true);
        } else if (carStatus.equals("N")) {
            applyButton.setBackgroundResource(R.drawable.car_status_btn_orange);
            applyButton.setEnabled(true);
            statusText.setVisibility(View.VISIBLE);
            sideAnimation.getRivImg().setClickable(false);
            backAnimation.getRivImg().setClickable(false);
            frontAnimation.getRivImg().setClickable(false);
            licenseAnimation.getRivImg().setClickable(false);
            policyAnimation.getRivImg().setClickable(false);
            transportAnimation.getRivImg().setClickable(false);
            plateColorText.setEnabled(false);
            plateNumberText.setEnabled(false);
            transportNumberEdit.setEnabled(false);
            statusText.setText("审核未通过，\n可能的原因：" + (remark == null ? "" : remark));
            applyButton.setEnabled(true);
            applyButton.setText(R.string.accreditation_not_pass);
        } else if (carStatus.equals("D")) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("您的车辆信息审核中，\n预计审核将在两个工作日内完成");
            applyButton.setText(R.string.in_accreditation);
            applyButton.setEnabled(false);
            applyButton.setBackgroundResource(R.drawable.car_status_btn_grey);
            sideAnimation.getRivImg().setClickable(false);
            backAnimation.getRivImg().setClickable(false);
            frontAnimation.getRivImg().setClickable(false);
            licenseAnimation.getRivImg().setClickable(false);
            policyAnimation.getRivImg().setClickable(false);
            transportAnimation.getRivImg().setClickable(false);
            plateColorText.setEnabled(false);
            plateNumberText.setEnabled(false);
            transportNumberEdit.setEnabled(false);
        } else if (carStatus.equals("Y")) {
            applyButton.setText("重新认证");
            applyButton.setEnabled(true);
            applyButton.setBackgroundResource(R.drawable.car_status_btn_orange);
            statusText.setText("审核已通过，可再次审核");
            sideAnimation.getRivImg().setClickable(false);
            backAnimation.getRivImg().setClickable(false);
            frontAnimation.getRivImg().setClickable(false);
            licenseAnimation.getRivImg().setClickable(false);
            policyAnimation.getRivImg().setClickable(false);
            transportAnimation.getRivImg().setClickable(false);
            plateColorText.setEnabled(false);
            plateNumberText.setEnabled(false);
            transportNumberEdit.setEnabled(false);
        }
    }

    /**
     * 显示图片菜单
     */
    final void showPhotoMenu() {
        // Menu for the slot in photoIndex, read now. It must hold 1 to 6 before the call,
        // otherwise no case in PhotoMenuClickListener matches.
        ListView listView;
        View background = null;
        // On first use the popup is inflated and filled with the string-array items. Later uses
        // find the same list inside the existing content view.
        if (null == photoPopup) {
            background = this.getLayoutInflater(null).inflate(R.layout.picture_popup_menu, null, true);
            photoPopup = new PopupWindow(background, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, true);
            photoPopup.setBackgroundDrawable(new BitmapDrawable());
            listView = (ListView) background
                    .findViewById(R.id.lv_popup_menu);
            ListAdapter adapter = new ArrayAdapter(getActivity(),
                    R.layout.picture_popup_menu_item, getResources().getStringArray(R.array.picture_popup_menu_item));
            listView.setAdapter(adapter);
        } else {
            listView = (ListView) photoPopup.getContentView().findViewById(
                    R.id.lv_popup_menu);
        }
        // A new listener is set on every call so that it captures the slot of this opening, not
        // the one from when the popup was built.
        listView.setOnItemClickListener(new PhotoMenuClickListener(photoIndex));
        // A popup that is already showing is left as it is, apart from the new listener set above.
        if (!photoPopup.isShowing()) {
            photoPopup.setOutsideTouchable(true);
            photoPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
            // background is non-null only on the first call, so the touch listener is attached
            // once and stays on the reused view.
            if (null != background) {
                background.setOnTouchListener(new PhotoMenuTouchListener(this));
            }
            photoPopup.update();
        }
    }

    /**
     * Handles one tap in the photo menu for a fixed slot. Positions are 0 view, 1 gallery and 2
     * camera. The popup is dismissed after any position, including an unknown one.
     */
    private class PhotoMenuClickListener implements AdapterView.OnItemClickListener {

        private int photoType;

        public PhotoMenuClickListener(int photoType) {
            this.photoType = photoType;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position meanings depend on the order of items in R.array.picture_popup_menu_item,
            // so reordering that array changes what each row does.
            switch (position) {
                case 0:
                    String url = "";
                    switch (photoType) {
                        case requestFront:
                            url = frontPhotoUrl;
                            break;
                        case requestSide:
                            url = sidePhotoUrl;
                            break;
                        case requestBack:
                            url = backPhotoUrl;
                            break;
                        case requestLicense:
                            url = licensePhotoUrl;
                            break;
                        case requestPolicy:
                            url = policyPhotoUrl;
                            break;
                        case requestTransport:
                            url = transportPhotoUrl;
                            break;
                    }
                    Intent intent = new Intent(getActivity(), PhotoDisplayActivity.class);
                    intent.putExtra("url", url);
                    // The view screen reports under the slot's camera code. If it returns
                    // RESULT_OK, onActivityResult treats it as a camera shot and reloads that
                    // slot's file from photoDir.
                    startActivityForResult(intent, photoType);
                    break;
                case 1:
                    Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                    // setAction replaces the capture action set in the constructor, so this intent
                    // is a pick from the external image store.
                    intent2.setAction(Intent.ACTION_PICK);
                    intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Gallery codes are used so that onActivityResult takes the picked URI from
                    // the result intent instead of a file name.
                    switch (photoType) {
                        case requestFront:
                            startActivityForResult(intent2, galleryFront);
                            break;
                        case requestSide:
                            startActivityForResult(intent2, gallerySide);
                            break;
                        case requestBack:
                            startActivityForResult(intent2, galleryBack);
                            break;
                        case requestLicense:
                            startActivityForResult(intent2, galleryLicense);
                            break;
                        case requestPolicy:
                            startActivityForResult(intent2, galleryPolicy);
                            break;
                        case requestTransport:
                            startActivityForResult(intent2, galleryTransport);
                            break;
                    }
                    break;
                case 2:
                    String fileName = "";
                    Intent intent3 = new Intent();
                    // A missing user is reloaded here because the file name needs the user id.
                    if (currentUser == null)
                        currentUser = UserService.getUser(getActivity());
                    switch (photoType) {
                        case requestFront:
                            fileName = String.format(formatFront, currentUser.getUserId());
                            break;
                        case requestSide:
                            fileName = String.format(formatSide, currentUser.getUserId());
                            break;
                        case requestBack:
                            fileName = String.format(formatBack, currentUser.getUserId());
                            break;
                        case requestLicense:
                            fileName = String.format(formatLicense, currentUser.getUserId());
                            break;
                        case requestPolicy:
                            fileName = String.format(formatPolicy, currentUser.getUserId());
                            break;
                        case requestTransport:
                            fileName = String.format(formatTransport, currentUser.getUserId());
                            break;
                    }
                    intent3.setAction("android.media.action.IMAGE_CAPTURE");
                    // The camera needs the target directory to exist before it writes; mkdirs
                    // creates it together with any missing parents.
                    File file = new File(photoDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The camera is told to write into photoDir under the slot's file name,
                    // through the URI that BitmapUtils.shareUri builds for that file.
                    // onActivityResult later rebuilds the path from the same name.
                    intent3.putExtra(MediaStore.EXTRA_OUTPUT,
                            BitmapUtils.shareUri(getActivity(), new File(photoDir, fileName)));
                    startActivityForResult(intent3, photoType);
                    break;
                default:
                    break;
            }
            photoPopup.dismiss();
        }
    }

    /**
     * Result of the last-audit request. It fills the slot fields, merges the draft, shows the
     * images and applies the status. Both branches read the bound car without a check, so they
     * rely on the guard in initViews.
     */
    class AuthInfoCallback implements ResultCallback {
        @SuppressWarnings("unchecked")
        @Override
        public void onResult(HttpResult result) {
            String status = null;
            // Result "1" is the success case, and its payload is read as a string map.
            if ("1".equals(result.getResult())) {
                Map<String, String> data = (Map<String, String>) result
                        .getRsObj();
                SharedPreferences preferences = getActivity().getSharedPreferences("driver.carauth" + currentUser.getUserId(), Context.MODE_PRIVATE);
                // If the payload is null, no fields change and status stays null, so
                // applyAuditStatus below shows the not-audited, editable state.
                if (null != data) {
                    MapUtils.getString(data, "roadTransPermitsNo");
                    remark = MapUtils.getString(data, "remark");
                    status = MapUtils.getString(data, "status");
                    String frontPathTemp = MapUtils.getString(data, "frontPhotoPath");
                    frontPhotoUrl = StringUtil.toImageUrl(frontPathTemp);
                    // An empty server path is stored as null, so saveDraft removes that key and
                    // the draft merge below may fill the slot.
                    frontPhotoPath = StringUtil.isEmpty(frontPathTemp) ? null : frontPathTemp;
                    String sidePathTemp = MapUtils.getString(data, "sidePhotoPath");
                    sidePhotoUrl = StringUtil.toImageUrl(sidePathTemp);
                    sidePhotoPath = StringUtil.isEmpty(sidePathTemp) ? null : sidePathTemp;
                    String backPathTemp = MapUtils.getString(data, "backPhotoPath");
                    backPhotoUrl = StringUtil.toImageUrl(backPathTemp);
                    backPhotoPath = StringUtil.isEmpty(backPathTemp) ? null : backPathTemp;
                    String licensePathTemp = MapUtils.getString(data, "drivinglicPath");
                    licensePhotoUrl = StringUtil.toImageUrl(licensePathTemp);
                    licensePhotoPath = StringUtil.isEmpty(licensePathTemp) ? null : licensePathTemp;
                    String policyPathTemp = MapUtils.getString(data, "truckPolicyPath");
                    policyPhotoUrl = StringUtil.toImageUrl(policyPathTemp);
                    policyPhotoPath = StringUtil.isEmpty(policyPathTemp) ? null : policyPathTemp;
                    String transportPathTemp = MapUtils.getString(data, "truckPathNoPic");
                    transportPhotoUrl = StringUtil.toImageUrl(transportPathTemp);
                    transportPhotoPath = StringUtil.isEmpty(transportPathTemp) ? null : transportPathTemp;
                    currentUser = UserService.getUser(getActivity());
                    // When the last audit passed, the stored car takes the server's plate and
                    // color. This happens before the plate comparisons below, so those compare
                    // against the approved plate.
                    if ("Y".equals(status)) {
                        CarInfo truck = UserService.getCarInfo(getActivity());
                        truck.setCarNo(MapUtils.getString(data, "truckPlate"));
                        truck.setCarNoColor(MapUtils.getString(data, "truckPlateColor"));
                        UserService.saveCarInfo(getActivity(), truck);
                    }

                    // Three sources, in this order. If the draft belongs to this plate, server
                    // fields are used and the draft fills an empty transport number and missing
                    // photos. Otherwise, if the server's "truckPlate" entry matches, server fields
                    // alone are used. Otherwise the bound truck's plate is shown with an empty
                    // transport number. A null from the preferences makes equalsIgnoreCase false.
                    if (UserService.getCarInfo(getActivity()).getCarNo().equalsIgnoreCase(
                            preferences.getString("carPlate", null)
                    )) {
                        plateColorText.setText(UserService.getCarInfo(getActivity()).getCarNoColor());
                        plateNumberText.setText(UserService.getCarInfo(getActivity()).getCarNo());
                        if (!StringUtil.isEmpty(MapUtils.getString(data, "roadTransPermitsNo"))) {
                            transportNumberEdit.setText(MapUtils.getString(data, "roadTransPermitsNo"));
                        } else {
                            transportNumberEdit.setText(preferences.getString("loadTransport", null));
                        }
                        if (StringUtil.isEmpty(frontPhotoPath) && !StringUtil.isEmpty(preferences.getString("front_car", null))) {
                            frontPhotoPath = preferences.getString("front_car", null);
                            frontPhotoUrl = StringUtil.toImageUrl(frontPhotoPath);
                        }
                        if (StringUtil.isEmpty(backPhotoPath) && !StringUtil.isEmpty(preferences.getString("back_car", null))) {
                            backPhotoPath = preferences.getString("back_car", null);
                            backPhotoUrl = StringUtil.toImageUrl(backPhotoPath);
                        }
                        if (StringUtil.isEmpty(sidePhotoPath) && !StringUtil.isEmpty(preferences.getString("site_car", null))) {
                            sidePhotoPath = preferences.getString("site_car", null);
                            sidePhotoUrl = StringUtil.toImageUrl(sidePhotoPath);
                        }
                        if (StringUtil.isEmpty(licensePhotoPath) && !StringUtil.isEmpty(preferences.getString("license_car", null))) {
                            licensePhotoPath = preferences.getString("license_car", null);
                            licensePhotoUrl = StringUtil.toImageUrl(licensePhotoPath);
                        }
                        if (StringUtil.isEmpty(policyPhotoPath) && !StringUtil.isEmpty(preferences.getString("policy_car", null))) {
                            policyPhotoPath = preferences.getString("policy_car", null);
                            policyPhotoUrl = StringUtil.toImageUrl(policyPhotoPath);
                        }
                        if (StringUtil.isEmpty(transportPhotoPath) && !StringUtil.isEmpty(preferences.getString("tran_car", null))) {
                            transportPhotoPath = preferences.getString("tran_car", null);
                            transportPhotoUrl = StringUtil.toImageUrl(transportPhotoPath);
                        }
                    } else if (UserService.getCarInfo(getActivity()).getCarNo()
                            .equalsIgnoreCase(MapUtils.getString(data, "truckPlate"))) {
                        plateColorText.setText(MapUtils.getString(data, "truckPlateColor"));
                        plateNumberText.setText(MapUtils.getString(data, "truckPlate"));
                        transportNumberEdit.setText(MapUtils.getString(data, "roadTransPermitsNo"));
                    } else {
                        plateColorText.setText(UserService.getCarInfo(getActivity()).getCarNoColor());
                        plateNumberText.setText(UserService.getCarInfo(getActivity()).getCarNo());
                        transportNumberEdit.setText("");
                    }
                }
                // All six slots are displayed whether or not they were filled; a slot with no URL
                // passes null or an empty string to ImageLoader.
                ImageLoader.displayImage(frontPhotoUrl, frontAnimation.getRivImg());
                ImageLoader.displayImage(sidePhotoUrl, sideAnimation.getRivImg());
                ImageLoader.displayImage(backPhotoUrl, backAnimation.getRivImg());
                ImageLoader.displayImage(licensePhotoUrl, licenseAnimation.getRivImg());
                ImageLoader.displayImage(policyPhotoUrl, policyAnimation.getRivImg());
                ImageLoader.displayImage(transportPhotoUrl, transportAnimation.getRivImg());
                // The status comes from the server payload, not from the stored car.
                applyAuditStatus(status);
            } else {
                // On a failed request the form is restored only from a draft whose plate matches
                // the bound car. Each photo is shown only when its draft path is present, and the
                // status comes from the stored car.
                SharedPreferences preferences = getActivity().getSharedPreferences("driver.carauth" + currentUser.getUserId(), Context.MODE_PRIVATE);
                if (UserService.getCarInfo(getActivity()).getCarNo().equalsIgnoreCase(
                        preferences.getString("carPlate", null)
                )) {
                    plateColorText.setText(preferences.getString("carPlateColor", null));
                    plateNumberText.setText(preferences.getString("carPlate", null));
                    transportNumberEdit.setText(preferences.getString("loadTransport", null));
                    // Path fields are overwritten by the draft even when empty, while the URL
                    // fields are left unchanged for empty draft paths.
                    frontPhotoPath = preferences.getString("front_car", null);
                    if (!StringUtil.isEmpty(frontPhotoPath)) {
                        frontPhotoUrl = StringUtil.toImageUrl(frontPhotoPath);
                        ImageLoader.displayImage(frontPhotoUrl, frontAnimation.getRivImg());
                    }
                    backPhotoPath = preferences.getString("back_car", null);
                    if (!StringUtil.isEmpty(backPhotoPath)) {
                        backPhotoUrl = StringUtil.toImageUrl(backPhotoPath);
                        ImageLoader.displayImage(backPhotoUrl, backAnimation.getRivImg());
                    }
                    sidePhotoPath = preferences.getString("site_car", null);
                    if (!StringUtil.isEmpty(sidePhotoPath)) {
                        sidePhotoUrl = StringUtil.toImageUrl(sidePhotoPath);
                        ImageLoader.displayImage(sidePhotoUrl, sideAnimation.getRivImg());
                    }
                    licensePhotoPath = preferences.getString("license_car", null);
                    if (!StringUtil.isEmpty(licensePhotoPath)) {
                        licensePhotoUrl = StringUtil.toImageUrl(licensePhotoPath);
                        ImageLoader.displayImage(licensePhotoUrl, licenseAnimation.getRivImg());
                    }
                    policyPhotoPath = preferences.getString("policy_car", null);
                    if (!StringUtil.isEmpty(policyPhotoPath)) {
                        policyPhotoUrl = StringUtil.toImageUrl(policyPhotoPath);
                        ImageLoader.displayImage(policyPhotoUrl, policyAnimation.getRivImg());
                    }
                    transportPhotoPath = preferences.getString("tran_car", null);
                    if (!StringUtil.isEmpty(transportPhotoPath)) {
                        transportPhotoUrl = StringUtil.toImageUrl(transportPhotoPath);
                        ImageLoader.displayImage(transportPhotoUrl, transportAnimation.getRivImg());
                    }

                }
                // The stored car's last known status is applied, so the form state survives a
                // network failure.
                applyAuditStatus(UserService.getCarInfo(getActivity()).getCarStatus());
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK) {
            String fileName = "";
            // The user is reloaded if missing because camera file names need the id.
            if (currentUser == null)
                currentUser = UserService.getUser(this.getActivity());
            // Each case sets the slot number from the request code and starts that slot's loading
            // animation. Camera codes 1 to 6 also rebuild the file name, for example requestBack
            // with user "42" gives "car_back_42.jpg". Any other code leaves photoIndex as it was.
            switch (requestCode) {
                case requestFront:
                    fileName = String.format(formatFront, currentUser.getUserId());
                    frontAnimation.showLoading();
                    photoIndex = 1;
                    break;
                case requestSide:
                    fileName = String.format(formatSide, currentUser.getUserId());
                    sideAnimation.showLoading();
                    photoIndex = 2;
                    break;
                case requestBack:
                    fileName = String.format(formatBack, currentUser.getUserId());
                    backAnimation.showLoading();
                    photoIndex = 3;
                    break;
                case requestLicense:
                    fileName = String.format(formatLicense, currentUser.getUserId());
                    licenseAnimation.showLoading();
                    photoIndex = 4;
                    break;
                case requestPolicy:
                    fileName = String.format(formatPolicy, currentUser.getUserId());
                    policyAnimation.showLoading();
                    photoIndex = 5;
                    break;
                case requestTransport:
                    fileName = String.format(formatTransport, currentUser.getUserId());
                    transportAnimation.showLoading();
                    photoIndex = 6;
                    break;

                // Gallery results keep fileName empty, so the URI comes from the intent's data.
                case galleryFront:
                    frontAnimation.showLoading();
                    photoIndex = 1;
                    break;
                case gallerySide:
                    sideAnimation.showLoading();
                    photoIndex = 2;
                    break;
                case galleryBack:
                    backAnimation.showLoading();
                    photoIndex = 3;
                    break;
                case galleryLicense:
                    licenseAnimation.showLoading();
                    photoIndex = 4;
                    break;
                case galleryPolicy:
                    policyAnimation.showLoading();
                    photoIndex = 5;
                    break;
                case galleryTransport:
                    transportAnimation.showLoading();
                    photoIndex = 6;
                    break;
            }
            // Camera results may carry no data, so the intent is checked before use.
            if (intent != null) {
                uri = intent.getData();
            }
            // For camera codes the file URI replaces whatever the intent carried, because the shot
            // was written to that file.
            if (!StringUtil.isEmpty(fileName)) {
                uri = Uri.fromFile(new File(photoDir, fileName));
            }
            // A gallery result without data has no URI, and nothing is loaded for it.
            if (uri != null) {
                onPhotoPicked(uri);
            }
        }
    }

    /**
     * Decodes the image at uri, shows it in the slot given by photoIndex, caches it, and starts
     * its upload.
     */
    public void onPhotoPicked(final Uri uri) {
        try {
            // 400 is passed to BitmapUtils.decodeUri as given. Any exception in decoding, display
            // or starting the upload goes to the catch below.
            photoBitmap = BitmapUtils.decodeUri(
                    getActivity().getContentResolver(), uri, 400);
            // The slot's URL becomes the local URI string. This makes submitAuth's non-empty check
            // pass while the upload runs, and the same string keys the bitmap in ImageLoader. The
            // path fields are not changed here.
            switch (photoIndex) {
                case 1:
                    frontPhotoUrl = uri.toString();
                    ImageLoader.putBitmap(frontPhotoUrl, photoBitmap);
                    frontAnimation.getRivImg().setImageBitmap(photoBitmap);
                    break;
                case 2:
                    sidePhotoUrl = uri.toString();
                    ImageLoader.putBitmap(sidePhotoUrl, photoBitmap);
                    sideAnimation.getRivImg().setImageBitmap(photoBitmap);
                    break;
                case 3:
                    backPhotoUrl = uri.toString();
                    ImageLoader.putBitmap(backPhotoUrl, photoBitmap);
                    backAnimation.getRivImg().setImageBitmap(photoBitmap);
                    break;
                case 4:
                    licensePhotoUrl = uri.toString();
                    ImageLoader.putBitmap(licensePhotoUrl, photoBitmap);
                    licenseAnimation.getRivImg().setImageBitmap(photoBitmap);
                    break;
                case 5:
                    policyPhotoUrl = uri.toString();
                    ImageLoader.putBitmap(policyPhotoUrl, photoBitmap);
                    policyAnimation.getRivImg().setImageBitmap(photoBitmap);
                    break;
                case 6:
                    transportPhotoUrl = uri.toString();
                    ImageLoader.putBitmap(transportPhotoUrl, photoBitmap);
                    transportAnimation.getRivImg().setImageBitmap(photoBitmap);
                    break;
            }
            // The current photoIndex is passed by value, so the upload result is tied to this
            // slot.
            uploadPhoto(photoBitmap, photoIndex);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "图片读取失败，请重新选择或重拍", Toast.LENGTH_SHORT).show();
            // The slot is marked failed as a failed upload marks it, so the submit waits for a new photo.
            new UploadCallback(this, photoIndex).onResult(new HttpResult());
        }
    }

    /**
     * The bitmap is sent as JPEG bytes under "img". The callback gets photoIndex by value, so its
     * result goes to the slot that started it even if photoIndex changes meanwhile.
     */
    public void uploadPhoto(final Bitmap photoBitmap, final int photoIndex) {
        Map<String, String> params = new HashMap<String, String>();
        // Requires currentUser. onActivityResult reloads it if it is null before this point is
        // reached.
        params.put("userid", currentUser.getUserId());
        Map<String, byte[]> fileContent = new HashMap<String, byte[]>();
        // The bitmap is converted by BitmapUtils.toBytes and sent as the "img" part.
        fileContent.put("img", BitmapUtils.toBytes(photoBitmap));
        ApiClient.upload(getActivity(), "upload.uploadImage", params, fileContent, new UploadCallback(this, photoIndex));
    }

    /**
     * Stores the path fields, not the URLs; the load code rebuilds URLs with toImageUrl. A null
     * path passed to putString removes that key. Called from onPause so the form survives leaving
     * the screen.
     */
    private void saveDraft() {
        // Writes to the same per-user file that initViews clears and AuthInfoCallback reads.
        // commit writes synchronously before onPause returns.
        SharedPreferences preferences = getActivity().getSharedPreferences("driver.carauth" + currentUser.getUserId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The plate color and plate number come from the text views, so the plate saved here is
        // what initViews later compares with the bound car.
        editor.putString("carPlateColor", plateColorText.getText().toString());
        editor.putString("carPlate", plateNumberText.getText().toString());
        editor.putString("loadTransport", transportNumberEdit.getText().toString());
        editor.putString("front_car", frontPhotoPath);
        editor.putString("site_car", sidePhotoPath);
        editor.putString("back_car", backPhotoPath);
        editor.putString("license_car", licensePhotoPath);
        editor.putString("policy_car", policyPhotoPath);
        editor.putString("tran_car", transportPhotoPath);
        editor.commit();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the draft always reflects the last visible form, including
        // server values loaded into it.
        saveDraft();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. It runs before super.onDestroy, while
        // getActivity() still returns the host.
        if (statusReceiver != null) {
            getActivity().unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }
}
