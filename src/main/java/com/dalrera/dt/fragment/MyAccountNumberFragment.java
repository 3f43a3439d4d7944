/*
 * Runs the account page: it shows the cached user's code, phone, name and avatar, then fetches the
 * latest identity-verification record and shows one of four states for it. The flow runs onCreate,
 * then onCreateView, init and setContext, then accDataNoProgress; accCallBack stores the record
 * fields and calls showAuthContent. A broadcast receiver can later push a new status and remark,
 * which go through mHandler into the same showAuthContent. To change the avatar, showPopup offers
 * view, gallery or camera; the picked or captured image is sent to a crop activity, and the crop
 * result is uploaded by showImage.
 */
package com.dalrera.dt.fragment;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.comm.ICallBack;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.comm.util.BitmapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.RoundedImageView;
import com.dalrera.comm.view.TitleView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.MainFragmentActivity;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.base.BaseImageCache;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.ImageUtil;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;
import com.dalrera.dt.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号管理页面
 */
public class MyAccountNumberFragment extends BaseFragment {
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on them to route
	 * the picked, captured and cropped images.
	 */
	private static final int REQUEST_CODE_LOOK = 1;
	private static final int REQUEST_CODE_PICTURE = 2;
	private static final int REQUEST_CODE_PHOTOGRAPH = 3;
	private static final int REQUEST_CODE_CROP = 4;
	/**
	 * Pixel size sent as both outputX and outputY. With the 1:1 aspect extras, the crop returns a
	 * 300x300 square.
	 */
	private static final int IMAGE_WIDTH_OR_HEIGHT = 300;

	/**
	 * tvUserName gets the "name" field from the verification record, while tvUserNames gets the
	 * cached user's name.
	 */
	private TextView tvUserCode;
	private TextView tvUserName;
	private TextView tvPhone;
	/**
	 * Hidden once the status is "Y".
	 */
	private TextView tvUserFlag;// 是否认证
	private TextView tvUserNames; // 用户名字

	// 认证请求数据接受后显示
	private TextView tvUserIdno;// 身份证号码显示
	/**
	 * Filled from the "idaddress" field of the verification record.
	 */
	private TextView tvUserAddr;// 住址显示
	// 未认证或审核不通过时显示的提示语
	private TextView tvAccreditationTip;
	// 审核状态提示
	private TextView accountis;
	// 认证的文字和布局
	private TextView acc;
	/**
	 * acc and acclinear are hidden when there is no status and shown for "N", "D" and "Y".
	 */
	private LinearLayout acclinear;

	/**
	 * Clicking these layouts opens the name or phone editing fragment; each layout also carries a
	 * pattern under R.id.tag_no.
	 */
	private LinearLayout layoutUserName;
	private LinearLayout layoutUserPhone;
	// 按钮 通过 失败 正在审核的文字
	private Button mBtnAccountAccreditation;

	// 图片头像
	private RoundedImageView ivUserPic;// 用户头像
	/**
	 * Filled from FrontPic and BackPic only when those URLs are non-empty.
	 */
	private RoundedImageView mIvnumberFrontPic;// 身份证正面照片
	private RoundedImageView mIvnumberBackPic; // 身份证背面照片
	private TitleView title;
	private UserService userService;
	/**
	 * Loaded in onCreateView; its user id keys every request and the local avatar file names.
	 */
	private UserInfo user;
	/**
	 * Created on the first showPopup call and reused afterwards.
	 */
	private PopupWindow popupWindow;

	/**
	 * UserName through BackPic are set by accCallBack and copied into the Bundle for
	 * MyAccountAccreditationFragment when the button is clicked; FrontPic and BackPic hold full
	 * image URLs.
	 */
	private String UserName; // 姓名
	private String Addr; // 地址
	private String Idno; // 身份证号
	private String FrontPic; // 身份证正面照片地址
	private String BackPic; // 身份证背面照片地址
	/**
	 * Reason text shown in the "N" state. It is set both by accCallBack and by the broadcast
	 * receiver.
	 */
	private String remark;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private ChangeStatusBroadcastReceiver changeStatusReceiver;

