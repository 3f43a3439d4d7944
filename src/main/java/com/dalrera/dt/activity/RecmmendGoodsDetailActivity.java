/*
 * Shows one recommended goods entry: the ylid and uid intent extras are copied into the arguments
 * of a GoodsSourceRecmmendActivity fragment, which is placed in main_fragment without a back stack
 * entry.
 */
package com.dalrera.dt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragmentActivity;
import com.dalrera.dt.fragment.GoodsSourceRecmmendActivity;

public class RecmmendGoodsDetailActivity extends BaseFragmentActivity {
	protected FragmentManager fm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment);
		fm = getSupportFragmentManager();
		String ylid=getIntent().getStringExtra("ylid");
		String uid=getIntent().getStringExtra("uid");
		GoodsSourceRecmmendActivity f=new GoodsSourceRecmmendActivity();
		Bundle b=new Bundle();
		b.putString("ylid", ylid);
		b.putString("uid", uid);
		f.setArguments(b);
		changeFragment(f, false);
	}
	/**
	 * 切换到Fragment
	 * @param f
	 * @param addToBackStack
	 */
	public void changeFragment(Fragment f, boolean addToBackStack){
    	FragmentTransaction ft = fm.beginTransaction();
    	if(!f.isAdded()){
    		ft.replace(R.id.main_fragment, f);
    		if(addToBackStack) ft.addToBackStack(null);
    		// commitAllowingStateLoss does not throw if state was already saved, but the change
    		// may be lost on restore.
    		ft.commitAllowingStateLoss();
    	}
    }
}
