/*
 * Collects a user's ID number, address, real name and front and back ID photos, then submits them
 * to "driver/appUserAuth" as a multipart request. The fragment arguments are shared state: the
 * text fields are prefilled from them, and the keys "FrontPic" and "BackPic" hold the photo URI
 * strings. onActivityResult writes those keys, and show, startApply and the view option of the
 * popup read them. Tapping a photo opens a popup whose camera option starts the capture with the
 * side's request code. The result is decoded into BaseImageCache under its URI string, and
 * startApply later fetches both bitmaps by that same key before sending.
 */
package com.dalrera.dt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyAccountAccreditationFragment extends BaseFragment {
    /**
     * Each request code also marks which photo side is meant, in showPopup, the popup listener,
     * onActivityResult and startPhotoZoom.
     */
    private static final int FRONT_REQUEST_CODE_PHOTOGRAPH = 3;
    private static final int BACK_REQUEST_CODE_PHOTOGRAPH = 7;
    /**
     * Formatted with the user id, so id 42 gives "user_front_42.jpg"; the camera launch and
     * onActivityResult must build the same name for the result to be found.
     */
    private static final String F_PATH = "user_front_%1$s.jpg";
    private static final String B_PATH = "user_back_%1$s.jpg";
	private TitleView mTitle;
	private EditText mEdtUserIdno;
	private EditText mEdtUserAddr;
	private EditText mEdtUserRealName;
	private RoundedImageView mIvAccountFrontPic;
	private RoundedImageView mIvAccountBackPic;
	private Button mBtnApplyAccount;
	private String mUserIdno;
	private String mUserAddr;
	private String mUserRealName;
	private String mFileDir;
    
	private UserInfo user;
	private UserService userService;
	private PopupWindow popupWindow;
	//存放上次修改的信息
	private String UserName;
	private String Idno;
	private String Addr;
	/**
	 * Image URI strings that serve as BaseImageCache keys; show uses them, and startApply reloads
	 * them from the arguments.
	 */
	private String mFrontFile;
	private String mBackFile;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.my_account_accreditation, container, false);
        user = UserService.getUser(getActivity());
		//取出信息
        UserName=getArguments().getString("UserName");
        Idno = getArguments().getString("Idno");
        Addr = getArguments().getString("Addr");
        mFrontFile =getArguments().getString("FrontPic");
        mBackFile = getArguments().getString("BackPic");
		init(layout);
		return layout;
	}
	
	public void init(View layout){
		mTitle=(TitleView) layout.findViewById(R.id.title);
		mTitle.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
        // The camera output file and onActivityResult both rely on this directory; the same
        // expression is repeated there and must stay identical.
        mFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                       + getActivity().getPackageName() + "/files/photo";
		mEdtUserIdno = (EditText) layout.findViewById(R.id.edt_user_idno);
		mEdtUserAddr = (EditText) layout.findViewById(R.id.edt_user_addr);
		mEdtUserRealName = (EditText) layout.findViewById(R.id.edt_user_real_name);
		mIvAccountFrontPic = (RoundedImageView) layout.findViewById(R.id.iv_account_front_photo);
		mIvAccountBackPic = (RoundedImageView) layout.findViewById(R.id.iv_account_back_photo);
		mBtnApplyAccount = (Button) layout.findViewById(R.id.btn_apply_accreditation);
		
		//设置点击图片后的行为
		mIvAccountFrontPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAccountAccreditationFragment.this.showPopup(FRONT_REQUEST_CODE_PHOTOGRAPH);
			}
		});
		mIvAccountBackPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAccountAccreditationFragment.this.showPopup(BACK_REQUEST_CODE_PHOTOGRAPH);
			}
		});
		
		//申请成为认证会员
		mBtnApplyAccount.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.alert_title_prompt).setMessage("请检查填写的信息是否真实有效，是否继续提交审核？")
				.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startApply();
					}
				}).setNegativeButton(R.string.btn_cancle, null).show();
			}
		});
		// Runs last because it writes into the views looked up above.
		show();
	}

	/*点击确认后开始申请*/
	public void startApply(){
		mUserIdno = mEdtUserIdno.getText().toString();
		mUserAddr = mEdtUserAddr.getText().toString();
		mUserRealName = mEdtUserRealName.getText().toString();
		
		// Checks run in order and the first failure shows a toast and stops, so nothing is sent
		// until all four text checks pass.
		if(Utils.isNull(mUserIdno)){
			Toast.makeText(getActivity(), "身份证号码不为空！", Toast.LENGTH_SHORT).show();
		}else if(!StringUtil.isIdCardNumber(mUserIdno)){
			Toast.makeText(getActivity(), "请输入正确身份证号码！", Toast.LENGTH_SHORT).show();
		}else if(Utils.isNull(mUserAddr)){
			Toast.makeText(getActivity(), "身份证地址不为空！", Toast.LENGTH_SHORT).show();
		}else if(Utils.isNull(mUserRealName)){
			Toast.makeText(getActivity(), "身份证名称不为空！", Toast.LENGTH_SHORT).show();
		}else{
			// Reloaded because onActivityResult stores new photo URIs in the arguments, not in
			// these fields.
			mFrontFile =getArguments().getString("FrontPic");
			mBackFile = getArguments().getString("BackPic");
			// The bitmaps are looked up by the URI strings that startPhotoZoom or show used as
			// cache keys; a null result is reported as a missing photo.
			Bitmap frontPic =BaseImageCache.getImage(mFrontFile);
			Bitmap backPic =BaseImageCache.getImage(mBackFile);
			if(frontPic==null){
				Toast.makeText(getActivity(), "身份证正面照片不能为空！", Toast.LENGTH_SHORT).show();
			}else if(backPic==null){
				Toast.makeText(getActivity(), "身份证背面照片不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				try {
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("userid", user.getUserId());
					map.put("name",mUserRealName);
					map.put("idNo", mUserIdno);
					map.put("addr", mUserAddr);
					
					// Each photo is sent as bytes under the part names "frontPic" and "backPic".
					HashMap<String, byte[]> fileMap = new HashMap<String, byte[]>();
					fileMap.put("frontPic", BitmapUtils.toBytes(frontPic));
					fileMap.put("backPic", BitmapUtils.toBytes(backPic));
					//提交审核
					DefaultHttpRequest.defaultReqest(getActivity(), "driver/appUserAuth",map,fileMap,new ICallBack() {
						@Override
						public void execute(String result) {
							Map<String, Object> map = JsonUtil.jsonToMapObject(result);
							// A "result" value of "1" counts as success; any other value shows the
							// server's "resultInfo" text.
							if ("1".equals(map.get("result").toString())) {
								//保存用户的信息
								user.setCarrierStatus("D");
								UserService.saveUserInfo(getActivity(), user);
								getFragmentManager().popBackStack();
							} else {
								Toast.makeText(MyAccountAccreditationFragment.this.getActivity(), "保存失败,失败原因:" + map.get("resultInfo"), Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "提交失败,请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful capture updates the stored URI, so a cancelled capture keeps the
		// previous photo.
		if (resultCode == getActivity().RESULT_OK) {
			// The user is reloaded if it is null, because its id is needed to rebuild the file
			// name.
			if(user==null){
				user=UserService.getUser(getActivity());
			}
			mFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
			                + getActivity().getPackageName() + "/files/photo";
			switch (requestCode) {
			case FRONT_REQUEST_CODE_PHOTOGRAPH:
				// Rebuilds the name used at capture time and stores it as a file URI string under
				// "FrontPic", which becomes the cache key.
				String frontFile = String.format(F_PATH, user.getUserId());
				Uri ImagePath = Uri.fromFile(new File(mFileDir, frontFile));
				getArguments().putString("FrontPic", ImagePath.toString());
				this.startPhotoZoom(ImagePath, requestCode);
				break;
            // Same steps as the front case, using B_PATH and the "BackPic" key.
            case BACK_REQUEST_CODE_PHOTOGRAPH:
            	String backFile = String.format(B_PATH, user.getUserId());
                Uri ImagePath1 = Uri.fromFile(new File(mFileDir, backFile));
                getArguments().putString("BackPic", ImagePath1.toString());
                this.startPhotoZoom(ImagePath1, requestCode);
                break;
			default:
				break;
			}
		}
	}
	

    /**
     * Decodes the captured image, passing 400 to decodeUri, and caches it under the URI string so
     * startApply finds it by the same key. type picks the target view. On any exception the trace
     * is printed and the view is left unchanged.
     */
    public void startPhotoZoom(Uri uri,int type) {
        try {
        	Bitmap bm = BitmapUtils.decodeUri(getActivity().getContentResolver(), uri, 400);
        	BaseImageCache.refreshImage(uri.toString(), bm);
        	if(type==FRONT_REQUEST_CODE_PHOTOGRAPH){
        		BaseImageCache.loadImage(uri.toString(), mIvAccountFrontPic);
        	}else if(type==BACK_REQUEST_CODE_PHOTOGRAPH){
        		BaseImageCache.loadImage(uri.toString(), mIvAccountBackPic);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Fills the fields from the argument values; each image is loaded only when its URI string is
	 * not empty.
	 */
	private void show(){
		mEdtUserIdno.setText(Idno);
		mEdtUserAddr.setText(Addr);
		mEdtUserRealName.setText(UserName);
		if(!Utils.isNull(mFrontFile)){
			BaseImageCache.loadImage(mFrontFile, mIvAccountFrontPic);
		}
		if(!Utils.isNull(mBackFile)){
			BaseImageCache.loadImage(mBackFile, mIvAccountBackPic);
		}
	}
	
    /**
     * The popup is inflated once and reused. Its item listener is replaced on every call so that
     * the chosen side (type) applies to the current tap.
     */
    private void showPopup(int type) {
    	View mView=null;
        ListView listView;
        if (popupWindow == null) {
            mView = getLayoutInflater(null).inflate(
                    R.layout.picture_popup_menu, null, true);
            popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.FILL_PARENT
                    , ViewGroup.LayoutParams.FILL_PARENT, true);
            // A background drawable is set so that touches outside the popup can dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            listView = (ListView) mView.findViewById(R.id.lv_popup_menu);
            ArrayAdapter< String> adapter = new ArrayAdapter< String>(getActivity(),
                    R.layout.picture_popup_menu_item, getResources()
                    .getStringArray(R.array.picture_popup_item));
            listView.setAdapter(adapter);
        } else {
            listView = (ListView) popupWindow.getContentView().findViewById(R.id.lv_popup_menu);
        }
        // A fresh listener carries the current type, so the camera request code and the viewed URI
        // match the tapped photo.
        listView.setOnItemClickListener(new PicturePopupMenuOnItemClickListener(type));
        if (!popupWindow.isShowing()) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
            // mView is non-null only on first creation, so the dismiss-on-touch listener is
            // attached once and stays on the reused content view.
            if(mView!=null){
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

    /**
     * Maps popup rows to actions for one photo side: row 0 views the photo and row 1 takes a new
     * one.
     */
    private class PicturePopupMenuOnItemClickListener implements
            AdapterView.OnItemClickListener {
    	private int type;
    	public PicturePopupMenuOnItemClickListener(int type){
    		this.type = type;
    	}
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	// Built for every row but used only by the camera row.
        	Intent intent= new Intent("android.media.action.IMAGE_CAPTURE");
        	switch (position) {
                // Opens DisplayImageFragment with the stored URI of the chosen side, or an empty
                // path when type matches neither code.
                case 0:// 查看
                	DisplayImageFragment f = new DisplayImageFragment();
                	Bundle b = new Bundle();
                	String path="";
                	switch(type){
                		case FRONT_REQUEST_CODE_PHOTOGRAPH:
                			path=MyAccountAccreditationFragment.this.getArguments().getString("FrontPic");
                			break;
                		case BACK_REQUEST_CODE_PHOTOGRAPH:
                			path=MyAccountAccreditationFragment.this.getArguments().getString("BackPic");
                			break;
                	}
                	b.putString("url", path);
                	f.setArguments(b);
                    ((MainFragmentActivity)getActivity()).changeFragment(f,true);
                    break;
                // Creates the photo directory if needed and points the camera output at the
                // per-user file. The request code is type, so onActivityResult knows which side
                // came back.
                case 1://拍照
                	String imgFile="";
                	if(user==null){
        				user = UserService.getUser(getActivity());
        			}
                	switch(type){
                		case FRONT_REQUEST_CODE_PHOTOGRAPH:
                			imgFile = String.format(F_PATH, user.getUserId());
                			break;
                		case BACK_REQUEST_CODE_PHOTOGRAPH:
                			imgFile = String.format(B_PATH, user.getUserId());
                			break;
                	}
                    intent.setAction("android.media.action.IMAGE_CAPTURE");
                    File dirFile = new File(mFileDir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    Uri imageUri = BitmapUtils.shareUri(getActivity(), new File(mFileDir, imgFile));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // 指定拍摄的相片保存的路径
                    startActivityForResult(intent,type);
                    break;
            }
            // Dismissed after any row, including positions that match no case.
            popupWindow.dismiss();
        }
    }
}