	// 注册广播
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 广播接收改变状态
		IntentFilter myIntentFilter = new IntentFilter("com.dalrera.dt.fragment.MyAccountNumberFragment.change_status");
		// The receiver is registered on the activity, so broadcasts are delivered while this
		// fragment lives, not only while this view exists.
		changeStatusReceiver = new ChangeStatusBroadcastReceiver();
		// Only intents whose action equals the filter string reach this receiver.
		getActivity().registerReceiver(changeStatusReceiver, myIntentFilter);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The null check plus the reset below make sure unregister runs at most once.
		if (changeStatusReceiver != null) {
			getActivity().unregisterReceiver(changeStatusReceiver);
			changeStatusReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false, so the container adds the view itself.
		View view = inflater.inflate(R.layout.my_account_number, container, false);
		// The user has to be loaded before init, because setContext reads it straight away.
		user = UserService.getUser(getActivity());
		init(view);
		return view;
	}

	/**
	 * 
	 * @Description(初始化控件)
	 */
	public void init(View view) {
		// 可编辑的布局
		layoutUserName = (LinearLayout) view.findViewById(R.id.layout_user_names);
		// The tags hold patterns: 2 to 10 word characters for the name, and 1 to 13 digits for the
		// phone.
		layoutUserName.setTag(R.id.tag_no, "\\w{2,10}");
		layoutUserPhone = (LinearLayout) view.findViewById(R.id.layout_user_phone);
		layoutUserPhone.setTag(R.id.tag_no, "\\d{1,13}");

		// 用户编码和用户名字
		tvUserCode = (TextView) view.findViewById(R.id.tv_user_code);
		tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
		tvPhone = (TextView) view.findViewById(R.id.tv_user_phone);

		// 账号请求成功显示
		tvUserIdno = (TextView) view.findViewById(R.id.number_text_idno);
		tvUserAddr = (TextView) view.findViewById(R.id.number_text_addr);
		// 提示语
		tvAccreditationTip = (TextView) view.findViewById(R.id.tv_tip);
		// 审核状态提示
		accountis = (TextView) view.findViewById(R.id.account_is);
		// 认证标记和用户名字
		tvUserFlag = (TextView) view.findViewById(R.id.tv_user_flag);
		tvUserNames = (TextView) view.findViewById(R.id.tv_user_names);

		// 请求成功后的文字和布局
		acc = (TextView) view.findViewById(R.id.accreditation_text);
		acclinear = (LinearLayout) view.findViewById(R.id.accreditation_text_show);

		// 图片
		mIvnumberFrontPic = (RoundedImageView) view.findViewById(R.id.iv_number_front_photo);
		mIvnumberBackPic = (RoundedImageView) view.findViewById(R.id.iv_number_back_photo);
		// 按钮
		mBtnAccountAccreditation = (Button) view.findViewById(R.id.btn_account_accreditation);
		ivUserPic = (RoundedImageView) view.findViewById(R.id.user_image);
		title = (TitleView) view.findViewById(R.id.title);
		title.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back pops this fragment off the back stack.
				getFragmentManager().popBackStack();
			}
		});

		ivUserPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup();
			}
		});

		layoutUserPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainFragmentActivity) getActivity()).changeFragment(new AlterPhoneFragment(), true);
			}
		});

		layoutUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainFragmentActivity) getActivity()).changeFragment(new NameSettingFragment(), true);
			}
		});

		// Must run after every findViewById above, because it writes to those views and starts the
		// request whose callback fills them.
		setContext();
	}

	private void setContext() {
		// 用户编码，用户名字，用户电话赋值
		tvUserCode.setText(user.getCode());
		tvPhone.setText(user.getTel());
		tvUserNames.setText(user.getUserName());

		// 用户图标赋值
		if (!Utils.isNull(user.getImg())) {
			// The stored image path is turned into a URL and loaded only when Utils.isNull reports
			// it present.
			BaseImageCache.refreshImage(StringUtil.toImageUrl(user.getImg()), ivUserPic);
		}
		// 调取数据
		accDataNoProgress(new accCallBack());
	}

	/**
	 * 
	 * @Description(调用batpopmenu)
	 */
	private void showPopup() {
		// mView stays null when the popup is reused, so the touch-to-dismiss listener below is
		// attached only on the first show.
		View mView = null;
		ListView listView;
		// On the first call the popup is built; on later calls the list is looked up inside the
		// existing content view.
		if (popupWindow == null) {
			// 获取加载bat候选菜单的对象
			mView = getLayoutInflater(null).inflate(R.layout.picture_popup_menu, null, true);
			// 构造浮动对话框
			popupWindow = new PopupWindow(mView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

			// A background drawable is needed for outside touches to dismiss a PopupWindow on
			// older Android versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置内容
			listView = (ListView) mView.findViewById(R.id.lv_popup_menu);

			// Menu entries come from a string array, and their positions 0, 1 and 2 match the
			// cases in onItemClick.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.picture_popup_menu_item, getResources().getStringArray(R.array.picture_popup_menu_item));

			listView.setAdapter(adapter);
		} else {
			listView = (ListView) popupWindow.getContentView().findViewById(R.id.lv_popup_menu);
		}

		// Set on every call, which replaces the previous listener.
		listView.setOnItemClickListener(new PicturePopupMenuOnItemClickListener());
		// 未显示时才弹出
		if (!popupWindow.isShowing()) {
			// Only runs when the popup is not already showing, so it is never shown twice.
			popupWindow.setOutsideTouchable(true);
			// 在Activity对应的视图中显示
			popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);

			if (mView != null)
				mView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A touch on the content dismisses the popup; returning false leaves the
						// event unconsumed.
						popupWindow.dismiss();
						return false;
					}
				});
			popupWindow.update();
		}
	}

	/**
	 * @ClassName: PicturePopupMenuOnItemClickListener
	 */
	private class PicturePopupMenuOnItemClickListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Built as a capture intent. Case 1 changes its action to ACTION_PICK, and case 0
			// never uses it.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			switch (position) {
			case 0:
				// 设置查看大图的fragment问题
				DisplayImageFragment f = new DisplayImageFragment();
				Bundle b = new Bundle();
				// The full avatar URL is passed under "url" to the viewer fragment.
				b.putString("url", StringUtil.toImageUrl(user.getImg()));
				f.setArguments(b);
				((MainFragmentActivity) getActivity()).changeFragment(f, true);

				break;
			case 1:
				intent.setAction(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_CODE_PICTURE);
				break;
			case 2:
				// The same directory and file name are rebuilt in onActivityResult for
				// REQUEST_CODE_PHOTOGRAPH, so both must stay identical. For example, user id 42
				// gives user_42.jpg in .../Android/data/<package>/files/photo.
				String fileName = "user_" + user.getUserId() + ".jpg";
				String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getActivity().getPackageName() + "/files/photo";
				File dirFile = new File(dir);
				if (!dirFile.exists()) {

					// mkdirs also creates missing parent folders; its result is not checked.
					dirFile.mkdirs();
				}
				// With EXTRA_OUTPUT set, the camera writes the photo to this Uri instead of
				// returning it in the result.
				Uri imageUri = BitmapUtils.shareUri(getActivity(), new File(dir, fileName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, REQUEST_CODE_PHOTOGRAPH);
				break;
			default:
				break;
			}
			// Runs for every position, the default one included.
			popupWindow.dismiss();
		}
	}

	/**
	 * 设置账号管理的页面内容
	 * 
	 * @param isPass
	 *            审核状态
	 */
	@SuppressWarnings("deprecation")
	private void showAuthContent(String isPass) {
		// 一次加载的时候，条件成立，显示未审核
		if (Utils.isNull(isPass)) {
			// A missing or empty status means no record exists: the record views are hidden and a
			// green prompt is shown.
			acc.setVisibility(View.GONE);
			acclinear.setVisibility(View.GONE);
			accountis.setText("您的身份信息未审核，审核身份信息将提高你的信息可信度");
			// getResources throws when the fragment is not attached, and this method can be
			// reached from callbacks that come after detach.
			if (isAdded()) {
				accountis.setBackgroundColor(getResources().getColor(R.color.green));
			}
			// 认证的事件
			mBtnAccountAccreditation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 未审核显示新的认证页面
					MyAccountAccreditationFragment fragment = new MyAccountAccreditationFragment();
					Bundle bu = new Bundle();
					// The fields are read at click time, so they hold the latest response; they
					// may still be null if no response has arrived.
					bu.putString("UserName", UserName);
					bu.putString("Addr", Addr);
					bu.putString("Idno", Idno);
					bu.putString("FrontPic", FrontPic);
					bu.putString("BackPic", BackPic);
					fragment.setArguments(bu);
					((MainFragmentActivity) getActivity()).changeFragment(fragment, true);

				}
			});
			tvAccreditationTip.setVisibility(View.GONE);
		} else if (isPass.equals("N")) {

			// In the "N" state the record is shown again with a red banner carrying the remark,
			// and resubmission is allowed.
			Log.d("info", "认证未通过");
			acc.setVisibility(View.VISIBLE);
			acclinear.setVisibility(View.VISIBLE);
			accountis.setVisibility(View.VISIBLE);
			accountis.setText("审核未通过，可能的原因：" + remark);
			if (isAdded()) {
				accountis.setBackgroundColor(getResources().getColor(R.color.red));
			}
			// The same button is reused when a broadcast changes the status, so it is re-enabled
			// here after the "D" or "Y" state turned it off.
			mBtnAccountAccreditation.setEnabled(true);
			mBtnAccountAccreditation.setText(R.string.accreditation_not_pass);
			// 认证的事件
			mBtnAccountAccreditation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 认证未通过显示新的认证页面
					MyAccountAccreditationFragment fragment = new MyAccountAccreditationFragment();
					Bundle bu = new Bundle();
					bu.putString("UserName", UserName);
					bu.putString("Addr", Addr);
					bu.putString("Idno", Idno);
					bu.putString("FrontPic", FrontPic);
					bu.putString("BackPic", BackPic);
					fragment.setArguments(bu);
					((MainFragmentActivity) getActivity()).changeFragment(fragment, true);
				}
			});
			tvAccreditationTip.setText("审核未通过，请填写真实资料");
			tvAccreditationTip.setVisibility(View.VISIBLE);
		} else if (isPass.equals("D")) {
			// In the "D" state the button is disabled and no new listener is set, so any earlier
			// listener stays but cannot fire. A status other than "N", "D" or "Y" matches no
			// branch and leaves the views unchanged.
			acc.setVisibility(View.VISIBLE);
			acclinear.setVisibility(View.VISIBLE);
			accountis.setVisibility(View.GONE);
			mBtnAccountAccreditation.setText(R.string.in_accreditation);
			mBtnAccountAccreditation.setEnabled(false);
			tvAccreditationTip.setText("资料审核中，预计审核将在一个工作日内完成");
			tvAccreditationTip.setVisibility(View.VISIBLE);
		} else if (isPass.equals("Y")) {

			// In the "Y" state name editing is turned off, while the phone layout stays clickable.
			accountis.setVisibility(View.GONE);
			acc.setVisibility(View.VISIBLE);
			acclinear.setVisibility(View.VISIBLE);
			mBtnAccountAccreditation.setText(R.string.accreditation_pass);
			mBtnAccountAccreditation.setEnabled(false);
			tvAccreditationTip.setVisibility(View.GONE);
			layoutUserName.setClickable(false);
			tvUserFlag.setVisibility(View.GONE);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CODE_PICTURE:
			// A cancelled pick or capture does nothing.
			if (resultCode == Activity.RESULT_OK) {
				// The gallery item's Uri goes straight to the crop step.
				startPhotoZoom(data.getData());
			}
			break;
		case REQUEST_CODE_PHOTOGRAPH:
			if (resultCode == Activity.RESULT_OK) {
				// Rebuilds the exact path the camera was told to write in menu case 2.
				String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getActivity().getPackageName() + "/files/photo";
				String fileName = "user_" + user.getUserId() + ".jpg";

				startPhotoZoom(BitmapUtils.shareUri(getActivity(), new File(dir, fileName)));
			}
			break;
		case REQUEST_CODE_CROP:
			// The crop result is read without checking resultCode. A cancelled crop usually
			// returns null data or no extras and is skipped here.
			if (data != null && data.getExtras() != null) {
				// Because of "return-data", the cropped bitmap comes back inline under "data".
				Bitmap photo = data.getExtras().getParcelable("data");
				if (photo != null) {
					showImage(photo);
				}
			}
			break;
		}
		// Forwards the result to the base class after local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Sends the image to a crop activity for a 1:1 square of IMAGE_WIDTH_OR_HEIGHT pixels,
		// returned as a Bitmap and handled under REQUEST_CODE_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", IMAGE_WIDTH_OR_HEIGHT);
		intent.putExtra("outputY", IMAGE_WIDTH_OR_HEIGHT);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	private void showImage(final Bitmap bm) {
		try {
			// The multipart upload sends the user id as a form field and the bitmap bytes as the
			// "pic" file.
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", user.getUserId());
			Map<String, byte[]> fileMap = new HashMap<String, byte[]>();
			fileMap.put("pic", BitmapUtils.toBytes(bm));

			DefaultHttpRequest.defaultReqest(
					getActivity(),
					"/driver/uploadUserPhoto",
					params,
					fileMap,
					new com.dalrera.comm.ICallBack() {
						@Override
						public void execute(String result) {
							Map<String, Object> map = JsonUtil.jsonToMapObject(result);
							// A "result" of "1" means success, and then "resultInfo" holds the
							// server path of the new image; otherwise "resultInfo" is shown as the
							// failure reason.
							if ("1".equals(map.get("result").toString())) {
								String path = String.valueOf(map.get("resultInfo"));
								Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();

								String fileName = "user_" + user.getUserId() + ".jpg";
								// A local copy is kept in the app cache folder, under the same
								// file name as the camera file.
								String filePath = getActivity().getCacheDir().getAbsolutePath() + File.separator + fileName;
								// 界面上显示的同时保存到手机中
								ImageUtil.saveFile(filePath, bm);
								// The new path is saved before the image refresh, so the persisted
								// user and the cached URL match on the next UserService.getUser.
								user.setImg(path);
								Log.d("司机宝保存用户图片的路径为：", path);

								UserService.saveUserInfo(getActivity(), user);

								if (ivUserPic != null) {
									// The cache entry for the new URL is seeded with the uploaded
									// bitmap, so the avatar does not need downloading again.
									BaseImageCache.refreshImage(StringUtil.toImageUrl(user.getImg()), bm);
									ivUserPic.setImageBitmap(bm);
									Log.d("司机宝下载用户图片的路径为：", StringUtil.toImageUrl(user.getImg()));
								}
							} else {
								Toast.makeText(getActivity(), "保存失败,失败原因:" + map.get("resultInfo"), Toast.LENGTH_SHORT).show();

							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class accCallBack implements ICallBack {
		@SuppressWarnings("deprecation")
		@Override
		public void execute(String result) {
			// A response that parses to null leaves the page unchanged.
			Map<String, Object> tempMap = JsonUtil.jsonToMapObject(result);
			if (null != tempMap) {

				UserName = MapUtils.getString(tempMap, "name");
				Addr = MapUtils.getString(tempMap, "idaddress");
				Idno = MapUtils.getString(tempMap, "idno");
				// Image paths become full URLs here, so the Bundle and the image cache both get
				// URLs.
				FrontPic = StringUtil.toImageUrl(MapUtils.getString(tempMap, "idfrontpic"));
				BackPic = StringUtil.toImageUrl(MapUtils.getString(tempMap, "idbackpic"));
				remark = MapUtils.getString(tempMap, "remark");

				// Chooses which of the showAuthContent branches is shown.
				String status = MapUtils.getString(tempMap, "status");
				// 信息框内容
				tvUserName.setText(UserName);
				tvUserIdno.setText(Idno);
				tvUserAddr.setText(Addr);
				// 图片设值
				if (!Utils.isNull(FrontPic)) {
					BaseImageCache.refreshImage(FrontPic, mIvnumberFrontPic);
				}
				if (!Utils.isNull(BackPic)) {
					BaseImageCache.refreshImage(BackPic, mIvnumberBackPic);
				}
				// 调取设置显示内容
				showAuthContent(status);
			}
		}
	}

	/**
	 * 
	 * @Description(获得更新后的状态)
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler runs on the looper of the thread that created the fragment. A missing
			// "ispass" extra gives null, which shows the unverified state.
			String isPass = (String) msg.obj;
			showAuthContent(isPass);
		};
	};

	private class ChangeStatusBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 审核状态改变时修改账号管理界面
			String isPass = intent.getStringExtra("ispass");
			// remark is set before the message is sent, so the "N" branch can read it when it
			// builds its text.
			remark = intent.getStringExtra("remark");
			Message msg = mHandler.obtainMessage();
			msg.obj = isPass;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 调用后台接口调用lastAppUserAuth方法从后台获取数据，为页面赋值
	 * 
	 */
	private void accDataNoProgress(ICallBack callBack) {
		// Posts the user id to the latest-verification endpoint; the callback gets the raw
		// response string.
		DefaultHttpRequest.defaultReqest(getActivity(), "/driver/lastAppUserAuth", accParam(), callBack);
	}

	/**
	 * 
	 * @Description(accParam()向服务器请求的参数设置)
	 */
	private Map<String, String> accParam() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The user id is the only request parameter.
		map.put("userid", user.getUserId());
		return map;
	}
}
