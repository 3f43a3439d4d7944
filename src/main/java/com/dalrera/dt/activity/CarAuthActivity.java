package com.dalrera.dt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.BitmapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.view.AnimationView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * 车辆认证
 */
public class CarAuthActivity extends BaseActivity {

	/**
	 * Codes 1 to 6 serve as both the camera request codes and the slot ids kept in
	 * currentImageType. They are also the request codes for PhotoDisplayActivity. Each PICK code
	 * below is its REQUEST code times 100, so a gallery result can be told apart from a camera
	 * result.
	 */
	private static final int REQUEST_CAR_FRONT = 1;
	private static final int REQUEST_CAR_SITE = 2;
	private static final int REQUEST_CAR_BACK = 3;
	private static final int REQUEST_DRIVER_LICENSE = 4;
	private static final int REQUEST_CAR_POLICY = 5;
	private static final int REQUEST_TRAN = 6;

	private static final int PICK_CAR_FRONT = 100;
	private static final int PICK_CAR_SITE = 200;
	private static final int PICK_CAR_BACK = 300;
	private static final int PICK_DRIVER_LICENSE = 400;
	private static final int PICK_CAR_POLICY = 500;
	private static final int PICK_TRAN = 600;

	private static final String FORMAT_CAR_FRONT = "car_front_%1$s.jpg";
	private static final String FORMAT_CAR_SITE = "car_site_%1$s.jpg";
	private static final String FORMAT_CAR_BACK = "car_back_%1$s.jpg";
	private static final String FORMAT_DRIVER_LICENSE = "driver_license_%1$s.jpg";
	private static final String FORMAT_CAR_POLICY = "car_policy_%1$s.jpg";
	private static final String FORMAT_TRAN = "tran_%1$s.jpg";

	UserInfo userInfo;

	String frontImagePath;
	String frontImageUrl;
	String siteImagePath;
	String siteImageUrl;
	String backImagePath;
	String backImageUrl;
	String licenseImagePath;
	String licenseImageUrl;
	String policyImagePath;
	String policyImageUrl;
	String tranImagePath;
	String tranImageUrl;

	String carColor;
	private String plateNumber;
	String loadTransportNumber;
	// 区分是前拍侧拍上传失败
	String frontUploadFailed = "";
	String siteUploadFailed = "";
	String backUploadFailed = "";
	String licenseUploadFailed = "";
	String policyUploadFailed = "";
	String tranUploadFailed = "";

	int currentImageType;
	private Bitmap currentBitmap;
	PopupWindow popupWindow;

	private TextView carColorView;
	private TextView plateNumberView;
	private EditText loadTransportNumberView;

	private LinearLayout infoLayout;

	private TextView bindCarView;

	AnimationView frontAnimation;
	AnimationView siteAnimation;
	AnimationView backAnimation;
	AnimationView licenseAnimation;
	AnimationView policyAnimation;
	AnimationView tranAnimation;

	private Button applyButton;

	private String photoDir;

