/*
 * Shows the stored car's details and its front, side and back photos, and lets the user edit each
 * text field on a SettingFragment or view, pick or shoot a replacement photo. The photo slot being
 * worked on is kept in a private SharedPreferences entry, written when a photo layout is tapped
 * and read again by the popup menu, onActivityResult and the upload callback, so it outlasts the
 * trip to another activity. A picked or captured image flows from onActivityResult to
 * startPhotoZoom, which decodes it, and then to showImage, which uploads it. Only when the server
 * answers "1" is the bitmap saved to a file, the returned URL stored in the CarInfo and the image
 * view updated.
 */
package com.dalrera.dt.fragment;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.ImageUtil;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CarSettingFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Name of the preferences file; inside it the key "tag" holds "front", "side" or "back".
	 */
	private static final String SP_TAG = "TRUCK_PHOTO_TAG";
	private static final int REQUEST_CODE_LOOK = 1;
	/**
	 * Request codes that onActivityResult acts on; any other code only reaches the superclass.
	 */
	private static final int REQUEST_CODE_PICTURE = 2;
	private static final int REQUEST_CODE_PHOTOGRAPH = 3;
	private static final int REQUEST_CODE_CROP = 4;
	private static final int IMAGE_WIDTH_OR_HEIGHT = 300;

	/**
	 * Created on the first showPopup call and reused after that.
	 */
	private PopupWindow popupWindow;
	private LinearLayout layoutFront;
	private LinearLayout layoutSide;
	private LinearLayout layoutBack;
	private RoundedImageView ivCarFrontPhoto;
	private RoundedImageView ivCarSidePhoto;
	private RoundedImageView ivCarBackPhoto;
	private TitleView title;
	private TextView edCarBrand;
	private TextView edCarModel;
	private TextView edCarLength;
	private TextView edLoadWeight;
	private TextView edCarColor;
	private TextView edBusiness;
	private TextView edBusinessPh;
	private TextView tvLicensePlateNumber;
	private TextView tvLicensePlateNumberColor;

	private UserService userService;
	/**
	 * Loaded in onCreateView; its user id is sent with each photo upload.
	 */
	private UserInfo user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_setting, container, false);
		user = UserService.getUser(getActivity());
		initView(view);
		return view;
	}

	/**
	 * Binds the views, wires the listeners and fills every field from the CarInfo held by
	 * UserService. A photo whose URL Utils.isNull reports as empty gets the placeholder; otherwise
	 * it is loaded through BaseImageCache from the StringUtil.toImageUrl form.
	 */
	private void initView(View view) {
		title = (TitleView) view.findViewById(R.id.title);
		edCarBrand = (TextView) view.findViewById(R.id.ed_car_brand);
		edCarModel = (TextView) view.findViewById(R.id.ed_car_model);
		edCarLength = (TextView) view.findViewById(R.id.ed_car_length);
		edLoadWeight = (TextView) view.findViewById(R.id.ed_load_weight);
		edCarColor = (TextView) view.findViewById(R.id.ed_car_color);
		edBusiness = (TextView) view.findViewById(R.id.ed_car_business);
		edBusinessPh = (TextView) view.findViewById(R.id.ed_business_ph);
		tvLicensePlateNumber = (TextView) view.findViewById(R.id.tv_license_plate_number);
		tvLicensePlateNumberColor = (TextView) view.findViewById(R.id.tv_license_plate_number_color);
		ivCarFrontPhoto = (RoundedImageView) view.findViewById(R.id.iv_car_front_photo);
		ivCarSidePhoto = (RoundedImageView) view.findViewById(R.id.iv_car_side_photo);
		ivCarBackPhoto = (RoundedImageView) view.findViewById(R.id.iv_car_back_photo);

		layoutFront = (LinearLayout) view.findViewById(R.id.layout_front);
		layoutSide = (LinearLayout) view.findViewById(R.id.layout_side);
		layoutBack = (LinearLayout) view.findViewById(R.id.layout_back);

		// 图片布局监听
		layoutFront.setOnClickListener(new PicLayoutOnClickListener("front"));
		layoutSide.setOnClickListener(new PicLayoutOnClickListener("side"));
		layoutBack.setOnClickListener(new PicLayoutOnClickListener("back"));

		// 输入框监听
		edCarBrand.setOnClickListener(this);
		edCarColor.setOnClickListener(this);
		edCarModel.setOnClickListener(this);
		edCarLength.setOnClickListener(this);
		edLoadWeight.setOnClickListener(this);
		edBusiness.setOnClickListener(this);
		edBusinessPh.setOnClickListener(this);

		// 初始化值
		CarInfo car = UserService.getCarInfo(getActivity());
		edCarBrand.setText(car.getBrand());
		edCarModel.setText(car.getModel());
		edCarLength.setText(car.getCarLength());
		edLoadWeight.setText(car.getCarWeight());
		edCarColor.setText(car.getCarColor());
		tvLicensePlateNumber.setText(car.getCarNo());
		tvLicensePlateNumberColor.setText(car.getCarNoColor());
		edBusiness.setText(car.getContacts());
		edBusinessPh.setText(car.getContactTel());

		// 初始化图片
		if (Utils.isNull(car.getFrontPhotoUrl()))
			ivCarFrontPhoto.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));
		else
			BaseImageCache.loadImage(StringUtil.toImageUrl(car.getFrontPhotoUrl()), ivCarFrontPhoto);

		if (Utils.isNull(car.getSidePhotoUrl()))
			ivCarSidePhoto.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));
		else
			BaseImageCache.loadImage(StringUtil.toImageUrl(car.getSidePhotoUrl()), ivCarSidePhoto);

		if (Utils.isNull(car.getBackPhotoUrl()))
			ivCarBackPhoto.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));
		else
			BaseImageCache.loadImage(StringUtil.toImageUrl(car.getBackPhotoUrl()), ivCarBackPhoto);

		title.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
	}

	/**
	 * Passes the field key to a new SettingFragment under the argument "tag" and hands it to the
	 * activity's changeFragment.
	 */
	private void setts(String tag) {
		SettingFragment fragment = new SettingFragment();
		Bundle b = new Bundle();
		b.putString("tag", tag);
		fragment.setArguments(b);
		((MainFragmentActivity) getActivity()).changeFragment(fragment, true);
	}

	/**
	 * The window and its adapter are built once; the item listener is set on every call, and the
	 * window is shown centred only when it is not already showing, so repeated taps do not open a
	 * second copy.
	 */
	private void showPopup() {
		ListView listView;
		if (popupWindow == null) {
			View mView = getLayoutInflater(null).inflate(R.layout.picture_popup_menu, null, true);
			popupWindow = new PopupWindow(mView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			listView = (ListView) mView.findViewById(R.id.lv_popup_menu);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.picture_popup_menu_item,
					getResources().getStringArray(R.array.picture_popup_menu_item));
			listView.setAdapter(adapter);
		} else {
			listView = (ListView) popupWindow.getContentView().findViewById(R.id.lv_popup_menu);
		}
		listView.setOnItemClickListener(new PicturePopupMenuOnItemClickListener());
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			popupWindow.update();
		}
	}

	private class PicLayoutOnClickListener implements View.OnClickListener {
		private String tag;

		public PicLayoutOnClickListener(String tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			// 将图片标志存入SharedPreference中
			SharedPreferences sp = getActivity().getSharedPreferences(SP_TAG, Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("tag", tag);
			edit.commit();

			showPopup();
		}

	}

	/**
	 * Maps each field's view id to the key SettingFragment receives; ids not listed do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ed_car_length:
			setts("cLength");
			break;
		case R.id.ed_load_weight:
			setts("cWeight");
			break;
		case R.id.ed_car_brand:
			setts("brand");
			break;
		case R.id.ed_car_business:
			setts("contacts");
			break;
		case R.id.ed_business_ph:
			setts("contactTel");
			break;
		case R.id.ed_car_model:
			setts("model");
			break;
		case R.id.ed_car_color:
			setts("carColor");
			break;
		default:
			break;
		}

	}

	/**
	 * Positions follow the picture_popup_menu_item string array: 0 views the current photo, 1
	 * picks from the gallery, 2 opens the camera.
	 */
	private class PicturePopupMenuOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// 从sp中获取标志
			SharedPreferences sp = getActivity().getSharedPreferences(SP_TAG, Activity.MODE_PRIVATE);
			// Defaults to "" when no slot was stored, in which case none of the slot branches
			// below match.
			String menuClickTag = sp.getString("tag", "");

			Intent intent = new Intent();
			switch (arg2) {
			// If the chosen slot has no URL a toast is shown and the method returns before the
			// dismiss at the end, so the menu stays open. With no recognised slot, path stays ""
			// and that empty URL is passed on.
			case 0:
				String path = "";
				if (user == null) {
					user = UserService.getUser(getActivity());
				}
				if ("front".equals(menuClickTag)) {
					if (Utils.isNull(UserService.getCarInfo(getActivity()).getFrontPhotoUrl())) {
						Toast.makeText(getActivity(), "没有照片可查看", Toast.LENGTH_SHORT).show();
						return;
					}
					path = StringUtil.toImageUrl(UserService.getCarInfo(getActivity()).getFrontPhotoUrl());
				} else if ("side".equals(menuClickTag)) {
					Log.d("info", "side=" + UserService.getCarInfo(getActivity()).getSidePhotoUrl() + "$");
					if (Utils.isNull(UserService.getCarInfo(getActivity()).getSidePhotoUrl())) {
						Toast.makeText(getActivity(), "没有照片可查看", Toast.LENGTH_SHORT).show();
						return;
					}
					path = StringUtil.toImageUrl(UserService.getCarInfo(getActivity()).getSidePhotoUrl());
				} else if ("back".equals(menuClickTag)) {
					if (Utils.isNull(UserService.getCarInfo(getActivity()).getBackPhotoUrl())) {
						Toast.makeText(getActivity(), "没有照片可查看", Toast.LENGTH_SHORT).show();
						return;
					}
					path = StringUtil.toImageUrl(UserService.getCarInfo(getActivity()).getBackPhotoUrl());
				}
				DisplayImageFragment f = new DisplayImageFragment();
				Bundle b = new Bundle();
				b.putString("url", path);
				f.setArguments(b);
				((MainFragmentActivity) getActivity()).changeFragment(f, true);
				break;
			case 1:
				intent.setAction(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_CODE_PICTURE);
				break;
			case 2:
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// For example car id 17 and slot "side" give "17_side.jpg" in the app's external
				// files/photo folder. onActivityResult rebuilds this same path from the same car
				// id and slot, so neither may change while the camera is open.
				String fileName = UserService.getCarInfo(getActivity()).getCarId() + "_" + menuClickTag + ".jpg";

				String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
						+ getActivity().getPackageName() + "/files/photo";
				File dirFile = new File(dir);
				// The folder is created if missing so the camera has somewhere to write.
				if (!dirFile.exists())
					dirFile.mkdirs();

				// 设置拍照后的输出路径
				Uri imageUri = BitmapUtils.shareUri(getActivity(), new File(dir, fileName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, REQUEST_CODE_PHOTOGRAPH);
				break;
			default:
				break;
			}
			// Reached after every item that does not return early, including positions outside 0
			// to 2.
			popupWindow.dismiss();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for both codes.
		switch (requestCode) {
		case REQUEST_CODE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// 选择照片的原始数据
				startPhotoZoom(data.getData());
			}
			break;
		case REQUEST_CODE_PHOTOGRAPH:
			// The camera wrote to the file named in EXTRA_OUTPUT, so the path is rebuilt here
			// instead of being read from data.
			if (resultCode == Activity.RESULT_OK) {

				String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
						+ getActivity().getPackageName() + "/files/photo";

				// 从sp中获取标志
				SharedPreferences sp = getActivity().getSharedPreferences(SP_TAG, Activity.MODE_PRIVATE);
				String menuClickTag = sp.getString("tag", "");

				String fileName = UserService.getCarInfo(getActivity()).getCarId() + "_" + menuClickTag + ".jpg";
				startPhotoZoom(Uri.fromFile(new File(dir, fileName)));
			}
			break;
		}
		// Every request code, handled or not, is also passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 缩放图片后上传
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// A picture that can't be scaled gets a short message and is not uploaded.
		try {
			// Any exception from decoding or from showImage is only printed, so it shows no
			// message to the user.
			Bitmap zoomBm = BitmapUtils.decodeUri(getActivity().getContentResolver(), uri, 400);
			if (zoomBm == null) {
				Toast.makeText(getActivity(), "图片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			showImage(zoomBm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传图片至服务器,成功后保存至文件并显示
	 * 
	 * @param bm
	 */
	private void showImage(final Bitmap bm) {
		try {
			// 从sp中获取标志
			SharedPreferences sp = getActivity().getSharedPreferences(SP_TAG, Activity.MODE_PRIVATE);
			// Captured as a final local so the callback uses the slot that was current when the
			// upload started.
			final String menuClickTag = sp.getString("tag", "");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", user.getUserId());// 用户ID
			params.put("cid", UserService.getCarInfo(getActivity()).getCarId());// 车辆id

			HashMap<String, byte[]> fileMap = new HashMap<String, byte[]>();
			if ("front".equals(menuClickTag))
				fileMap.put("frontPhoto", BitmapUtils.toBytes(bm));
			else if ("side".equals(menuClickTag))
				fileMap.put("sidePhoto", BitmapUtils.toBytes(bm));
			else if ("back".equals(menuClickTag))
				fileMap.put("backPhoto", BitmapUtils.toBytes(bm));
			DefaultHttpRequest.defaultReqest(getActivity(), "/driver/uploadTruckPhoto", params, fileMap, new ICallBack() {
				@Override
				public void execute(String result) {
					// The reply is JSON; result "1" means success, and resultInfo then holds the
					// stored photo path, or otherwise the failure reason shown in the toast.
					Map<String, Object> map = JsonUtil.jsonToMapObject(result);
					if ("1".equals(map.get("result").toString())) {
						String path = String.valueOf(map.get("resultInfo"));
						Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();

						String fileName = UserService.getCarInfo(getActivity()).getCarId() + "_" + menuClickTag + ".jpg";
						String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
								+ getActivity().getPackageName() + "/files/photo";
						// Same path the camera wrote to, so a captured photo is replaced by the
						// decoded bitmap.
						String filePath = dir + File.separator + fileName;
						ImageUtil.saveFile(filePath, bm);
						ImageView iv = null;
						// A fresh CarInfo is read so only the one slot's URL changes before it is
						// saved.
						CarInfo car = UserService.getCarInfo(getActivity());
						if ("front".equals(menuClickTag)) {
							iv = ivCarFrontPhoto;
							car.setFrontPhotoUrl(path);
						} else if ("side".equals(menuClickTag)) {
							iv = ivCarSidePhoto;
							car.setSidePhotoUrl(path);
						} else if ("back".equals(menuClickTag)) {
							iv = ivCarBackPhoto;
							car.setBackPhotoUrl(path);
						}
						// The new URL is persisted so the next view built in onCreateView shows it.
						UserService.saveCarInfo(getActivity(), car);
						// iv stays null for an unknown slot; the CarInfo is still saved, but no
						// URL in it changes.
						if (iv != null) {
							// The bitmap is stored under the same StringUtil.toImageUrl form that
							// initView loads from, so the next load uses the new image.
							BaseImageCache.refreshImage(StringUtil.toImageUrl(path), bm);
							iv.setImageBitmap(bm);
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
}
