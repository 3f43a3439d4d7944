package com.dalrera.dt.activity;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.view.AnimationView;

/**
 * Answer to one photo upload of DriverAuthActivity. Result "1" gives the server path of the picture in info:
 * it becomes the slot's path and the slot's loading mark goes away. Any other result marks the
 * slot failed ("Y"), which blocks the submit until the photo is taken again. The slot is the one
 * chosen when the upload started.
 */
public class UploadImageCallback implements ResultCallback {

	private DriverAuthActivity activity;
	private int slot;

	public UploadImageCallback(DriverAuthActivity activity) {
		this.activity = activity;
		this.slot = activity.photoType;
	}

	@Override
	public void onResult(HttpResult result) {
		boolean uploaded = "1".equals(result.getResult());
		String path = result.getInfo();
		String failed = uploaded ? "" : "Y";
		AnimationView animation;
		switch (slot) {
		case 1:
			if (uploaded) activity.personalPath = path;
			activity.personalUploadFailed = failed;
			animation = activity.personalAnimation;
			break;
		case 2:
			if (uploaded) activity.frontPath = path;
			activity.frontUploadFailed = failed;
			animation = activity.frontAnimation;
			break;
		case 3:
			if (uploaded) activity.backPath = path;
			activity.backUploadFailed = failed;
			animation = activity.backAnimation;
			break;
		case 4:
			if (uploaded) activity.driverPath = path;
			activity.driverUploadFailed = failed;
			animation = activity.driverAnimation;
			break;
		case 5:
			if (uploaded) activity.qualificationPath = path;
			activity.qualificationUploadFailed = failed;
			animation = activity.qualificationAnimation;
			break;
		default:
			return;
		}
		if (uploaded) {
			animation.hideAll();
		} else {
			animation.showFailure();
		}
	}
}