	private TextView statusDescView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_car_auth);

		initViews();
	}

	public void initViews() {
		// This path is the app-specific external directory, built by hand. Both the camera output
		// and the result handler resolve file names against it.
		photoDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/" + getPackageName() + "/files/photo";
		carColorView = (TextView) findViewById(R.id.car_auth_sp_car_color);
		plateNumberView = (TextView) findViewById(R.id.car_auth_et_plate_number);
		loadTransportNumberView = (EditText) findViewById(R.id.car_auth_et_load_transport_number);
		statusDescView = (TextView) findViewById(R.id.car_auth_tv_status_desc);
		infoLayout = (LinearLayout) findViewById(R.id.car_auth_ll_info);
		bindCarView = (TextView) findViewById(R.id.car_auth_tv_bundingcar);

		frontAnimation = (AnimationView) findViewById(R.id.car_auth_front_animation);
		siteAnimation = (AnimationView) findViewById(R.id.car_auth_side_animation);
		backAnimation = (AnimationView) findViewById(R.id.car_auth_back_animation);
		licenseAnimation = (AnimationView) findViewById(R.id.car_auth_driver_license_animation);
		policyAnimation = (AnimationView) findViewById(R.id.car_auth_policy_animation);
		tranAnimation = (AnimationView) findViewById(R.id.car_auth_transport_animation);
		applyButton = (Button) findViewById(R.id.car_auth_btn_apply_car);

		tvTitle.setText(getResources().getString(R.string.my_account_car_auth));

		loadCarInfo();
		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitAuth();
			}
		});

		frontAnimation.getRivImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentImageType = REQUEST_CAR_FRONT;
				showPhotoMenu();
			}
		});

		siteAnimation.getRivImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentImageType = REQUEST_CAR_SITE;
				showPhotoMenu();

			}
		});

		backAnimation.getRivImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentImageType = REQUEST_CAR_BACK;
				showPhotoMenu();

			}
		});

		licenseAnimation.getRivImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentImageType = REQUEST_DRIVER_LICENSE;
				showPhotoMenu();

			}
		});

		policyAnimation.getRivImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				currentImageType = REQUEST_CAR_POLICY;
				showPhotoMenu();

			}
		});

		tranAnimation.getRivImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentImageType = REQUEST_TRAN;
				showPhotoMenu();

			}
		});

		bindCarView.setOnClickListener(new CarAuthBindCarListener(this));

	}

	private void loadCarInfo() {
		userInfo = UserService.getUser(this);
		// With no bound car, the info section is hidden and only the bind-car entry is shown.
		if (UserService.getCarInfo(this) != null) {

			infoLayout.setVisibility(View.VISIBLE);
			bindCarView.setVisibility(View.GONE);
			carColorView.setText(UserService.getCarInfo(this).getCarNoColor());
			plateNumberView.setText(UserService.getCarInfo(this).getCarNo());

		} else {
			infoLayout.setVisibility(View.GONE);
			bindCarView.setVisibility(View.VISIBLE);
		}
	}

	public void submitAuth() {

		carColor = carColorView.getText().toString();
		plateNumber = plateNumberView.getText().toString();
		loadTransportNumber = loadTransportNumberView.getText().toString();

		// The checks run in a fixed order: color, plate, transport number, then the six photos.
		// The first one that fails shows its message and returns, so at most one message is shown
		// per tap.
		if (StringUtil.isEmpty(carColor)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.lbl_license_plate_number_color_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtil.isEmpty(plateNumber)) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.lbl_license_plate_number_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.isEmpty(loadTransportNumber)) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.load_transport_number_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Locale.CHINA is given so the upper-casing does not depend on the device locale. The
		// plate number is re-read from the view rather than taken from plateNumber.
		final String plateNumberUpper = plateNumberView.getText().toString().toUpperCase(Locale.CHINA);

		if (StringUtil.isEmpty(frontImageUrl)) {
			Toast.makeText(
					this,
					getResources().getString(R.string.car_auth_car_front_hint),
					Toast.LENGTH_SHORT).show();
			return;
		} else if ("Y".equals(frontUploadFailed)) {
			Toast.makeText(this, "车正面照上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}

		if (StringUtil.isEmpty(siteImageUrl)) {
			Toast.makeText(
					this,
					getResources().getString(R.string.car_auth_car_site_hint),
					Toast.LENGTH_SHORT).show();
			return;
		} else if ("Y".equals(siteUploadFailed)) {
			Toast.makeText(this, "车侧面照上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}

		if (StringUtil.isEmpty(backImageUrl)) {
			Toast.makeText(
					this,
					getResources().getString(R.string.car_auth_car_back_hint),
					Toast.LENGTH_SHORT).show();
			return;
		} else if ("Y".equals(backUploadFailed)) {
			Toast.makeText(this, "车背面照上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}
		if (StringUtil.isEmpty(licenseImageUrl)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.car_auth_driver_license_hint),
					Toast.LENGTH_SHORT).show();
			return;
		} else if ("Y".equals(licenseUploadFailed)) {
			Toast.makeText(this, "行驶证照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}
		if (StringUtil.isEmpty(policyImageUrl)) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.car_auth_car_policy_hint),
					Toast.LENGTH_SHORT).show();
			return;
		} else if ("Y".equals(policyUploadFailed)) {
			Toast.makeText(this, "车辆保单照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}
		if (StringUtil.isEmpty(tranImageUrl)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.car_auth_tran_hint),
					Toast.LENGTH_SHORT).show();
			return;
		} else if ("Y".equals(tranUploadFailed)) {
			Toast.makeText(this, "道路运输许可证照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}
		// 提示认证正确性
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.alert_title_prompt)
					.setMessage("请检查填写的信息是否真实有效，是否继续提交审核？")
					.setPositiveButton(R.string.btn_confirm,
							new CarAuthSubmitListener(this, plateNumberUpper))
					.setNegativeButton(R.string.btn_cancle, null);
			dialog.show();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	public void updateAuditStatus(String status) {
		userInfo = UserService.getUser(this);
		CarInfo car = UserService.getCarInfo(this);
		car.setCarStatus(status);

		// The status is saved before the UI changes, so a later getCarInfo call returns it even
		// if a view update throws.
		UserService.saveCarInfo(this, car);

		// An empty status unlocks every input and "D" locks them all. Any other status is saved,
		// but the views keep their current state.
		if (StringUtil.isEmpty(status)) {
			statusDescView.setText("您的车辆信息未审核，\n审核身份信息将提高你的信息可信度");
			siteAnimation.getRivImg().setClickable(true);
			applyButton.setBackgroundResource(R.drawable.car_status_btn_orange);
			backAnimation.getRivImg().setClickable(true);
			frontAnimation.getRivImg().setClickable(true);
			licenseAnimation.getRivImg().setClickable(true);
			policyAnimation.getRivImg().setClickable(true);
			tranAnimation.getRivImg().setClickable(true);
			carColorView.setEnabled(true);
			plateNumberView.setEnabled(true);
			loadTransportNumberView.setEnabled(true);

		} else if (status.equals("D")) {
			statusDescView.setVisibility(View.VISIBLE);
			statusDescView.setText("您的车辆信息审核中，\n预计审核将在两个工作日内完成");

			applyButton.setText(R.string.in_accreditation);
			applyButton.setEnabled(false);
			applyButton.setBackgroundResource(R.drawable.car_status_btn_grey);
			siteAnimation.getRivImg().setClickable(false);
			backAnimation.getRivImg().setClickable(false);
			frontAnimation.getRivImg().setClickable(false);
			licenseAnimation.getRivImg().setClickable(false);
			policyAnimation.getRivImg().setClickable(false);
			tranAnimation.getRivImg().setClickable(false);
			carColorView.setEnabled(false);
			plateNumberView.setEnabled(false);
			loadTransportNumberView.setEnabled(false);

		}
	}

	final void showPhotoMenu() {

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.picture_popup_menu, null, true);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		ListView lv = (ListView) contentView.findViewById(R.id.lv_popup_menu);
		String[] data = getResources().getStringArray(
				R.array.picture_popup_menu_item);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.picture_popup_menu_item, data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new PhotoMenuClickListener(currentImageType));

		// A popup that has just been created is never showing, so this branch always runs.
		if (!popupWindow.isShowing()) {
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
			if (contentView != null) {
				contentView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {

						// The field is set to null after dismissing, so the menu handler's own
						// dismiss call must not run after this listener has fired.
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
						}

						return false;
					}
				});
			}
			popupWindow.update();
		}
	}

	private class PhotoMenuClickListener implements
			AdapterView.OnItemClickListener {

		/**
		 * The slot type is fixed when the menu is built, so a later change to currentImageType
		 * does not redirect a menu that is already open.
		 */
		private int imageType;

		public PhotoMenuClickListener(int imageType) {
			this.imageType = imageType;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The positions 0, 1 and 2 (view, choose from gallery, take photo) must stay in the
			// same order as R.array.picture_popup_menu_item.
			switch (position) {
			case 0: {
				String currentImagePath = "";

				switch (imageType) {
				case REQUEST_CAR_FRONT:
					currentImagePath = frontImageUrl;
					break;

				case REQUEST_CAR_SITE:
					currentImagePath = siteImageUrl;
					break;

				case REQUEST_CAR_BACK:
					currentImagePath = backImageUrl;
					break;

				case REQUEST_DRIVER_LICENSE:
					currentImagePath = licenseImageUrl;
					break;

				case REQUEST_CAR_POLICY:
					currentImagePath = policyImageUrl;
					break;

				case REQUEST_TRAN:
					currentImagePath = tranImageUrl;
					break;
				}
				Intent displayIntent = new Intent(CarAuthActivity.this,
						PhotoDisplayActivity.class);
				displayIntent.putExtra("url", currentImagePath);
				startActivityForResult(displayIntent, imageType);
			}
				break;

			case 1: {

				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The capture action is replaced right away, so this entry always opens the
				// gallery picker; its result comes back as a content URI in data.getData().
				intent.setAction(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				switch (imageType) {
				case REQUEST_CAR_FRONT:
					startActivityForResult(intent, PICK_CAR_FRONT);
					break;

				case REQUEST_CAR_SITE:
					startActivityForResult(intent, PICK_CAR_SITE);
					break;

				case REQUEST_CAR_BACK:
					startActivityForResult(intent, PICK_CAR_BACK);
					break;

				case REQUEST_DRIVER_LICENSE:
					startActivityForResult(intent, PICK_DRIVER_LICENSE);
					break;

				case REQUEST_CAR_POLICY:
					startActivityForResult(intent, PICK_CAR_POLICY);
					break;

				case REQUEST_TRAN:
					startActivityForResult(intent, PICK_TRAN);
					break;
				}

			}
				break;

			case 2: {

				String fileName = "";
				if (userInfo == null) {
					userInfo = UserService.getUser(CarAuthActivity.this);
				}
				switch (imageType) {
				case REQUEST_CAR_FRONT:
					fileName = String.format(FORMAT_CAR_FRONT,
							userInfo.getUserId());
					break;

				case REQUEST_CAR_SITE:
					fileName = String.format(FORMAT_CAR_SITE,
							userInfo.getUserId());
					break;
				case REQUEST_CAR_BACK:
					fileName = String.format(FORMAT_CAR_BACK,
							userInfo.getUserId());
					break;
				case REQUEST_DRIVER_LICENSE:
					fileName = String.format(FORMAT_DRIVER_LICENSE,
							userInfo.getUserId());
					break;
				case REQUEST_CAR_POLICY:
					fileName = String.format(FORMAT_CAR_POLICY,
							userInfo.getUserId());
					break;
				case REQUEST_TRAN:
					fileName = String.format(FORMAT_TRAN,
							userInfo.getUserId());
					break;
				}

				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				File photoDirFiles = new File(photoDir);
				// The directory is created before the capture starts, because the camera app
				// writes to the EXTRA_OUTPUT path and does not create it.
				if (!photoDirFiles.exists()) {
					photoDirFiles.mkdirs();
				}
				// The camera writes straight to photoDir/<type>_<userId>.jpg, so retaking a photo
				// for the same slot overwrites the earlier file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						BitmapUtils.shareUri(CarAuthActivity.this, new File(photoDir, fileName)));
				startActivityForResult(intent, imageType);
			}
				break;
			}

			popupWindow.dismiss();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = null;
		String fileName = "";
		if (resultCode == RESULT_OK) {
			if (userInfo == null) {
				userInfo = UserService.getUser(this);
			}
			// Every branch sets currentImageType, because loadPhoto decides which slot to fill
			// from that field, not from the request code. Each PICK code maps back to its REQUEST
			// type here.
			switch (requestCode) {
			case REQUEST_CAR_FRONT:
				// The name must be built exactly as it was in PhotoMenuClickListener case 2, with
				// the same format and user id, or the photo the camera saved will not be found.
				fileName = String.format(FORMAT_CAR_FRONT,
						userInfo.getUserId());
				frontAnimation.showLoading();
				currentImageType = REQUEST_CAR_FRONT;
				break;

			case REQUEST_CAR_SITE:
				fileName = String.format(FORMAT_CAR_SITE,
						userInfo.getUserId());
				siteAnimation.showLoading();
				currentImageType = REQUEST_CAR_SITE;
				break;

			case REQUEST_CAR_BACK:
				fileName = String.format(FORMAT_CAR_BACK,
						userInfo.getUserId());
				backAnimation.showLoading();
				currentImageType = REQUEST_CAR_BACK;
				break;

			case REQUEST_DRIVER_LICENSE:
				fileName = String.format(FORMAT_DRIVER_LICENSE,
						userInfo.getUserId());
				licenseAnimation.showLoading();
				currentImageType = REQUEST_DRIVER_LICENSE;
				break;

			case REQUEST_CAR_POLICY:
				fileName = String.format(FORMAT_CAR_POLICY,
						userInfo.getUserId());
				policyAnimation.showLoading();
				currentImageType = REQUEST_CAR_POLICY;
				break;

			case REQUEST_TRAN:
				fileName = String.format(FORMAT_TRAN,
						userInfo.getUserId());
				tranAnimation.showLoading();
				currentImageType = REQUEST_TRAN;
				break;

			case PICK_CAR_FRONT:
				frontAnimation.showLoading();
				currentImageType = REQUEST_CAR_FRONT;
				break;

			case PICK_CAR_SITE:
				siteAnimation.showLoading();
				currentImageType = REQUEST_CAR_SITE;
				break;

			case PICK_CAR_BACK:
				backAnimation.showLoading();
				currentImageType = REQUEST_CAR_BACK;
				break;

			case PICK_DRIVER_LICENSE:
				licenseAnimation.showLoading();
				currentImageType = REQUEST_DRIVER_LICENSE;
				break;

			case PICK_CAR_POLICY:
				policyAnimation.showLoading();
				currentImageType = REQUEST_CAR_POLICY;
				break;

			case PICK_TRAN:
				tranAnimation.showLoading();
				currentImageType = REQUEST_TRAN;
				break;
			}
			if (data != null) {
				uri = data.getData();
			}
			// A file name is only set for the camera codes 1 to 6, so the file the camera wrote
			// replaces whatever URI the result intent carried. For the PICK codes the gallery URI
			// from data.getData() is used. PhotoDisplayActivity also returns on codes 1 to 6, so a
			// RESULT_OK from it reloads and re-uploads that slot's camera file.
			if (!StringUtil.isEmpty(fileName)) {
				uri = Uri.fromFile(new File(photoDir, fileName));
			}

			if (uri != null) {
				loadPhoto(uri);
			}

		}

	}

	/**
	 * The URL field holds the local URI string, and submitAuth only checks that this field is
	 * non-empty. If decoding or the upload's start fails, nothing is uploaded, a message asks for
	 * another picture, and the loading state set in onActivityResult stays on screen.
	 */
	public void loadPhoto(Uri uri) {
		try {
			currentBitmap = BitmapUtils.decodeUri(getContentResolver(), uri, 400);
			switch (currentImageType) {
			case REQUEST_CAR_FRONT:
				frontImageUrl = uri.toString();
				ImageLoader.putBitmap(frontImageUrl, currentBitmap);
				frontAnimation.getRivImg().setImageBitmap(currentBitmap);
				break;

			case REQUEST_CAR_SITE:
				siteImageUrl = uri.toString();
				ImageLoader.putBitmap(siteImageUrl, currentBitmap);
				siteAnimation.getRivImg().setImageBitmap(currentBitmap);
				break;

			case REQUEST_CAR_BACK:
				backImageUrl = uri.toString();
				ImageLoader.putBitmap(backImageUrl, currentBitmap);
				backAnimation.getRivImg().setImageBitmap(currentBitmap);
				break;

			case REQUEST_DRIVER_LICENSE:
				licenseImageUrl = uri.toString();
				ImageLoader.putBitmap(licenseImageUrl, currentBitmap);
				licenseAnimation.getRivImg().setImageBitmap(currentBitmap);
				break;

			case REQUEST_CAR_POLICY:
				policyImageUrl = uri.toString();
				ImageLoader.putBitmap(policyImageUrl, currentBitmap);
				policyAnimation.getRivImg().setImageBitmap(currentBitmap);
				break;

			case REQUEST_TRAN:
				tranImageUrl = uri.toString();
				ImageLoader.putBitmap(tranImageUrl, currentBitmap);
				tranAnimation.getRivImg().setImageBitmap(currentBitmap);
				break;
			}

			// Only the decoded bitmap is uploaded, not the original file, so the upload carries
			// the reduced image.
			uploadImage(currentBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片读取失败，请重新选择或重拍", Toast.LENGTH_SHORT).show();
			// The slot is marked failed as a failed upload marks it, so the submit waits for a new photo.
			new CarAuthUploadCallback(this).onResult(new HttpResult());
		}
	}

	public void uploadImage(Bitmap bm) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getUserId());

		HashMap fileByte = new HashMap();

		fileByte.put("img", BitmapUtils.toBytes(bm));
		Log.d("msg", "length="+BitmapUtils.toBytes(bm).length+"size="+(bm.getRowBytes() * bm.getHeight()));

		ApiClient.upload(this, "upload.uploadImage", params, fileByte,
				new CarAuthUploadCallback(this));
	}

	private void saveDraft() {
		SharedPreferences settings = getSharedPreferences(
				"driver.carauth", 0);// 私有数据
		SharedPreferences.Editor editor = settings.edit();// 获取编辑器
		editor.putString("loadTransport", loadTransportNumberView.getText()
				.toString());
		// Only non-empty paths are written. The editor is not cleared first, so an empty slot
		// keeps whatever value was stored earlier under its key.
		if (!StringUtil.isEmpty(frontImagePath)) {
			editor.putString("front", frontImagePath);
		}
		if (!StringUtil.isEmpty(siteImagePath)) {
			editor.putString("site", siteImagePath);
		}
		if (!StringUtil.isEmpty(backImagePath)) {
			editor.putString("back", backImagePath);
		}

		if (!StringUtil.isEmpty(licenseImagePath)) {
			editor.putString("license",licenseImagePath);
		}
		if (!StringUtil.isEmpty(policyImagePath)) {
			editor.putString("policy", policyImagePath);
		}
		if (!StringUtil.isEmpty(tranImagePath)) {
			editor.putString("tran", tranImagePath);
		}

		editor.commit();
	}

	private void restoreDraft() {
		SharedPreferences sp = getSharedPreferences("driver.carauth", MODE_PRIVATE);
		loadTransportNumberView.setText(sp.getString("loadTransport", ""));

		// A slot is refilled from the draft only while its path field is still empty, so values
		// already in memory are not replaced on resume.
		if (StringUtil.isEmpty(frontImagePath)) {
			frontImagePath = sp.getString("front", "");
			if (!StringUtil.isEmpty(frontImagePath)) {
				// The stored path is turned back into a displayable URL. This fills the URL field
				// that submitAuth checks, even though no upload happens here.
				frontImageUrl = StringUtil.toImageUrl(frontImagePath);
				ImageLoader.displayImage(frontImageUrl,
						frontAnimation.getRivImg());
			}
		}
		if (StringUtil.isEmpty(siteImagePath)) {
			siteImagePath = sp.getString("site", "");
			if (!StringUtil.isEmpty(siteImagePath)) {
				siteImageUrl = StringUtil.toImageUrl(siteImagePath);
				ImageLoader.displayImage(siteImageUrl, siteAnimation.getRivImg());
			}
		}
		if (StringUtil.isEmpty(backImagePath)) {
			backImagePath = sp.getString("back", "");
			if (!StringUtil.isEmpty(backImagePath)) {
				backImageUrl = StringUtil.toImageUrl(backImagePath);
				ImageLoader.displayImage(backImageUrl, backAnimation.getRivImg());
			}
		}

		if (StringUtil.isEmpty(licenseImagePath)) {
			licenseImagePath = sp.getString("license", "");
			if (!StringUtil.isEmpty(licenseImagePath)) {
				licenseImageUrl = StringUtil.toImageUrl(licenseImagePath);
				ImageLoader.displayImage(licenseImageUrl,
						licenseAnimation.getRivImg());
			}
		}
		if (StringUtil.isEmpty(policyImagePath)) {
			policyImagePath = sp.getString("policy", "");
			if (!StringUtil.isEmpty(policyImagePath)) {
				policyImageUrl = StringUtil.toImageUrl(policyImagePath);
				ImageLoader.displayImage(policyImageUrl, policyAnimation.getRivImg());
			}
		}
		if (StringUtil.isEmpty(tranImagePath)) {
			tranImagePath = sp.getString("tran", "");
			if (!StringUtil.isEmpty(tranImagePath)) {
				tranImageUrl = StringUtil.toImageUrl(tranImagePath);
				ImageLoader.displayImage(tranImageUrl, tranAnimation.getRivImg());
			}
		}
	}

	private void clearDraft() {
		SharedPreferences settings = getSharedPreferences(
				"driver.carauth", 0);
				// 私有数据
		SharedPreferences.Editor editor = settings.edit();// 获取编辑器
		editor.clear();// 清除未提交的草稿
		editor.commit();

	}

	/**
	 * Draft lifecycle: the draft is saved on every pause, restored on resume, and wiped when the
	 * screen is finished. Recreation on a configuration change keeps it, so the new instance gets
	 * the form back.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveDraft();
	}

	@Override
	public void onResume() {
		// The draft is restored before loadCarInfo, and loadCarInfo reloads userInfo fresh on
		// every resume.
		super.onResume();
		restoreDraft();
		loadCarInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			clearDraft();
		}
	}
}
