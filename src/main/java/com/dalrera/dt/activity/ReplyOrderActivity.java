/*
 * Lets a driver report on a transport order with a short text, up to three photos and one of four
 * status codes. The SharedPreferences file reply is the shared store: it holds the draft text
 * under key reply and photo file paths under keys 1, 2 and 3. onClick saves the draft before
 * starting the camera or gallery. onActivityResult decodes the returned image, and addPhoto saves
 * it to a timestamped file, records its path and rebuilds the thumbnail grid. A status button sets
 * orderStatus and calls reportOrder, which uploads the text, location and every stored photo to
 * driver.reportedTransportOrder. Back opens an exit popup instead of closing.
 */
package com.dalrera.dt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.BitmapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.FixGridLayout;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.LocationService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.DateUtil;
import com.dalrera.dt.utils.ImageUtil;

import java.io.File;
import java.util.HashMap;

public class ReplyOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for the camera and the gallery; onClick and onActivityResult use the matching
	 * literals 1 and 2.
	 */
	private static final int REQUEST_CAPTURE = 1;
	private static final int REQUEST_PICK = 2;

	private Button replyBtn1;
	private Button replyBtn2;
	private Button replyBtn3;
	private Button replyBtn4;

	private UserInfo user;
	private UserService userService;

	private String orderId;
	/**
	 * Sent as the status field; the four status buttons set it to 0 through 3 just before
	 * reporting.
	 */
	private String orderStatus = "0";

	PopupWindow popupWindow;

	/** 最大留言字数 **/
	private static final int MAX_REPLY_LENGTH = 100;
	/**
	 * %1$s becomes the user id, so user id 42 gives user_reply_42.jpg, the fixed file the camera
	 * writes into.
	 */
	private static final String USER_REPLY_FILE_FORMAT = "user_reply_%1$s.jpg";
	private FixGridLayout picGrid;
	EditText replyEdit;
	private TextView countView;
	private ImageView currentImageView;
	/**
	 * Points to Android/data/<package>/files/photo under external storage; set in onCreate and
	 * again in onActivityResult.
	 */
	private String photoDir;
	private ImageView defaultPicView;
	private String timeFormat = "yyyy_MM_dd_hh_mm_ss";

	/**
	 * One editor is kept for the whole screen; every put on it is followed by commit so later
	 * getAll calls see the new entry.
	 */
	SharedPreferences replyPrefs;
	SharedPreferences.Editor replyPrefsEditor;

	TextWatcher textWatcher = new ReplyTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_order_activity);
		this.user = UserService.getUser(this);
		this.orderId = getIntent().getStringExtra("id");
		getIntent().getIntExtra("status", 0);
		// Starts LocationService when the screen opens; reportOrder later reads latitude,
		// longitude and address through UserService.getLocationInfo.
		startService(new Intent(this, LocationService.class));
		replyPrefs = getSharedPreferences("reply", MODE_PRIVATE);
		replyPrefsEditor = replyPrefs.edit();
		photoDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/" + this.getPackageName() + "/files/photo";
		initViews();
		updateCountView();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		this.picGrid = ((FixGridLayout) findViewById(R.id.reply));
		this.replyEdit = ((EditText) findViewById(R.id.reply_ed));
		this.countView = ((TextView) findViewById(R.id.reply_tv_count));

		this.replyBtn1 = ((Button) findViewById(R.id.reply_btn1));
		this.replyBtn2 = ((Button) findViewById(R.id.reply_btn2));
		this.replyBtn3 = ((Button) findViewById(R.id.reply_btn3));
		this.replyBtn4 = ((Button) findViewById(R.id.reply_btn4));
		this.tvTitle.setText(getResources().getString(R.string.text_order_back));

		this.ivRight.setVisibility(View.VISIBLE);
		this.ivRight.setImageDrawable(getResources().getDrawable(
				R.drawable.orderinfo_back));
		// ivRight, shown with the orderinfo_back icon, and ivReturn are inherited header views
		// from BaseActivity, given their own listeners here.
		this.ivRight.setOnClickListener(new ReplyBackClickListener(this));
		this.ivReturn.setOnClickListener(new ReplySendClickListener(this));

		this.replyBtn1.setOnClickListener(this);
		this.replyBtn2.setOnClickListener(this);
		this.replyBtn3.setOnClickListener(this);
		this.replyBtn4.setOnClickListener(this);

		this.replyEdit.addTextChangedListener(this.textWatcher);
		// Restores a draft saved before the camera or gallery opened; the text watcher is already
		// attached, so the restored text passes through it too.
		if (!StringUtil.isEmpty(replyPrefs.getString("reply", ""))) {
			replyEdit.setText(replyPrefs.getString("reply", ""));
		}

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = StringUtil.dipToPx(17, dm);
		int height = StringUtil.dipToPx(20, dm);
		int top = StringUtil.dipToPx(5, dm);
		SpannableString ss = new SpannableString(getResources().getString(
				R.string.hint_set_remark));
		// With width 17dp, height 20dp and top 5dp, the bounds run from y 5dp to 20dp, so the icon
		// draws 17dp wide and 15dp tall.
		Drawable d = getResources().getDrawable(R.drawable.truck_back);
		d.setBounds(0, top, width, height);// 设置图片的宽高
		ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE); // 创建ImageSpan,并设置图片的对齐方式。
		// The span covers index 0 to 1, so the icon replaces the first character of the hint; the
		// hint string must have at least one character, or setSpan throws.
		ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		this.replyEdit.setHint(ss);

		defaultPicView = (ImageView) findViewById(R.id.reply_order_iv_defaultpic);
		defaultPicView.setOnClickListener(new ReplyPhotoClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed camera and gallery results are dropped before any decoding.
		if (resultCode != RESULT_OK)
			return;

		// The user is reloaded if missing because its id names the camera file.
		if (this.user == null) {
			this.user = UserService.getUser(this);
		}
		photoDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/" + this.getPackageName() + "/files/photo";
		Bitmap bitmap = null;
		switch (requestCode) {
		// Camera result: the picture was written to the fixed file named in onClick's output
		// extra, so it is read back from that path, e.g. photoDir/user_reply_42.jpg.
		case 1:
			String destfilePath = String.format(USER_REPLY_FILE_FORMAT,
					this.user.getUserId());
			Uri imageUri = Uri.fromFile(new File(photoDir, destfilePath));
			try {
				bitmap = BitmapUtils.decodeUri(getContentResolver(), imageUri, 400);
				addPhoto(bitmap, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Gallery result: the chosen image arrives as the result intent's data URI.
		case 2:
			if (resultCode == RESULT_OK) {
				try {
					bitmap = BitmapUtils.decodeUri(
							getContentResolver(),
							data.getData(), 400);
					addPhoto(bitmap, requestCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 添加照片
	 * 
	 * @param bitmap
	 */
	public void addPhoto(Bitmap bitmap, int requestCode) {
		// Each photo is copied to its own file named from the current time, so the fixed camera
		// file can be reused for the next capture.
		try {

			String filePath = photoDir + "/"
					+ DateUtil.getCurrDateStr(this.timeFormat) + ".jpg";
			ImageUtil.saveFile(filePath, bitmap);
			// The grid is cleared and rebuilt from every stored path, not just the new one.
			this.picGrid.removeAllViews();
			
			//存储PIC路径
			replyPrefsEditor.putString(String.valueOf(replyPrefs.getAll().size()), filePath);
			// The key is the entry count before the put. onClick has already stored the draft
			// under key reply, so the first photo gets key 1, the second 2, and so on.
			replyPrefsEditor.commit();
			
			
			// Thumbnails copy the default picture's layout size, add 10 to the width and get 10dp
			// margins on the left and right.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.defaultPicView.getLayoutParams());
			lp.width += 10;
			lp.setMargins(StringUtil.dipToPx(10, getResources().getDisplayMetrics()),
					0, StringUtil.dipToPx(10, getResources().getDisplayMetrics()), 0);
			//显示所有照片
			for (int i = 0; i < replyPrefs.getAll().size()-1; i++) {
				// Size minus one leaves out the draft entry: with the draft and two photos, size
				// is 3 and keys 1 and 2 are shown.
				currentImageView = new ImageView(this);
				ImageLoader.displayImage(replyPrefs.getString(String.valueOf(i+1), ""), currentImageView);
				this.picGrid.addView(currentImageView,lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while saving or showing photos ends in this toast.
			Toast.makeText(ReplyOrderActivity.this, "添加照片失败",
					Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * Collects the order id from the launching intent's id extra, the user id, the last stored
	 * location, the typed text as title and the status chosen by the tapped button.
	 */
	void reportOrder() {
		HashMap params = new HashMap<>();
		params.put("userid", this.user.getUserId());
		params.put("orderId", this.orderId);
		params.put("lat", UserService.getLocationInfo(this).get("Latitude"));
		params.put("lng", UserService.getLocationInfo(this).get("Longitude"));
		params.put("addr", UserService.getLocationInfo(this).get("Address"));
		params.put("title", this.replyEdit.getText().toString());
		params.put("status", this.orderStatus);

		HashMap picParams = new HashMap<>();

		// Photo keys 1 up to size minus one are loaded as bitmaps and sent as byte arrays under
		// pic1, pic2 and so on; an empty stored path is skipped and leaves a gap in the numbering.
		for (int i = 0; i < replyPrefs.getAll().size()-1; i++) {
			if (!StringUtil.isEmpty(replyPrefs.getString(String.valueOf(i+1), ""))) {
				Bitmap pic1 = ImageLoader.loadBitmap(replyPrefs.getString(String.valueOf(i+1), ""));
				picParams.put("pic"+String.valueOf(i+1), BitmapUtils.toBytes(pic1));
			}
		}

		// Text fields and photo bytes go out in one upload call, and ReplyReportCallback handles
		// the reply.
		ApiClient.upload(this, "driver.reportedTransportOrder", params, picParams, new ReplyReportCallback(this));
	}

	/**
	 * Character codes 1 to 126 count as half a unit and all others as one, and the total is
	 * rounded: abc is 1.5, rounded to 2; ab中 is 0.5 + 0.5 + 1 = 2.
	 */
	private long countChars(CharSequence input) {
		double length = 0.0D;
		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);
			if ((ch > 0) && (ch < 127))
				length += 0.5D;
			else {
				length += 1.0D;
			}
		}
		return Math.round(length);
	}

	/**
	 * Shows how many units remain out of MAX_REPLY_LENGTH; the value goes below zero past the
	 * limit, e.g. 101 non-ASCII characters show -1.
	 */
	final void updateCountView() {
		this.countView.setText(String
				.valueOf(MAX_REPLY_LENGTH - currentCharCount()));
	}

	private long currentCharCount() {
		return countChars(this.replyEdit.getText().toString());
	}

	/**
	 * Handles both the four status buttons and the three popup menu items, because showPhotoMenu
	 * registers this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_btn1:
			this.orderStatus = "0";
			reportOrder();
			break;
		case R.id.reply_btn2:
			this.orderStatus = "1";
			reportOrder();
			break;
		case R.id.reply_btn3:
			this.orderStatus = "2";
			reportOrder();
			break;
		case R.id.reply_btn4:
			this.orderStatus = "3";
			reportOrder();
			break;
		case R.id.replyorder_pop_takepic:
			// While the draft entry exists, size minus one is the photo count, so a fourth photo
			// is refused: with three photos, size is 4, and 3 < 3 is false.
			if (replyPrefs.getAll().size() - 1 < 3) {
				// Saving the draft lets initViews restore it if the activity is recreated. It also
				// ensures the reply entry exists, which the photo key numbering in addPhoto relies
				// on.
				replyPrefsEditor.putString("reply", replyEdit.getText().toString());
				replyPrefsEditor.commit();
				Intent intent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				if (this.user == null) {
					this.user = UserService.getUser(this);
				}

				String destfilePath = String.format(USER_REPLY_FILE_FORMAT,
						this.user.getUserId());
				intent.setAction("android.media.action.IMAGE_CAPTURE");
				File dir = new File(photoDir);
				// The directory must exist before the camera is asked to write a file into it.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The camera writes to this URI for the fixed file; case 1 of onActivityResult
				// reads the same path back.
				intent.putExtra("output",
						BitmapUtils.shareUri(ReplyOrderActivity.this, new File(photoDir, destfilePath)));
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(ReplyOrderActivity.this, "无法添加更多的照片",
						Toast.LENGTH_SHORT).show();
			}

			// The popup is dismissed whether or not the photo was allowed.
			if (this.popupWindow != null)
				this.popupWindow.dismiss();
			break;
		case R.id.replyorder_pop_select:
			if (replyPrefs.getAll().size() - 1 < 3) {
				replyPrefsEditor.putString("reply", replyEdit.getText().toString());
				replyPrefsEditor.commit();
				Intent intent4 = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// PICK replaces the capture action, so this opens the gallery of external images
				// instead of the camera.
				intent4.setAction("android.intent.action.PICK");
				intent4.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent4, 2);
			} else {
				Toast.makeText(ReplyOrderActivity.this, "无法添加更多的照片",
						Toast.LENGTH_SHORT).show();
			}

			if (this.popupWindow != null)
				this.popupWindow.dismiss();
			break;
		case R.id.replyorder_pop_cancle:
			if (this.popupWindow != null)
				this.popupWindow.dismiss();

		}
	}

	/**
	 * Hides the keyboard, then shows a full-screen, focusable popup whose cancel and confirm views
	 * go to ReplyExitCancelListener and ReplyExitConfirmListener. The new window replaces
	 * popupWindow, so later dismiss calls act on it.
	 */
	public void showExitDialog() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindow()
				.getDecorView().getWindowToken(), 0);
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_replyorder_exit, null, true);

		TextView cancleView = (TextView) popupView
				.findViewById(R.id.replyorder_cancle);
		TextView sureView = (TextView) popupView
				.findViewById(R.id.replyorder_sure);

		this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		cancleView.setOnClickListener(new ReplyExitCancelListener(this));
		sureView.setOnClickListener(new ReplyExitConfirmListener(this));

		if (!this.popupWindow.isShowing()) {
			this.popupWindow.setOutsideTouchable(true);
			this.popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Uses the same popup setup as showExitDialog, but its three items route to onClick, which
	 * dismisses popupWindow after handling them.
	 */
	final void showPhotoMenu() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindow()
				.getDecorView().getWindowToken(), 0);
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.replyorder_popup_menu, null, true);

		TextView takePhotoView = (TextView) popupView
				.findViewById(R.id.replyorder_pop_takepic);
		TextView choiceView = (TextView) popupView
				.findViewById(R.id.replyorder_pop_select);
		TextView cancleView = (TextView) popupView
				.findViewById(R.id.replyorder_pop_cancle);

		takePhotoView.setOnClickListener(this);
		choiceView.setOnClickListener(this);
		cancleView.setOnClickListener(this);
		this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		if ((!this.popupWindow.isShowing()) && (this.popupWindow != null)) {
			this.popupWindow.setOutsideTouchable(true);
			this.popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Back opens the exit popup instead of closing the screen straight away.
	 */
	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event, with repeat count 0, opens the popup; the event is still
		// passed to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			showExitDialog();
		}
		return super.onKeyDown(keyCode, event);
	}
}
