/*
 * Runs once per process at startup and prepares the app's libraries in a fixed order. It sets up
 * the exception handler, xUtils, Universal Image Loader and BaseImageCache, then registers with
 * the Umeng push agent. When registration succeeds, the device token is saved to private
 * SharedPreferences in the file named by Constant.DRIVEROWNER_DEVICETOKEN. A RECEIVER_UPDATE_TOKEN
 * broadcast then announces that a new token is stored.
 */
package com.dalrera.dt.base;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.dalrera.comm.handler.ExceptionHandler;
import com.dalrera.dt.common.Constant;
import com.dalrera.dt.service.MyPushIntentService;

import org.xutils.BuildConfig;
import org.xutils.x;

/**
 * 1.程序全局的Application类，可以在这里进行一些初始化工作
 * 2.可以在这里设置应用程序全局变量使用
 *
 * @ClassName: BaseApplication
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ExceptionHandler.getInstance(this).init();
        initXutils();
        // Gives the image loader a 2 * 1024 * 1024 = 2097152-byte memory cache and three threads.
        // LIFO order loads the newest request first, and the downloader has 30000 ms connect and
        // read timeouts.
        initImageLoader();
        BaseImageCache.init(this);
        initPush();
    }
    private void initPush()
    {
        //友盟推送
        //创建PushAgent实例
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        // Push messages are handed to MyPushIntentService.
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                SharedPreferences preferences=getSharedPreferences(Constant.DRIVEROWNER_DEVICETOKEN, MODE_PRIVATE);
                SharedPreferences.Editor editor=preferences.edit();
                editor.putString("deviceToken",deviceToken);
                // commit writes synchronously, so the token is already saved when the broadcast
                // below is sent.
                editor.commit();

                Intent intent = new Intent(Constant.RECEIVER_UPDATE_TOKEN);
                getApplicationContext().sendBroadcast(intent);
            }
            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }


    private void initXutils() {
        // 初始化XUtils3
        x.Ext.init(this);
        // This BuildConfig is xUtils' own, imported from org.xutils, not the app's.
        x.Ext.setDebug(BuildConfig.DEBUG);
    }

    /**
     * 初始化图片加载器
     */
	private void initImageLoader() {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this); method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext(), 30*1000,
								30*1000)).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
