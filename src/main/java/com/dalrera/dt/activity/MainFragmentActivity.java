/*
 * Main host screen: on a fresh start it registers the user's push alias on a background thread,
 * starts LocationService with the lic extra set to Y, and places MainFragment in the main_fragment
 * container. changeFragment later swaps other fragments into that container. The alias goes
 * through jpushHandler, whose callback calls setJPushAs again whenever the result code is
 * non-zero.
 */
package com.dalrera.dt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import cn.jpush.android.api.TagAliasCallback;

import com.dalrera.comm.handler.JPushSetAliasHandler;
import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragmentActivity;
import com.dalrera.dt.fragment.MainFragment;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.LocationService;
import com.dalrera.dt.service.UserService;

import java.util.Set;

public class MainFragmentActivity extends BaseFragmentActivity {
	private UserInfo user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment);
		user = UserService.getUser(this);
		// Skipped when restoring state, so the alias call, service start and fragment are not
		// repeated.
		if (savedInstanceState == null) {
			Thread t=new Thread(new Runnable() {
				
				@Override
				public void run() {
					setJPushAs();
					
				}
			});
			t.start();
			// 开启位置上传服务
			Intent lication = new Intent(this, LocationService.class);
			lication.putExtra("lic", "Y");
			getBaseContext().startService(lication);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			MainFragment mainFragment = new MainFragment();
			transaction.replace(R.id.main_fragment,mainFragment);
			transaction.commit();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 切换到Fragment
	 * @param f
	 * @param addToBackStack
	 */
	public void changeFragment(Fragment f, boolean addToBackStack){
    	FragmentTransaction ft = fragmentManager.beginTransaction();
    	// A fragment instance already added is left alone, so a repeated call with it does
    	// nothing.
    	if(!f.isAdded()){
    		ft.replace(R.id.main_fragment, f);
    		if(addToBackStack) ft.addToBackStack(null);
    		ft.commit();
    	}
    }
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	// 设置别名失败时重新设置
	JPushSetAliasHandler jpushHandler = new JPushSetAliasHandler(this,new TagAliasCallback() {
		
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			if(code!=0){
				setJPushAs();
			}
		}
	});
	
	private void setJPushAs(){
		// user must already be set, which onCreate does before starting the thread; hyphens are
		// removed, e.g. ab-12-cd becomes ab12cd.
		String truck = user.getUserId().replaceAll("-", "");
		jpushHandler.sendMessage(jpushHandler.obtainMessage(0, truck));
	}

}
