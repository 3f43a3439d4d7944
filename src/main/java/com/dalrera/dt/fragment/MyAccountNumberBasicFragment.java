/*
 * Shows the logged-in user's basic account details (code, phone, name, address and avatar) and
 * lets the user change them. onCreateView loads the user from UserService, and bindViews fills the
 * views and wires the rows to UserSettingActivity and the avatar to a popup menu. Avatar changes
 * run in order: pick from the gallery or take a photo, then crop in onActivityResult, then upload
 * the cropped bitmap. Two broadcast receivers are registered in onCreate and unregistered in
 * onDestroy, and the user-change broadcast refreshes the text fields from stored user info.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.BitmapUtils;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.comm.view.RoundedImageView;
import com.dalrera.dt.R;
import com.dalrera.dt.activity.PhotoDisplayActivity;
import com.dalrera.dt.activity.UserSettingActivity;
import com.dalrera.dt.base.BaseFragment;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.io.File;
import java.util.HashMap;

public class MyAccountNumberBasicFragment extends BaseFragment {

	private LinearLayout layoutUserNames;
	private LinearLayout layoutUserPhone;
	private LinearLayout layoutUserAddress;

	private TextView textUserCode;
	private TextView textUserPhone;
	private TextView textUserNames;
	private TextView textUserAddress;

	UserService userService;
	UserInfo userInfo;
    /**
     * Both receivers are created with the fragment, so onDestroy unregisters the same instances
     * that onCreate registered.
     */
    private UserInfoChangeReceiver userInfoReceiver=new UserInfoChangeReceiver();
    private AccountStatusReceiver statusReceiver=new AccountStatusReceiver();
	RoundedImageView userImage;
	/**
	 * Reused across taps while non-null; a touch on its content dismisses it and sets this back to
	 * null, so the next tap builds a new popup.
	 */
	PopupWindow popupWindow;//拍照界面弹出框


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("b_create", "create");
        // Registered on the host activity rather than the fragment, so this needs getActivity() to
        // be attached already at onCreate.
        IntentFilter filter=new IntentFilter("com.dalrera.dt.userchange");
        getActivity().registerReceiver(userInfoReceiver,filter);

        IntentFilter statuseIntentFilter=new IntentFilter("com.dalrera.dt.fragment.MyAccountNumberFragment.change_status");
        getActivity().registerReceiver(statusReceiver, statuseIntentFilter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("b_oncreate", "oncreate");
		View view = inflater.inflate(R.layout.my_account_number_basic,
				container, false);
        // Must run before bindViews, because showUserInfo reads userInfo straight away.
        userInfo=UserService.getUser(getActivity());
		bindViews(view);
		return view;
	}

	/**
	 * 控件绑定与监听
	 */
	public void bindViews(View view) {
		layoutUserNames = (LinearLayout) view.findViewById(R.id.layout_user_names);
		layoutUserNames.setTag(R.id.tag_no, "\\w{2,10}");

		layoutUserPhone = (LinearLayout) view.findViewById(R.id.layout_user_phone);
		layoutUserPhone.setTag(R.id.tag_no, "\\d{1,13}");

		layoutUserAddress = (LinearLayout) view
				.findViewById(R.id.layout_user_address);

		textUserCode = (TextView) view.findViewById(R.id.tv_user_code);
		textUserNames = (TextView) view.findViewById(R.id.tv_user_names);
		textUserPhone = (TextView) view.findViewById(R.id.tv_user_phone);
		textUserAddress = (TextView) view.findViewById(R.id.tv_user_address);

		userImage = (RoundedImageView) view.findViewById(R.id.user_image);

		showUserInfo();

		userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});

		layoutUserPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the settings key and the trimmed text now on screen, so the editor opens
				// with the current value.
				openUserSetting("user_tel", textUserPhone.getText().toString()
						.trim());
			}
		});

		layoutUserNames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserSetting("user_real_name", textUserNames.getText().toString().trim());
			}
		});

		layoutUserAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserSetting("user_addr", textUserAddress.getText().toString()
						.trim());

			}
		});

	}

	final void showUserInfo(){
		textUserCode.setText(userInfo.getCode());
		textUserPhone.setText(userInfo.getTel());
		textUserNames.setText(userInfo.getUserName());
		textUserAddress.setText(userInfo.getAddr());
        // An empty image field leaves the layout's default avatar in place.
        if(!StringUtil.isEmpty(userInfo.getImg())){
            ImageLoader.displayImage(
                    StringUtil.toImageUrl(userInfo.getImg()),
                    userImage);
        }
	}

	/**
	 * These request codes tell apart the three results that come back to onActivityResult;
	 * outputSize is the crop width and height in pixels.
	 */
	final private static int requestPick = 0x2;
	final private static int requestCapture = 0x3;
	final private static int requestCrop = 0x4;
	final private static int outputSize = 300;// 剪切后的像素
	final private static int REQUEST = 0x1;
	final private static int delayTime = 2000;

	// 显示弹出框
	final void showPopupMenu() {
		ListView menu = null;
		View view = null;
		// The first call inflates the menu and fills the list from the string array; later calls
		// only look up the list inside the existing content view.
		if (popupWindow == null) {
			view = getLayoutInflater(null).inflate(R.layout.picture_popup_menu,
					null, true);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			menu = (ListView) view.findViewById(R.id.lv_popup_menu);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.picture_popup_menu_item,
					getResources().getStringArray(
							R.array.picture_popup_menu_item));
			menu.setAdapter(adapter);
		} else
			menu = (ListView) popupWindow.getContentView().findViewById(
					R.id.lv_popup_menu);
		// The item listener is set again on every show, replacing the earlier one.
		menu.setOnItemClickListener(new PopupItemClickListener());
		if (!popupWindow.isShowing()) {
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			// The touch listener is attached only when the view was inflated in this call; it
			// returns false so the touch still reaches the list items.
			if (view != null) {
				view.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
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

	private class PopupItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Built as a camera intent for case 2; case 1 rewrites its action to ACTION_PICK, and
			// case 0 ignores it.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			switch (position) {
			case 0:// 查看大图
				String url = StringUtil.toImageUrl(userInfo.getImg());
				Intent intent1 = new Intent(getActivity(),
						PhotoDisplayActivity.class);
				intent1.putExtra("url", url);
				startActivity(intent1);
				break;
			case 1:// 从相册选取
				intent.setAction(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, requestPick);
				break;
			case 2:// 拍照
					// The file name is fixed per user id, so onActivityResult can rebuild the same
					// path without storing it; both paths must stay identical.
					String fileName = "user_" + userInfo.getUserId() + ".jpg";
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/Android/data/"
							+ getActivity().getPackageName() + "/files/photo";
					File dirs = new File(path);
					if (!dirs.exists())
						dirs.mkdirs();
					// The camera writes the full photo to this Uri instead of returning it in the
					// result intent.
					Uri uri = BitmapUtils.shareUri(getActivity(), new File(path, fileName));
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							uri);
					startActivityForResult(intent, requestCapture);
				break;
			default:
				break;
			}
			// Closes the menu after any choice, including positions with no action.
			popupWindow.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestPick:
			// The gallery returns the chosen image's Uri in data, which goes straight to the crop
			// step.
			if (resultCode == Activity.RESULT_OK)
				startCrop(data.getData());
			break;
		case requestCapture:
			// The capture result carries no Uri, so the saved photo's file path is rebuilt and
			// passed to the crop step.
			if (resultCode == Activity.RESULT_OK)
				startCrop(BitmapUtils.shareUri(getActivity(), new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Android/data/" + getActivity().getPackageName()
						+ "/files/photo", "user_" + userInfo.getUserId() + ".jpg")));
			break;
		case requestCrop:
			// Because startCrop asks for return-data, the cropped image comes back as a Bitmap
			// under the "data" extra rather than as a file.
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				Bitmap bitmap = data.getExtras().getParcelable("data");
				if (bitmap != null) {
					uploadPhoto(bitmap);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 打开剪切界面
	public void startCrop(Uri uri) {
		// aspectX and aspectY of 1 with outputX and outputY of 300 request a 300 by 300 square,
		// small enough to return inline in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 比例
		intent.putExtra("aspectY", 1);// 比例
		intent.putExtra("outputX", outputSize);// 剪切后
		intent.putExtra("outputY", outputSize);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCrop);
	}

	/**
	 * 上传头像
	 */
	private void uploadPhoto(final Bitmap bitmap) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// The user id goes as a plain form field, and the bitmap's bytes go as the file part
			// named "pic".
			params.put("userid", userInfo.getUserId());
			HashMap files = new HashMap();
			files.put("pic", BitmapUtils.toBytes(bitmap));
			// The avatar on screen changes only when the server answers with result "1" (its info is
			// the new picture, kept as the user's). On any other answer, or on an exception, the old image stays.
			ApiClient.upload(
					getActivity(), "driver.uploadUserPhoto", params, files,
					new ResultCallback() {
						@Override
						public void onResult(HttpResult result) {
							if ("1".equals(result.getResult())) {
								userInfo.setImg(result.getInfo());
								UserService.saveUserInfo(getActivity(), userInfo);
								userImage.setImageBitmap(bitmap);
							}
						}
					});
		} catch (Exception e) {
			// A failure while building the request is only printed, and the shown avatar stays
			// unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * 打开用户个人设置
	 */
	final void openUserSetting(String title, String content) {
		// "type" names the field to edit, such as user_tel, and "content" pre-fills its current
		// value.
		Intent intent = new Intent(getActivity(), UserSettingActivity.class);
		intent.putExtra("type", title);
		intent.putExtra("content", content);
		startActivity(intent);
	}

    private class AccountStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ispass=intent.getStringExtra("ispass");
            String remark=intent.getStringExtra("remark");
            // Passes ispass to the handler, so handleMessage runs on the looper of the thread that
            // created the fragment.
            Message message=handler.obtainMessage();
            message.obj=ispass;
            handler.sendMessage(message);
        }
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Example: ispass "0" posts REQUEST after 2000 ms; that message's obj is null, so it
            // fails this check and posts nothing further.
            if("0".equals(msg.obj)){
                Log.d("statause","0");
                Log.d("statause","1");
                handler.sendEmptyMessageDelayed(REQUEST,delayTime);
                Log.d("statause","2");
            }
        }
    };

    public class UserInfoChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from UserService and resets the four text fields; the avatar image is not
            // reloaded here.
            userInfo=UserService.getUser(getActivity());
            textUserCode.setText(userInfo.getCode());
            textUserPhone.setText(userInfo.getTel());
            textUserNames.setText(userInfo.getUserName());
            textUserAddress.setText(userInfo.getAddr());
        }
    }

	@Override
	public void onDestroy() {
        // Unregisters before super.onDestroy while the activity is still reachable through
        // getActivity().
        if(userInfoReceiver!=null){
            getActivity().unregisterReceiver(userInfoReceiver);
        }
        if(statusReceiver!=null){
            getActivity().unregisterReceiver(statusReceiver);
        }
		super.onDestroy();
	}
}
