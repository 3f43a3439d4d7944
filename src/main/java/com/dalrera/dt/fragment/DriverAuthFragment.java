/*
 * Runs a driver verification form: it collects name, ID number, phone and qualification number
 * plus five document photos, uploads each photo as it is chosen, checks the form and asks the user
 * to confirm before it is submitted for audit. onCreate loads the stored user and registers a
 * broadcast receiver, bindViews wires the views and starts loadLastAuth, and LastAuthCallback
 * fills the form from the server reply or from a per-user SharedPreferences cache, then calls
 * updateStatus to lock or unlock the form. A photo pick goes showPhotoPopup →
 * PhotoPopupItemListener → onActivityResult → handlePhotoUri → uploadBitmap. The photoType field
 * carries the selected slot across these steps. onPause writes the form to the cache.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.dalrera.dt.R;
import com.dalrera.dt.activity.PhotoDisplayActivity;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Verfy;
import com.dalrera.dt.view.AnimationView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DriverAuthFragment extends BaseFragment {

	/**
	 * Request codes for camera captures, one per photo slot; they equal the photoType values 1 to
	 * 5, so the popup listener can pass photoType straight to startActivityForResult.
	 */
	private static final int REQUEST_PERSONAL = 1;
	private static final int REQUEST_ID_FRONT = 2;
	private static final int REQUEST_ID_BACK = 3;
	private static final int REQUEST_DRIVER = 4;
	private static final int REQUEST_QUALIFICATION = 5;

	/**
	 * Request codes for gallery picks, one per slot; onActivityResult maps each back to its slot
	 * and takes the image Uri from the returned intent.
	 */
	private static final int RESULT_PERSONAL = 100;
	private static final int RESULT_ID_FRONT = 200;
	private static final int RESULT_ID_BACK = 300;
	private static final int RESULT_DRIVER = 400;
	private static final int RESULT_QUALIFICATION = 500;

	/**
	 * Camera output file names, formatted with the user id; for user id "42" the personal photo
	 * becomes "personal_42.jpg" inside photoDir.
	 */
	private static final String PERSONAL_FILE_NAME = "personal_%1$s.jpg";
	private static final String ID_FRONT_FILE_NAME = "user_front_%1$s.jpg";
	private static final String ID_BACK_FILE_NAME = "user_back_%1$s.jpg";
	private static final String DRIVER_FILE_NAME = "driver_%1$s.jpg";
	private static final String QUALIFICATION_FILE_NAME = "qualification_%1$s.jpg";

	AnimationView personalAnimation;// 个人照片
	AnimationView idFrontAnimation;
	AnimationView idBackAnimation;
	AnimationView driverAnimation;// 驾驶证
	AnimationView qualificationAnimation;// 从业资格证

	private EditText realNameEdit;// 真实姓名
	private EditText idCardEdit;// 身份证号
	private EditText phoneEdit;// 电话号码
	private EditText qualificationEdit;// 从业资格证号
	private TextView statusDesc;// 认证状态描述

	private Button applyButton;// 提交申请按钮

	/**
	 * Folder for camera output, set in bindViews; the popup listener and onActivityResult build
	 * the same file path from it, so both must agree on it.
	 */
	private String photoDir;

	/**
	 * Bitmap most recently decoded by handlePhotoUri, kept until the next pick replaces it.
	 */
	private Bitmap currentBitmap;

	String realName;// 真实姓名
	String idCardNo;// 证件号码
	String phone;// 电話號碼
	String qualificationNo;// 從業資格號碼

	/**
	 * Display addresses for each slot: a local Uri string after a pick in handlePhotoUri, or
	 * StringUtil.toImageUrl of the stored path after LastAuthCallback; submit treats an empty
	 * value as a missing photo.
	 */
	String personalPhotoUrl;// 个人照片url
	String idFrontUrl;// 身份照正面
	String idBackUrl;// 身份证反面
	String driverLicUrl;// 驾驶证
	String qualificationUrl;// 从业资格证

	/**
	 * Raw photo paths as the server or the cache returned them; only LastAuthCallback sets these,
	 * and saveLocalCache writes them back.
	 */
	String personalPicPath;// 个人照片
	String idFrontPicPath;// 身份照正面
	String idBackPicPath;// 身份证反面
	String driverPicPath;// 驾驶证
	String qualificationPicPath;// 从业资格证

	/**
	 * Start as empty strings; submit blocks on a slot whose flag equals "Y", and only the handlers
	 * of the upload result and of a failed read touch them.
	 */
	String personalUploadFailed = "";// 个人照片上传失败标记
	String idFrontUploadFailed = "";// 身份证正面照片上传失败标记
	String idBackUploadFailed = "";// 身份证反面照片上传失败标记
	String driverUploadFailed = "";// 驾驶证照片上传失败标记
	String qualificationUploadFailed = "";// 从业资格证照片上传失败标记
	UserInfo userInfo;

	PopupWindow photoPopup;
	/**
	 * Selected slot: 1 personal, 2 ID front, 3 ID back, 4 driver licence, 5 qualification;
	 * handlePhotoUri reads it to choose which fields and view to update.
	 */
	int photoType;
	/**
	 * Audit remark from the last server reply, shown in the "N" status text; null shows as an
	 * empty reason.
	 */
	private String auditRemark;
	/**
	 * Lives as long as the fragment; registered in onCreate and unregistered in onDestroy.
	 */
	private StatusChangeReceiver statusReceiver = new StatusChangeReceiver();
	private Handler handler = new AuditStatusHandler(this);
	private String serverIdNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs to be loaded before bindViews, because loadLastAuth, the cache name and the photo
		// file names all read the user id from it.
		userInfo = UserService.getUser(getActivity());

		// Registered on the host activity, so the reload in StatusChangeReceiver can fire while
		// the fragment is alive even if its view is off screen.
		IntentFilter intentFilter = new IntentFilter("com.dalrera.dt.fragment.MyAccountNumberFragment.change_status");
		getActivity().registerReceiver(statusReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_driver_auth, container, false);
		bindViews(v);
		return v;
	}

	public void bindViews(View v) {
		// Gives "<external storage root>/Android/data/<package name>/files/photo"; the folder
		// itself is made only when a camera capture is started.
		photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ getActivity().getPackageName() + "/files/photo";

		realNameEdit = (EditText) v.findViewById(R.id.driver_auth_et_realy_name);
		idCardEdit = (EditText) v.findViewById(R.id.driver_auth_et_idcards);
		phoneEdit = (EditText) v.findViewById(R.id.driver_auth_et_tel);
		qualificationEdit = (EditText) v.findViewById(R.id.driver_auth_et_qualification);
		statusDesc = (TextView) v.findViewById(R.id.driver_auth_tv_status_desc);

		personalAnimation = (AnimationView) v.findViewById(R.id.driver_auth_personal_animation);
		idFrontAnimation = (AnimationView) v.findViewById(R.id.driver_auth_front_animation);
		idBackAnimation = (AnimationView) v.findViewById(R.id.driver_auth_back_animation);
		driverAnimation = (AnimationView) v.findViewById(R.id.driver_auth_driver_animation);
		qualificationAnimation = (AnimationView) v.findViewById(R.id.driver_auth_qualification_animation);

		applyButton = (Button) v.findViewById(R.id.driver_auth_btn_apply_driver);
		applyButton.setOnClickListener(new ApplyClickListener(this));

		personalAnimation.getRivImg().setOnClickListener(new PersonalPhotoClickListener(this));
		idFrontAnimation.getRivImg().setOnClickListener(new SidePhotoClickListener(this));
		idBackAnimation.getRivImg().setOnClickListener(new BackPhotoClickListener(this));
		driverAnimation.getRivImg().setOnClickListener(new LicensePhotoClickListener(this));
		qualificationAnimation.getRivImg().setOnClickListener(new TransportPhotoClickListener(this));

		// Started last so every view the callback fills is already bound.
		loadLastAuth(new LastAuthCallback());
	}

	/** 加载上次认证 */
	void loadLastAuth(ResultCallback callback) {
		// Asks the server for this user's latest driver verification; the callback passed in
		// decides how the reply fills the form.
		String api = "driver.lastAppDriverAuth";
		Map<String, String> params = buildUserParams();
		ApiClient.request(getActivity(), api, params, callback);
	}

	private Map<String, String> buildUserParams() {
		// Holds only the user id, taken from the userInfo loaded in onCreate.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getUserId());
		return params;
	}

	/**
	 * 提交認證申請
	 */
	public void submit() {
		// Fields are refreshed from the views on each call so the checks use what is on screen
		// now.
		realName = realNameEdit.getText().toString();
		idCardNo = idCardEdit.getText().toString();
		phone = phoneEdit.getText().toString();
		qualificationNo = qualificationEdit.getText().toString();

		// Only the first failing check shows a toast and the rest are skipped. The order is text
		// fields first (ID and phone also checked for format), then each photo slot in the order
		// personal, ID front, ID back, licence, qualification.
		if (StringUtil.isEmpty(realName)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.lbl_user_realy_name_hint),
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(idCardNo)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.input_lbl_user_idno),
					Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isIdCardNumber(idCardNo)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.hint_user_idno), Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtil.isEmpty(phone)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.hint_login_user_name), Toast.LENGTH_SHORT)
					.show();
		} else if (!Verfy.checkPhone(phone)) {
			Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(qualificationNo)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.driver_auth_qualification_hint),
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(personalPhotoUrl)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.driver_auth_personal_hint),
					Toast.LENGTH_SHORT).show();
		} else if ("Y".equals(personalUploadFailed)) {
			Toast.makeText(getActivity(), "个人照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
		} else if (StringUtil.isEmpty(idFrontUrl)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.driver_auth_id_front_hint),
					Toast.LENGTH_SHORT).show();
		} else if ("Y".equals(idFrontUploadFailed)) {
			Toast.makeText(getActivity(), "身份证正面照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
		} else if (StringUtil.isEmpty(idBackUrl)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.driver_auth_id_back_hint),
					Toast.LENGTH_SHORT).show();
		} else if ("Y".equals(idBackUploadFailed)) {
			Toast.makeText(getActivity(), "身份证反面照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
		} else if (StringUtil.isEmpty(driverLicUrl)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.driver_auth_driver_hint), Toast.LENGTH_SHORT)
					.show();
		} else if ("Y".equals(driverUploadFailed)) {
			Toast.makeText(getActivity(), "驾驶证照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
		} else if (StringUtil.isEmpty(qualificationUrl)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.driver_auth_qualificat_hint),
					Toast.LENGTH_SHORT).show();
		} else if ("Y".equals(qualificationUploadFailed)) {
			Toast.makeText(getActivity(), "从业资格证照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
		} else {
			// Any exception from building or showing the dialog is printed and dropped, so submit
			// never throws from this point.
			try {
				new AlertDialog.Builder(getActivity()).setTitle(R.string.alert_title_prompt)
						.setMessage("请检查填写的信息是否真实有效，是否继续提交审核？")
						.setPositiveButton(R.string.btn_confirm, new ConfirmSubmitListener(this))
						.setNegativeButton(R.string.btn_cancle, null).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void confirmReauth() {
		// Only asks to confirm; what happens after confirming is left to ReauthConfirmListener.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.alert_title_prompt).setMessage("确定重新认证？")
				.setPositiveButton(R.string.btn_confirm, new ReauthConfirmListener(this))
				.setNegativeButton(R.string.btn_cancle, null).show();
	}

	/** 更新狀態 */
	public void updateStatus(String status) {
		// Re-reads the stored user and saves the new carrier status onto that copy, so changes
		// saved elsewhere are not overwritten by a stale userInfo field.
		userInfo = UserService.getUser(getActivity());
		userInfo.setCarrierStatus(status);
		UserService.saveUserInfo(getActivity(), userInfo);

		// Empty status means no verification yet: every input and photo is unlocked. This check
		// runs before the equals calls below, so they only see a non-empty status.
		if (StringUtil.isEmpty(status)) {
			statusDesc.setText("您的司机信息未审核，\n审核司机信息将提高你的信息可信度");
			applyButton.setBackgroundResource(R.drawable.car_status_btn_orange);

			applyButton.setEnabled(true);
			idFrontAnimation.getRivImg().setClickable(true);
			idBackAnimation.getRivImg().setClickable(true);
			personalAnimation.getRivImg().setClickable(true);
			driverAnimation.getRivImg().setClickable(true);
			qualificationAnimation.getRivImg().setClickable(true);
			realNameEdit.setEnabled(true);
			idCardEdit.setEnabled(true);
			phoneEdit.setEnabled(true);
			qualificationEdit.setEnabled(true);

		} else if (status.equals("N")) {
			applyButton.setBackgroundResource(R.drawable.car_status_btn_orange);
			statusDesc.setVisibility(View.VISIBLE);
			idFrontAnimation.getRivImg().setClickable(false);
			idBackAnimation.getRivImg().setClickable(false);
			personalAnimation.getRivImg().setClickable(false);
			driverAnimation.getRivImg().setClickable(false);
			qualificationAnimation.getRivImg().setClickable(false);
			realNameEdit.setEnabled(false);
			idCardEdit.setEnabled(false);
			phoneEdit.setEnabled(false);
			qualificationEdit.setEnabled(false);
			statusDesc.setText("审核未通过，\n可能的原因：" + (auditRemark == null ? "" : auditRemark));

			applyButton.setEnabled(true);
			applyButton.setText(R.string.accreditation_not_pass);

		} else if (status.equals("D")) {

			// "D" means under review: the button is greyed and disabled along with every input and
			// photo slot, so nothing can be changed or resubmitted.
			statusDesc.setVisibility(View.VISIBLE);
			statusDesc.setText("您的司机认证信息审核中，\n预计审核将在两个工作日内完成");
			applyButton.setText(R.string.in_accreditation);
			applyButton.setEnabled(false);
			applyButton.setBackgroundResource(R.drawable.car_status_btn_grey);
			idFrontAnimation.getRivImg().setClickable(false);
			idBackAnimation.getRivImg().setClickable(false);
			personalAnimation.getRivImg().setClickable(false);
			driverAnimation.getRivImg().setClickable(false);
			qualificationAnimation.getRivImg().setClickable(false);
			realNameEdit.setEnabled(false);
			idCardEdit.setEnabled(false);
			phoneEdit.setEnabled(false);
			qualificationEdit.setEnabled(false);

		} else if (status.equals("Y")) {
			// "Y" means approved: inputs stay locked and the button is enabled with a re-verify
			// label.
			applyButton.setBackgroundResource(R.drawable.car_status_btn_orange);
			applyButton.setText("重新认证");

			applyButton.setEnabled(true);
			// A pending user type, when present, becomes the user's type and is saved, so approval
			// takes effect in the stored profile. Any other status value changes no views, but it
			// is still saved.
			userInfo = UserService.getUser(getActivity());
			if (!StringUtil.isEmpty(userInfo.getPendingType())) {
				userInfo.setType(userInfo.getPendingType());
				UserService.saveUserInfo(getActivity(), userInfo);
			}
			statusDesc.setText("审核已通过，可再次审核");

			idFrontAnimation.getRivImg().setClickable(false);
			idBackAnimation.getRivImg().setClickable(false);
			personalAnimation.getRivImg().setClickable(false);
			driverAnimation.getRivImg().setClickable(false);
			qualificationAnimation.getRivImg().setClickable(false);
			realNameEdit.setEnabled(false);
			idCardEdit.setEnabled(false);
			phoneEdit.setEnabled(false);
			qualificationEdit.setEnabled(false);
		}
	}

	/** 显示照片操作菜单（查看/选择/拍照） */
	final void showPhotoPopup() {
		View contentView;
		ListView lv = null;
		// The popup and its list are built once on the first call and reused on later calls.
		if (photoPopup == null) {
			contentView = this.getLayoutInflater(null).inflate(R.layout.picture_popup_menu, null, true);
			photoPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, true);
			// A background drawable is set, which PopupWindow needs on older platform versions
			// before outside touches can dismiss it.
			photoPopup.setBackgroundDrawable(new BitmapDrawable());
			lv = (ListView) contentView.findViewById(R.id.lv_popup_menu);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
					R.layout.picture_popup_menu_item, getResources().getStringArray(R.array.picture_popup_menu_item));
			lv.setAdapter(adapter);
		} else {
			// On reuse the list comes from the existing content view; contentView is set to null
			// so the touch listener below is not added again.
			lv = (ListView) photoPopup.getContentView().findViewById(R.id.lv_popup_menu);
			contentView = null;
		}
		// The item listener is bound again on every call because it copies the current photoType;
		// reusing the old listener would act on the slot chosen earlier.
		lv.setOnItemClickListener(new PhotoPopupItemListener(photoType));

		if (!photoPopup.isShowing()) {
			photoPopup.setOutsideTouchable(true);
			photoPopup.showAtLocation(this.getView(), Gravity.CENTER, 0, 0);
			// Only true on the first call, when the popup was just built.
			if (contentView != null) {
				contentView.setOnTouchListener(new PhotoMenuTouchListener(this));

			}
			photoPopup.update();
		}
		return;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each branch runs only on RESULT_OK, marking the slot as loading and setting photoType;
		// on any other result tempFileName stays empty and photoType is left unchanged.
		String tempFileName = "";
		Uri tempUri = null;
		switch (requestCode) {
		// Camera captures: the image was written to the known file, so only its name is computed
		// here.
		case REQUEST_PERSONAL:
			if (resultCode == Activity.RESULT_OK) {
				tempFileName = String.format(PERSONAL_FILE_NAME, userInfo.getUserId());
				personalAnimation.showLoading();
				photoType = 1;
			}
			break;
		case REQUEST_ID_FRONT:
			if (resultCode == Activity.RESULT_OK) {
				tempFileName = String.format(ID_FRONT_FILE_NAME, userInfo.getUserId());
				idFrontAnimation.showLoading();
				photoType = 2;
			}
			break;
		case REQUEST_ID_BACK:
			if (resultCode == Activity.RESULT_OK) {
				tempFileName = String.format(ID_BACK_FILE_NAME, userInfo.getUserId());
				idBackAnimation.showLoading();

				photoType = 3;
			}
			break;
		case REQUEST_DRIVER:
			if (resultCode == Activity.RESULT_OK) {
				tempFileName = String.format(DRIVER_FILE_NAME, userInfo.getUserId());
				driverAnimation.showLoading();

				photoType = 4;
			}
			break;
		case REQUEST_QUALIFICATION:
			if (resultCode == Activity.RESULT_OK) {
				tempFileName = String.format(QUALIFICATION_FILE_NAME, userInfo.getUserId());
				qualificationAnimation.showLoading();

				photoType = 5;
			}
			break;
		// Gallery picks: no file name is set, so the Uri comes from the returned intent.
		case RESULT_PERSONAL:
			if (resultCode == Activity.RESULT_OK) {
				personalAnimation.showLoading();
				photoType = 1;
			}
			break;
		case RESULT_ID_FRONT:
			if (resultCode == Activity.RESULT_OK) {
				idFrontAnimation.showLoading();
				photoType = 2;
			}
			break;
		case RESULT_ID_BACK:
			if (resultCode == Activity.RESULT_OK) {
				idBackAnimation.showLoading();
				photoType = 3;
			}
			break;
		case RESULT_DRIVER:
			if (resultCode == Activity.RESULT_OK) {
				driverAnimation.showLoading();
				photoType = 4;
			}
			break;
		case RESULT_QUALIFICATION:
			if (resultCode == Activity.RESULT_OK) {
				qualificationAnimation.showLoading();

				photoType = 5;
			}
			break;
		}

		// Takes the Uri the result intent carries, if any.
		if (data != null) {
			tempUri = data.getData();
		}
		// For camera results, the file in photoDir replaces any Uri from the intent; for user id
		// "42" and code 2 this is photoDir + "/user_front_42.jpg".
		if (!StringUtil.isEmpty(tempFileName)) {
			tempUri = Uri.fromFile(new File(photoDir, tempFileName));
		}

		// Nothing runs when neither the intent nor a file name gave a Uri.
		if (tempUri != null) {
			handlePhotoUri(tempUri);
		}
	}

	/** 选择照片后根据URI修改照片 */
	public void handlePhotoUri(Uri photoUri) {
		try {
			// Reads the image through the content resolver, so both file Uris and media store Uris
			// work.
			currentBitmap = BitmapUtils.decodeUri(getActivity().getContentResolver(), photoUri, 400);
			// Each slot stores the Uri string as its address, caches the bitmap under that key in
			// ImageLoader and shows it; a photoType outside 1 to 5 updates no slot but the bitmap
			// is still uploaded.
			if (photoType == 1) {
				personalPhotoUrl = photoUri.toString();
				ImageLoader.putBitmap(personalPhotoUrl, currentBitmap);
				personalAnimation.getRivImg().setImageBitmap(currentBitmap);
			} else if (photoType == 2) {
				idFrontUrl = photoUri.toString();
				ImageLoader.putBitmap(idFrontUrl, currentBitmap);
				idFrontAnimation.getRivImg().setImageBitmap(currentBitmap);
			} else if (photoType == 3) {
				idBackUrl = photoUri.toString();
				ImageLoader.putBitmap(idBackUrl, currentBitmap);
				idBackAnimation.getRivImg().setImageBitmap(currentBitmap);
			} else if (photoType == 4) {
				driverLicUrl = photoUri.toString();
				ImageLoader.putBitmap(driverLicUrl, currentBitmap);
				driverAnimation.getRivImg().setImageBitmap(currentBitmap);
			} else if (photoType == 5) {
				qualificationUrl = photoUri.toString();
				ImageLoader.putBitmap(qualificationUrl, currentBitmap);
				qualificationAnimation.getRivImg().setImageBitmap(currentBitmap);
			}
			// One upload per pick; the result goes to UploadCallback.
			uploadBitmap(currentBitmap);
		} catch (Exception e) {
			// Reached on any exception from decoding, caching, display or starting the upload; the
			// slot's address field may already hold the new Uri when the error came later.
			e.printStackTrace();
			Toast.makeText(getActivity(), "图片读取失败，请重新选择或重拍", Toast.LENGTH_SHORT).show();
			// The slot is marked failed as a failed upload marks it, so the submit waits for a new photo.
			new UploadCallback(this).onResult(new HttpResult());
		}
	}

	/**
	 * 上傳選擇的照片
	 */
	public void uploadBitmap(Bitmap bitmap) {
		// Sends the user id plus the bitmap bytes under the "img" key to "upload.uploadImage".
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getUserId());
		Map<String, Object> imgParams = new HashMap<String, Object>();
		imgParams.put("img", BitmapUtils.toBytes(bitmap));
		ApiClient.upload(getActivity(), "upload.uploadImage", params, imgParams, new UploadCallback(this));
	}

	/** 保存本地缓存 */
	private void saveLocalCache() {
		// The cache is per user, named "driver.driverauth" plus the user id, such as
		// "driver.driverauth42"; LastAuthCallback reads from the same name.
		SharedPreferences pre = getActivity().getSharedPreferences("driver.driverauth" + userInfo.getUserId(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("userName", realNameEdit.getText().toString());
		editor.putString("userNo", idCardEdit.getText().toString());
		editor.putString("userTel", phoneEdit.getText().toString());
		editor.putString("qualification", qualificationEdit.getText().toString());

		// Only the raw paths are stored, not the local Uris from handlePhotoUri, so a photo picked
		// but not yet known to the server is not restored from the cache.
		editor.putString("front_pic", idFrontPicPath);
		editor.putString("personal_pic", personalPicPath);
		editor.putString("back_pic", idBackPicPath);
		editor.putString("qualification_pic", qualificationPicPath);
		editor.putString("driver_pic", driverPicPath);
		// commit writes at once, so the cache is on disk before the fragment goes further through
		// pause.
		editor.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps typed text across leaving the screen, including trips to the
		// camera or gallery.
		saveLocalCache();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate on the same activity.
		if (statusReceiver != null) {
			getActivity().unregisterReceiver(statusReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Reloads the latest verification from the server on the status change broadcast, which then
	 * runs updateStatus again through LastAuthCallback.
	 */
	private class StatusChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 状态变更后从服务器重新加载认证状态
			loadLastAuth(new LastAuthCallback());
		}
	}

	private class PhotoPopupItemListener implements AdapterView.OnItemClickListener {
		/**
		 * Copied in when the listener is built and it hides the fragment field of the same name,
		 * so clicks act on the slot chosen when the popup was last shown.
		 */
		private int photoType;

		public PhotoPopupItemListener(int photoType) {
			this.photoType = photoType;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent();

			// List positions: 0 views the photo, 1 picks from the gallery, 2 takes a new photo.
			switch (position) {
			case 0:
				// 显示照片
				String photoUrl = "";
				// Takes the slot's current address; an unknown slot sends an empty string.
				switch (photoType) {
				case 1:
					photoUrl = personalPhotoUrl;
					break;
				case 2:
					photoUrl = idFrontUrl;
					break;
				case 3:
					photoUrl = idBackUrl;
					break;
				case 4:
					photoUrl = driverLicUrl;
					break;
				case 5:
					photoUrl = qualificationUrl;
					break;
				default:
					break;
				}

				Intent photoIntent = new Intent(getActivity(), PhotoDisplayActivity.class);
				photoIntent.putExtra("url", photoUrl);
				// Uses the slot number as the request code, the same codes as camera captures.
				startActivityForResult(photoIntent, photoType);
				break;
			case 1:
				// 从相册中选择
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setAction(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Each slot maps to its gallery code, 100 to 500.
				switch (photoType) {
				case 1:
					startActivityForResult(intent, RESULT_PERSONAL);
					break;
				case 2:
					startActivityForResult(intent, RESULT_ID_FRONT);
					break;
				case 3:
					startActivityForResult(intent, RESULT_ID_BACK);
					break;
				case 4:
					startActivityForResult(intent, RESULT_DRIVER);
					break;
				case 5:
					startActivityForResult(intent, RESULT_QUALIFICATION);
					break;
				default:
					break;
				}
				break;
			case 2:
				// 拍照
				String fileName = "";
				// Reloads the user if the field is empty, since the file name needs the user id.
				if (userInfo == null) {
					userInfo = UserService.getUser(getActivity());
				}
				switch (photoType) {
				case 1:
					fileName = String.format(PERSONAL_FILE_NAME, userInfo.getUserId());
					break;
				case 2:
					fileName = String.format(ID_FRONT_FILE_NAME, userInfo.getUserId());
					break;
				case 3:
					fileName = String.format(ID_BACK_FILE_NAME, userInfo.getUserId());
					break;
				case 4:
					fileName = String.format(DRIVER_FILE_NAME, userInfo.getUserId());
					break;
				case 5:
					fileName = String.format(QUALIFICATION_FILE_NAME, userInfo.getUserId());
					break;
				default:
					break;
				}
				// The same intent object is turned into a capture request.
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				File fileDir = new File(photoDir);
				// Makes the photo folder, with its parents, before the camera is told to write
				// there.
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				// The camera writes to the shared Uri of the slot's fixed file, so a new capture
				// overwrites the last one for that slot.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, BitmapUtils.shareUri(getActivity(), new File(photoDir, fileName)));
				// Camera codes equal the slot numbers 1 to 5.
				startActivityForResult(intent, photoType);
				break;
			default:
				break;
			}
			// Runs after every item, including unknown positions.
			photoPopup.dismiss();
		}

	}

	/**
	 * Fills the form from the latest verification reply; a result of "1" uses the server data with
	 * the cache as fallback, anything else restores the form only from the cache.
	 */
	class LastAuthCallback implements ResultCallback {

		@Override
		public void onResult(HttpResult result) {
			if ("1".equals(result.getResult())) {

				// Cache written by saveLocalCache for this user.
				SharedPreferences pre = getActivity().getSharedPreferences("driver.driverauth" + userInfo.getUserId(),
						Context.MODE_PRIVATE);
				String status = null;
				Map<String, Object> maps = (Map<String, Object>) result.getRsObj();

				// When the reply has no data object, the fields keep their values and status stays
				// null for updateStatus.
				if (maps != null) {
					serverIdNo = MapUtils.getString(maps, "idno");
					String serverName = MapUtils.getString(maps, "name");

					// Each slot keeps the raw path for the cache and its toImageUrl form for
					// display.
					personalPhotoUrl = StringUtil.toImageUrl(MapUtils.getString(maps, "personalPhoto"));
					personalPicPath = MapUtils.getString(maps, "personalPhoto");

					idFrontUrl = StringUtil.toImageUrl(MapUtils.getString(maps, "idfrontpic"));
					idFrontPicPath = MapUtils.getString(maps, "idfrontpic");

					idBackUrl = StringUtil.toImageUrl(MapUtils.getString(maps, "idbackpic"));
					idBackPicPath = MapUtils.getString(maps, "idbackpic");

					driverLicUrl = StringUtil.toImageUrl(MapUtils.getString(maps, "driverlicPhoto"));
					driverPicPath = MapUtils.getString(maps, "driverlicPhoto");

					qualificationUrl = StringUtil.toImageUrl(MapUtils.getString(maps, "qualPhoto"));
					qualificationPicPath = MapUtils.getString(maps, "qualPhoto");

					auditRemark = MapUtils.getString(maps, "remark");

					status = MapUtils.getString(maps, "status");

					// Each text field prefers the server value and falls back to the cached one;
					// if both are empty the field keeps what it shows.
					if (!StringUtil.isEmpty(serverIdNo)) {
						idCardEdit.setText(serverIdNo);
					} else if (!StringUtil.isEmpty(pre.getString("userNo", null))) {
						idCardEdit.setText(pre.getString("userNo", null));
					}
					if (!StringUtil.isEmpty(serverName)) {
						realNameEdit.setText(serverName);
					} else if (!StringUtil.isEmpty(pre.getString("userName", null))) {
						realNameEdit.setText(pre.getString("userName", null));
					}
					if (!StringUtil.isEmpty(MapUtils.getString(maps, "phone"))) {
						phoneEdit.setText(MapUtils.getString(maps, "phone"));
					} else if (!StringUtil.isEmpty(pre.getString("userTel", null))) {
						phoneEdit.setText(pre.getString("userTel", null));
					}
					if (!StringUtil.isEmpty(MapUtils.getString(maps, "qualNo"))) {
						qualificationEdit.setText(MapUtils.getString(maps, "qualNo"));
					} else if (!StringUtil.isEmpty(pre.getString("qualification", null))) {
						qualificationEdit.setText(pre.getString("qualification", null));
					}

					// 照片拿不到就拿本地存的
					if (StringUtil.isEmpty(personalPicPath)) {
						if (!StringUtil.isEmpty(pre.getString("personal_pic", null))) {
							personalPicPath = pre.getString("personal_pic", null);
							personalPhotoUrl = StringUtil.toImageUrl(personalPicPath);
						}
					}

					if (StringUtil.isEmpty(idFrontPicPath)) {
						if (!StringUtil.isEmpty(pre.getString("front_pic", null))) {
							idFrontPicPath = pre.getString("front_pic", null);
							idFrontUrl = StringUtil.toImageUrl(idFrontPicPath);
						}
					}

					if (StringUtil.isEmpty(idBackPicPath)) {
						if (!StringUtil.isEmpty(pre.getString("back_pic", null))) {
							idBackPicPath = pre.getString("back_pic", null);
							idBackUrl = StringUtil.toImageUrl(idBackPicPath);
						}
					}

					if (StringUtil.isEmpty(driverPicPath)) {
						if (!StringUtil.isEmpty(pre.getString("driver_pic", null))) {
							driverPicPath = pre.getString("driver_pic", null);
							driverLicUrl = StringUtil.toImageUrl(driverPicPath);
						}
					}

					if (StringUtil.isEmpty(qualificationPicPath)) {
						if (!StringUtil.isEmpty(pre.getString("qualification_pic", null))) {
							qualificationPicPath = pre.getString("qualification_pic", null);
							qualificationUrl = StringUtil.toImageUrl(qualificationPicPath);
						}
					}
				}

				// Shows all five slots, including any still empty.
				ImageLoader.displayImage(personalPhotoUrl, personalAnimation.getRivImg());
				ImageLoader.displayImage(idFrontUrl, idFrontAnimation.getRivImg());
				ImageLoader.displayImage(idBackUrl, idBackAnimation.getRivImg());
				ImageLoader.displayImage(driverLicUrl, driverAnimation.getRivImg());
				ImageLoader.displayImage(qualificationUrl, qualificationAnimation.getRivImg());
				// Runs after the photos are set, so the status text and locks match the loaded
				// data.
				updateStatus(status);

			} else {

				// Failed reply: the form comes only from the cache and the status from the stored
				// user.
				SharedPreferences pre = getActivity().getSharedPreferences("driver.driverauth" + userInfo.getUserId(),
						Context.MODE_PRIVATE);
				// Text fields are set even when the cache has no value, which clears them; photos
				// are shown only for slots with a cached path.
				realNameEdit.setText(pre.getString("userName", null));
				idCardEdit.setText(pre.getString("userNo", null));
				phoneEdit.setText(pre.getString("userTel", null));
				qualificationEdit.setText(pre.getString("qualification", null));

				personalPicPath = pre.getString("personal_pic", null);
				if (!StringUtil.isEmpty(personalPicPath)) {
					personalPhotoUrl = StringUtil.toImageUrl(personalPicPath);
					ImageLoader.displayImage(personalPhotoUrl, personalAnimation.getRivImg());
				}

				idFrontPicPath = pre.getString("front_pic", null);
				if (!StringUtil.isEmpty(idFrontPicPath)) {
					idFrontUrl = StringUtil.toImageUrl(idFrontPicPath);
					ImageLoader.displayImage(idFrontUrl, idFrontAnimation.getRivImg());
				}

				idBackPicPath = pre.getString("back_pic", null);
				if (!StringUtil.isEmpty(idBackPicPath)) {
					idBackUrl = StringUtil.toImageUrl(idBackPicPath);
					ImageLoader.displayImage(idBackUrl, idBackAnimation.getRivImg());
				}

				driverPicPath = pre.getString("driver_pic", null);
				if (!StringUtil.isEmpty(driverPicPath)) {
					driverLicUrl = StringUtil.toImageUrl(driverPicPath);
					ImageLoader.displayImage(driverLicUrl, driverAnimation.getRivImg());
				}
				qualificationPicPath = pre.getString("qualification_pic", null);
				if (!StringUtil.isEmpty(qualificationPicPath)) {
					qualificationUrl = StringUtil.toImageUrl(qualificationPicPath);
					ImageLoader.displayImage(qualificationUrl, qualificationAnimation.getRivImg());
				}
				// 还是从用户信息里拿状态
				updateStatus(UserService.getUser(getActivity()).getCarrierStatus());
			}
		}
	}
}
