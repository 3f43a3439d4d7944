/*
 * Collects a driver's name, ID card number, phone and qualification number plus five photos
 * (personal, ID front, ID back, driver's licence, qualification certificate), and asks for
 * confirmation before submitting them for review. Tapping a photo slot opens a popup menu, and the
 * chosen row starts the viewer, the gallery or the camera. onActivityResult maps the returned
 * request code to a slot and sets the shared photoType field, then handlePickedImage decodes,
 * caches, shows and uploads the image. submitAuth reads the per-slot URL and upload-failed fields
 * these steps leave behind. Typed text and stored photo paths are kept in a private preferences
 * file across pause and resume.
 */
package com.dalrera.dt.activity;

import android.app.AlertDialog;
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

import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.BitmapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseActivity;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Verfy;
import com.dalrera.dt.view.AnimationView;

import java.io.File;
import java.util.HashMap;

public class DriverAuthActivity extends BaseActivity{
	
	/**
	 * Request codes 1–5 name the five slots and double as the photoType values; they are used when
	 * the camera or the photo viewer is started.
	 */
	private static final int REQUEST_PERSONAL_PHOTO = 1;//个人照片
	private static final int REQUEST_FRONT_PHOTO = 2;//身份证正面
	private static final int REQUEST_BACK_PHOTO = 3;//身份证反面
	private static final int REQUEST_DRIVER_PHOTO = 4;//驾驶证
	private static final int REQUEST_QUALIFICATION_PHOTO = 5;//资格证
	/**
	 * Gallery pick codes are the matching slot code times 100, so 200 is a pick for the ID front
	 * slot; onActivityResult maps each one back to its slot code.
	 */
	private static final int REQUEST_PERSONAL_PICK = 100;//个人照片
	private static final int REQUEST_FRONT_PICK = 200;//身份证正面
	private static final int REQUEST_BACK_PICK = 300;//身份证反面
	private static final int REQUEST_DRIVER_PICK = 400;//驾驶证
	private static final int REQUEST_QUALIFICATION_PICK = 500;//资格证
	/**
	 * %1$s is filled with the user id, so with id 42 the capture file is personal_42.jpg; the menu
	 * and onActivityResult must format the same name for a slot to find the same file.
	 */
	private static final String PERSONAL_FILE_FORMAT="personal_%1$s.jpg";
	private static final String FRONT_FILE_FORMAT="user_front_%1$s.jpg";
	private static final String BACK_FILE_FORMAT="user_back_%1$s.jpg";
	private static final String DRIVER_FILE_FORMAT="driver_%1$s.jpg";
	private static final String QUALIFICATION_FILE_FORMAT="qualification_%1$s.jpg";
	UserInfo userInfo;
	PopupWindow photoMenu;
	/**
	 * Slot 1–5 that the next menu, result or decoded bitmap applies to; onActivityResult sets it
	 * before handlePickedImage reads it.
	 */
	int photoType;
	private Button applyButton;
	AnimationView personalAnimation;
	AnimationView frontAnimation;
	AnimationView backAnimation;
	AnimationView driverAnimation;
	AnimationView qualificationAnimation;
	private TextView statusDesc;
	private EditText nameEdit;
	private EditText idCardEdit;
	private EditText telEdit;
	private EditText qualificationEdit;
	/**选择的photo*/
	private Bitmap bitmap;
	String realName;
	String idCardNo;
	String telNo;
	String qualificationNo;
	/**
	 * Per-slot image location: a local URI string after a new photo, or a URL built from a stored
	 * path by restoreDraft; submitAuth requires each one to be non-empty.
	 */
	String personalUrl;
	String frontUrl;
	String backUrl;
	String driverUrl;
	String qualificationUrl;
	/**
	 * Stored image paths; saveDraft writes only the non-empty ones, and restoreDraft fills only
	 * the empty ones and turns each into a URL.
	 */
	String frontPath;
	String personalPath;
	String backPath;
	String driverPath;
	String qualificationPath;
	private String photoDir;
	/**
	 * Per-slot upload-failed flags; only the value "Y" blocks submitAuth, so the initial empty
	 * string counts as not failed.
	 */
	String personalUploadFailed = "";
	String frontUploadFailed = "";
	String backUploadFailed = "";
	String driverUploadFailed = "";
	String qualificationUploadFailed = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored user is loaded before any view exists; its id names the capture files and is
		// sent with each upload.
		userInfo = UserService.getUser(this);
		setContentView(R.layout.fragment_driver_auth);
		initViews();
	}
	public void initViews() {
		// Capture files live in the app's own folder on external storage, e.g.
		// <storage>/Android/data/<package>/files/photo.
		photoDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ getPackageName()
				+ "/files/photo";
		nameEdit = (EditText)findViewById(R.id.driver_auth_et_realy_name); 
		idCardEdit = (EditText)findViewById(R.id.driver_auth_et_idcards);
		telEdit = (EditText)findViewById(R.id.driver_auth_et_tel);
		qualificationEdit = (EditText)findViewById(R.id.driver_auth_et_qualification);
		statusDesc = (TextView)findViewById(R.id.driver_auth_tv_status_desc);
		personalAnimation = (AnimationView)findViewById(R.id.driver_auth_personal_animation);
		frontAnimation = (AnimationView)findViewById(R.id.driver_auth_front_animation);
		backAnimation = (AnimationView)findViewById(R.id.driver_auth_back_animation);
		driverAnimation = (AnimationView)findViewById(R.id.driver_auth_driver_animation);
		qualificationAnimation = (AnimationView)findViewById(R.id.driver_auth_qualification_animation);
		applyButton = (Button) findViewById(R.id.driver_auth_btn_apply_driver);
		tvTitle.setText(getResources().getString(R.string.my_account_driver_auth));
		/**
		 * 申请司机认证
		 */
		applyButton.setOnClickListener(new ApplyDriverClickListener(this));
		
		/**拍照*/
		personalAnimation.getRivImg().setOnClickListener(new PersonalPhotoClickListener(this));
		frontAnimation.getRivImg().setOnClickListener(new FrontPhotoClickListener(this));
		backAnimation.getRivImg().setOnClickListener(new BackPhotoClickListener(this));
		driverAnimation.getRivImg().setOnClickListener(new DriverPhotoClickListener(this));
		qualificationAnimation.getRivImg().setOnClickListener(new QualificationPhotoClickListener(this));
	}
	/**
	 * 提交资料
	 */
	public void submitAuth(){
		// Checks run in a fixed order, and the first failure shows its hint and returns: the text
		// fields come first, then, for each photo slot, the URL presence followed by its
		// upload-failed flag.
		realName = nameEdit.getText().toString();
		idCardNo = idCardEdit.getText().toString();
		telNo = telEdit.getText().toString();
		qualificationNo = qualificationEdit.getText().toString();

		if(StringUtil.isEmpty(realName)) {
			Toast.makeText(DriverAuthActivity.this, getResources().getString(R.string.lbl_user_realy_name_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtil.isEmpty(idCardNo)){
			Toast.makeText(DriverAuthActivity.this, getResources().getString(R.string.input_lbl_user_idno), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!StringUtil.isIdCardNumber(idCardNo)){
			Toast.makeText(DriverAuthActivity.this, getResources().getString(R.string.hint_user_idno), Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtil.isEmpty(telNo)){
			Toast.makeText(DriverAuthActivity.this, getResources().getString(R.string.hint_login_user_name), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!Verfy.checkPhone(telNo)){
			Toast.makeText(DriverAuthActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtil.isEmpty(qualificationNo)){
			Toast.makeText(DriverAuthActivity.this, getResources().getString(R.string.driver_auth_qualification_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtil.isEmpty(personalUrl)) {
			Toast.makeText(DriverAuthActivity.this, getResources().getString(R.string.driver_auth_personal_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if("Y".equals(personalUploadFailed)){
			Toast.makeText(DriverAuthActivity.this, "个人照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}
		if(StringUtil.isEmpty(frontUrl)){
			Toast.makeText(DriverAuthActivity.this, getResources().getString(R.string.driver_auth_id_front_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if("Y".equals(frontUploadFailed)){
			Toast.makeText(DriverAuthActivity.this, "身份证正面照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}
		if(StringUtil.isEmpty(backUrl)){
			Toast.makeText(DriverAuthActivity.this, getResources().getString(R.string.driver_auth_id_back_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if("Y".equals(backUploadFailed)){
			Toast.makeText(DriverAuthActivity.this, "身份证反面照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}
		if(StringUtil.isEmpty(driverUrl)){
			Toast.makeText(DriverAuthActivity.this, getResources().getString(R.string.driver_auth_driver_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if("Y".equals(driverUploadFailed)){
			Toast.makeText(DriverAuthActivity.this, "驾驶证照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}
		if(StringUtil.isEmpty(qualificationUrl)){
			Toast.makeText(DriverAuthActivity.this, getResources().getString(R.string.driver_auth_qualificat_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		if("Y".equals(qualificationUploadFailed)){
			Toast.makeText(DriverAuthActivity.this, "从业资格证照片上传失败，请检查网络并重拍", Toast.LENGTH_LONG).show();
			return;
		}
		// Nothing is sent here; submission continues only through the confirm button's listener,
		// which is given this activity, and cancel just closes the dialog.
		try {
			new AlertDialog.Builder(DriverAuthActivity.this)
					.setTitle(R.string.alert_title_prompt)
					.setMessage("请检查填写的信息是否真实有效，是否继续提交审核？")
					.setPositiveButton(R.string.btn_confirm, new SubmitConfirmListener(this))
					.setNegativeButton(R.string.btn_cancle, null)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the status into the stored user before updating the view, so later reads of the user
	 * see it. An empty status unlocks every field and photo slot. "D" locks them, greys and
	 * disables the button and shows the status text. Any other value only updates the stored user.
	 */
	public void applyAuthStatus(String status){
		userInfo = UserService.getUser(this);
		userInfo.setCarrierStatus(status);
		UserService.saveUserInfo(this, userInfo);
		if(StringUtil.isEmpty(status)){
			statusDesc.setText("您的司机信息未审核，\n审核司机信息将提高你的信息可信度");
			applyButton.setBackgroundResource(R.drawable.car_status_btn_orange);
			frontAnimation.getRivImg().setClickable(true);
			backAnimation.getRivImg().setClickable(true);
			personalAnimation.getRivImg().setClickable(true);
			driverAnimation.getRivImg().setClickable(true);
			qualificationAnimation.getRivImg().setClickable(true);
			nameEdit.setEnabled(true);
			idCardEdit.setEnabled(true);
			telEdit.setEnabled(true);
			qualificationEdit.setEnabled(true);
		} else if(status.equals("D")){
			statusDesc.setVisibility(View.VISIBLE);
			statusDesc.setText("您的司机认证信息审核中，\n预计审核将在两个工作日内完成");
			applyButton.setText(R.string.in_accreditation);
			applyButton.setEnabled(false);
			applyButton.setBackgroundResource(R.drawable.car_status_btn_grey);
			frontAnimation.getRivImg().setClickable(false);
			backAnimation.getRivImg().setClickable(false);
			personalAnimation.getRivImg().setClickable(false);
			driverAnimation.getRivImg().setClickable(false);
			qualificationAnimation.getRivImg().setClickable(false);
			nameEdit.setEnabled(false);
			idCardEdit.setEnabled(false);
			telEdit.setEnabled(false);
			qualificationEdit.setEnabled(false);
		}
	}
	
	/**
	 * 显示照片操作菜单
	 */
	final void showPhotoMenu(){
		View menuView = LayoutInflater.from(this).inflate(R.layout.picture_popup_menu, null, true);
		// The window fills the screen and is focusable, so it takes input while it is shown.
		photoMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		photoMenu.setBackgroundDrawable(new BitmapDrawable());
		ListView menuList = (ListView)menuView.findViewById(R.id.lv_popup_menu);
		menuList.setAdapter(new ArrayAdapter<String>(this, R.layout.picture_popup_menu_item,
				getResources().getStringArray(R.array.picture_popup_menu_item)));
		// photoType is copied into the listener now; a later change to the field does not affect
		// this menu.
		menuList.setOnItemClickListener(new PhotoMenuClickListener(photoType));
		if(!photoMenu.isShowing()){
			photoMenu.setOutsideTouchable(true);
			photoMenu.showAtLocation(menuView, Gravity.CENTER, 0, 0);
			if(menuView != null){
				menuView.setOnTouchListener(new PhotoMenuTouchListener(this));
			}
			photoMenu.update();
		}
	}
	
	/**
	 * Handles the menu rows for one slot: row 0 opens the current image in PhotoDisplayActivity,
	 * row 1 opens the gallery and row 2 starts the camera writing to a fixed file. Any other row
	 * only closes the menu.
	 */
	private class PhotoMenuClickListener implements AdapterView.OnItemClickListener
	{
		private int photoType;
		
		public PhotoMenuClickListener(int photoType)
		{
			this.photoType=photoType;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent=new Intent();
			String photoUrl="";
			switch (position)
			{
				case 0://查看照片
					switch (photoType)
					{
					case 1:
						photoUrl=personalUrl;
						break;
					case 2:
						photoUrl=frontUrl;
						break;
					case 3:
						photoUrl=backUrl;
						break;
					case 4:
						photoUrl=driverUrl;
						break;
					case 5:
						photoUrl=qualificationUrl;
						break;
					}
					intent=new Intent(DriverAuthActivity.this,PhotoDisplayActivity.class);
					intent.putExtra("url", photoUrl);
					// The viewer is started with the slot code 1–5, the same codes the camera
					// uses, so onActivityResult handles a RESULT_OK from either one through the
					// capture branches.
					startActivityForResult(intent, photoType);
					break;
				case 1://从相册选择
					intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// This action replaces ACTION_IMAGE_CAPTURE from the constructor, so the
					// intent is a gallery pick on image content.
					intent.setAction(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
					// Slot 3 starts with code 300, and so on, which lets onActivityResult tell a
					// pick from a capture.
					switch (photoType)
					{
					case 1:
						startActivityForResult(intent, REQUEST_PERSONAL_PICK);
						break;
					case 2:
						startActivityForResult(intent, REQUEST_FRONT_PICK);
						break;
					case 3:
						startActivityForResult(intent, REQUEST_BACK_PICK);
						break;
					case 4:
						startActivityForResult(intent, REQUEST_DRIVER_PICK);
						break;
					case 5:
						startActivityForResult(intent, REQUEST_QUALIFICATION_PICK);
						break;
					}
					break;
				case 2://拍照
					String fileName="";
					// userInfo is reloaded when it is null because its id is needed to name the
					// file.
					if (userInfo==null) {
						userInfo=UserService.getUser(DriverAuthActivity.this);
					}
					switch (photoType)
					{
					case 1:
						fileName=String.format(PERSONAL_FILE_FORMAT,userInfo.getUserId());
						break;
					case 2:
						fileName=String.format(FRONT_FILE_FORMAT,userInfo.getUserId());
						break;
					case 3:
						fileName=String.format(BACK_FILE_FORMAT,userInfo.getUserId());
						break;
					case 4:
						fileName=String.format(DRIVER_FILE_FORMAT,userInfo.getUserId());
						break;
					case 5:
						fileName=String.format(QUALIFICATION_FILE_FORMAT,userInfo.getUserId());
						break;
					}
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					File photoDirFile=new File(photoDir);
					// The folder is created first so the camera has a place to write the file.
					if(!photoDirFile.exists()){
						photoDirFile.mkdirs();
					}
					// The camera writes to the URI that BitmapUtils.shareUri gives for
					// photoDir/fileName; onActivityResult rebuilds the same file from the same
					// name instead of reading the returned data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,BitmapUtils.shareUri(DriverAuthActivity.this,new File(photoDir,fileName)));
					startActivityForResult(intent, photoType);
					break;
			}
			// The menu is dismissed after every row, including rows that start nothing.
			photoMenu.dismiss();
		}
	}
	
	/**
	 * Capture codes 1–5 set fileName, so the image is read from the known capture file; pick codes
	 * 100–500 leave it empty and use the URI in the result data. For example, code 2 with
	 * RESULT_OK sets fileName to user_front_<id>.jpg, shows the front slot's loading view and sets
	 * photoType to 2. A result that is not RESULT_OK leaves photoType and fileName unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Uri uri=null;
		String fileName="";
		switch (requestCode)//选择好照片后
		{
		case 1://个人照片
			if (resultCode==RESULT_OK) {
				fileName=String.format(PERSONAL_FILE_FORMAT, userInfo.getUserId());
				personalAnimation.showLoading();
				photoType = REQUEST_PERSONAL_PHOTO;
			}
			break;
		case 2:
			if (resultCode==RESULT_OK) {
				fileName=String.format(FRONT_FILE_FORMAT, userInfo.getUserId());
				frontAnimation.showLoading();
				photoType = REQUEST_FRONT_PHOTO;
			}
			break;
		case 3:
			if (resultCode==RESULT_OK) {
				fileName=String.format(BACK_FILE_FORMAT, userInfo.getUserId());
				backAnimation.showLoading();
				photoType = REQUEST_BACK_PHOTO;
			}
			break;
		case 4:
			if (resultCode==RESULT_OK) {
				fileName=String.format(DRIVER_FILE_FORMAT, userInfo.getUserId());
				driverAnimation.showLoading();
				photoType = REQUEST_DRIVER_PHOTO;
			}
			break;
		case 5:
			if (resultCode==RESULT_OK) {
				fileName=String.format(QUALIFICATION_FILE_FORMAT, userInfo.getUserId());
				qualificationAnimation.showLoading();
				photoType = REQUEST_QUALIFICATION_PHOTO;
			}
			break;
		case REQUEST_PERSONAL_PICK:
			if (resultCode==RESULT_OK) {
				personalAnimation.showLoading();
				photoType = REQUEST_PERSONAL_PHOTO;
			}
			break;
		case REQUEST_FRONT_PICK:
			if (resultCode==RESULT_OK) {
				frontAnimation.showLoading();
				photoType = REQUEST_FRONT_PHOTO;
			}
			
			break;
		case REQUEST_BACK_PICK:
			if (resultCode==RESULT_OK) {
				backAnimation.showLoading();
				photoType=REQUEST_BACK_PHOTO;
			}
			break;
		case REQUEST_DRIVER_PICK:
			if (resultCode==RESULT_OK) {
				driverAnimation.showLoading();
				photoType=REQUEST_DRIVER_PHOTO;
			}
			break;
		case REQUEST_QUALIFICATION_PICK:
			if (resultCode==RESULT_OK) {
				qualificationAnimation.showLoading();
				photoType=REQUEST_QUALIFICATION_PHOTO;
			}
			break;
		}
		// The file URI below overrides this data URI, so a capture always uses its own file even
		// when data is present.
		if (data!=null) {
			uri=data.getData();
		}
		if (!StringUtil.isEmpty(fileName)) {
			uri=Uri.fromFile(new File(photoDir,fileName));
		}
		// With no URI nothing is decoded or uploaded. A result that carries data but is not
		// RESULT_OK still reaches handlePickedImage with the previous photoType.
		if (uri!=null) {
			handlePickedImage(uri);
		}
	}
	
	/**
	 * Decodes the image, stores its URI string in the slot chosen by photoType, shows it, then
	 * uploads the same bitmap; a photoType outside 1–5 fills no slot but the bitmap is still
	 * uploaded.
	 */
	public void handlePickedImage(Uri uri)
	{
		try
		{
			// The bitmap is cached under the local URI string, so later displays of that URL hit
			// the cache. The upload starts only after the slot is filled. Any exception is
			// logged and shown as a message.
			bitmap= BitmapUtils.decodeUri(this.getContentResolver(),uri,400);
			if (photoType==REQUEST_PERSONAL_PHOTO) {
				personalUrl=uri.toString();
				ImageLoader.putBitmap(personalUrl, bitmap);
				personalAnimation.getRivImg().setImageBitmap(bitmap);
			}else if (photoType==REQUEST_FRONT_PHOTO) {
				frontUrl=uri.toString();
				ImageLoader.putBitmap(frontUrl, bitmap);
				frontAnimation.getRivImg().setImageBitmap(bitmap);
			}else if (photoType==REQUEST_BACK_PHOTO) {
				backUrl=uri.toString();
				ImageLoader.putBitmap(backUrl, bitmap);
				backAnimation.getRivImg().setImageBitmap(bitmap);
			}else if (photoType==REQUEST_DRIVER_PHOTO) {
				driverUrl=uri.toString();
				ImageLoader.putBitmap(driverUrl, bitmap);
				driverAnimation.getRivImg().setImageBitmap(bitmap);
			}else if (photoType == REQUEST_QUALIFICATION_PHOTO) {
				qualificationUrl = uri.toString();
				ImageLoader.putBitmap(qualificationUrl, bitmap);
				qualificationAnimation.getRivImg().setImageBitmap(bitmap);
			}
			uploadImage(bitmap);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "图片读取失败，请重新选择或重拍", Toast.LENGTH_SHORT).show();
			// The slot is marked failed as a failed upload marks it, so the submit waits for a new photo.
			new UploadImageCallback(this).onResult(new HttpResult());
		}
	}
	/**
	 * 上传照片
	 */
	public void uploadImage(Bitmap image){
		// The request carries the user id as a form field and the image bytes under "img"; the
		// result goes to a new UploadImageCallback given this activity.
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("userid", userInfo.getUserId());
		HashMap files = new HashMap();
		files.put("img", BitmapUtils.toBytes(image));
		ApiClient.upload(DriverAuthActivity.this,
				"upload.uploadImage", 
				args, 
				files,
				new UploadImageCallback(this));
	}
	
	
	/**
	 * Writes the four text fields every time, even when empty, but a photo path only when it is
	 * non-empty, so an earlier stored path survives a save with no path in memory. The text field
	 * and the qualification image use separate keys, qualification and qualification_pic. commit
	 * writes synchronously before onPause returns.
	 */
	private void saveDraft(){
		SharedPreferences.Editor sp=getSharedPreferences("driver.driverauth", Context.MODE_PRIVATE).edit();
		sp.putString("userName", nameEdit.getText().toString());
		sp.putString("userNo", idCardEdit.getText().toString());
		sp.putString("userTel", telEdit.getText().toString());
		sp.putString("qualification", qualificationEdit.getText().toString());
		if(!StringUtil.isEmpty(frontPath)){
			sp.putString("front", frontPath);
		}
		if(!StringUtil.isEmpty(personalPath)){
			sp.putString("personal", personalPath);
		}
		if(!StringUtil.isEmpty(backPath)){
			sp.putString("back", backPath);
		}
		if(!StringUtil.isEmpty(qualificationPath)){
			sp.putString("qualification_pic", qualificationPath);
		}
		if(!StringUtil.isEmpty(driverPath)){
			sp.putString("driver", driverPath);
		}
		sp.commit();
	}
	
	/**
	 * Text fields are always overwritten with the stored values, which default to empty. A photo
	 * slot is filled only if its path field is empty and a stored path exists. That path becomes a
	 * URL through StringUtil.toImageUrl, which goes into the slot's URL field that submitAuth
	 * checks, and ImageLoader shows it.
	 */
	private void restoreDraft(){
		SharedPreferences sp = getSharedPreferences("driver.driverauth", Context.MODE_PRIVATE);
		nameEdit.setText(sp.getString("userName", ""));
		idCardEdit.setText(sp.getString("userNo",""));
		telEdit.setText(sp.getString("userTel", ""));
		qualificationEdit.setText(sp.getString("qualification",""));
		if(StringUtil.isEmpty(frontPath)){
			frontPath = sp.getString("front", "");
			if(!StringUtil.isEmpty(frontPath)){
				frontUrl = StringUtil.toImageUrl(frontPath);
				ImageLoader.displayImage(frontUrl, frontAnimation.getRivImg());
			}
		}
		if(StringUtil.isEmpty(personalPath)){
			personalPath = sp.getString("personal", "");
			if(!StringUtil.isEmpty(personalPath)){
				personalUrl = StringUtil.toImageUrl(personalPath);
				ImageLoader.displayImage(personalUrl, personalAnimation.getRivImg());
			}
		}
		if(StringUtil.isEmpty(backPath)){
			backPath = sp.getString("back", "");
			if(!StringUtil.isEmpty(backPath)){
				backUrl = StringUtil.toImageUrl(backPath);
				ImageLoader.displayImage(backUrl, backAnimation.getRivImg());
			}
		}
		if(StringUtil.isEmpty(qualificationPath)){
			qualificationPath = sp.getString("qualification_pic", "");
			if(!StringUtil.isEmpty(qualificationPath)){
				qualificationUrl = StringUtil.toImageUrl(qualificationPath);
				ImageLoader.displayImage(qualificationUrl, qualificationAnimation.getRivImg());
			}
		}
		if(StringUtil.isEmpty(driverPath)){
			driverPath = sp.getString("driver", "");
			if(!StringUtil.isEmpty(driverPath)){
				driverUrl = StringUtil.toImageUrl(driverPath);
				ImageLoader.displayImage(driverUrl, driverAnimation.getRivImg());
			}
		}
	}
	
	/**
	 * Removes every key in the file, text and photo paths alike.
	 */
	private void clearDraft(){
		SharedPreferences.Editor sp=getSharedPreferences("driver.driverauth", Context.MODE_PRIVATE).edit();
		sp.clear();
		sp.commit();
	}
	
	/**
	 * Leaving for the camera or gallery goes through pause and resume, so typed text comes back
	 * afterwards. The draft is cleared when the screen is finished, so it does not outlive this screen,
	 * and a recreation (such as a rotation) keeps it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveDraft();
	}
	@Override
	public void onResume() {
		super.onResume();
		restoreDraft();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			clearDraft();
		}
	}
}
