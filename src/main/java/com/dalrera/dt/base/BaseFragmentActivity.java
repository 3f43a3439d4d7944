/*
 * Base activity for fragment screens: it keeps a chosen theme across recreation, turns the back
 * key at an empty fragment back stack into a press-twice-to-exit check, and while resumed listens
 * for local "fleetorder" broadcasts, handing each to a FleetBroadcastReceiver with this activity
 * as context. Statistics are reported through StatService on resume and pause.
 */
package com.dalrera.dt.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dalrera.dt.R;

public class BaseFragmentActivity extends FragmentActivity {

	protected BaseApplication app;
	protected FragmentManager fragmentManager;

    /**
     * Subclasses may change this before onCreate; it is saved in onSaveInstanceState so a
     * recreated activity keeps it.
     */
    protected int theme = R.style.AppTheme_Default;


    private FleetBroadcastReceiver receiver;
    private BroadcastReceiver fleetOrderReceiver;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState!=null){
            theme = savedInstanceState.getInt("theme");
        }
        // setTheme runs before super.onCreate so the views are built with the restored style.
        setTheme(theme);
        app = (BaseApplication) this.getApplication();
		fragmentManager = this.getSupportFragmentManager();
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("theme", theme);
    }

	/**
	 * Time of the last back press that showed the prompt; starting at 0 means the first press
	 * always prompts.
	 */
	private long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {

        if(fragmentManager.getBackStackEntryCount()>0){
            super.onBackPressed();
            return;
        }

        confirmExit();
	}

    protected void confirmExit(){
        // 连续点击退出按钮, 2秒内退出应用
        long currentTime = System.currentTimeMillis();
        long tmp = System.currentTimeMillis();
        // Example: a prompt at 10000 ms stores 10000; a press at 11500 (gap 1500) exits, while one
        // at 13000 (gap 3000) prompts again.
        if (tmp - lastBackPressTime > 2000) {

            // 距上次按下超过2秒, 提示再按一次
            Toast toast = Toast.makeText(this.getApplicationContext(),
                    "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            lastBackPressTime = currentTime;
        } else {

            // 2秒内第二次按下该按钮退出应用
            finish();
            //强行退出
           System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        //注册广播接收者
        receiver = new FleetBroadcastReceiver();
        // The wrapper passes the activity instead of the context LocalBroadcastManager supplies,
        // because the receiver builds an AlertDialog, which needs an activity window.
        fleetOrderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(BaseFragmentActivity.this, intent);
            }
        };
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("fleetorder");
        LocalBroadcastManager.getInstance(this).registerReceiver(fleetOrderReceiver, filter1);

        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        //反注册广播接收者
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.fleetOrderReceiver);
        super.onPause();
        StatService.onPause(this);
    }
}
