/*
 * Starts LocationService with the "lic" extra set to Y when a user is given; with a null user it
 * does nothing, so no location service is started.
 */
package com.dalrera.comm.task;

import android.content.Context;
import android.content.Intent;

import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.LocationService;

/**
 * 首页打开时的启动任务：用户已登录时开启位置上传服务（LocationService 把定位存进 UserService）
 */
public class StartupTask {

	private final Context context;
	private final UserInfo userInfo;

	public StartupTask(Context context, UserInfo userInfo) {
		this.context = context;
		this.userInfo = userInfo;
	}

	public void start() {
		if (userInfo == null) {
			return;
		}
		// 开启位置上传服务
		Intent intent = new Intent(context, LocationService.class);
		intent.putExtra("lic", "Y");
		context.startService(intent);
	}
}
