package com.dalrera.dt.activity;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.view.AnimationView;

/**
 * Answer to one photo upload of CarAuthActivity. Result "1" gives the server path of the picture in info:
 * it becomes the slot's path and the slot's loading mark goes away. Any other result marks the
 * slot failed ("Y"), which blocks the submit until the photo is taken again. The slot is the one
 * chosen when the upload started.
 */
public class CarAuthUploadCallback implements ResultCallback {

	private CarAuthActivity activity;
	private int slot;

	public CarAuthUploadCallback(CarAuthActivity activity) {
		this.activity = activity;
		this.slot = activity.currentImageType;
	}

	@Override
	public void onResult(HttpResult result) {
		boolean uploaded = "1".equals(result.getResult());
		String path = result.getInfo();
		String failed = uploaded ? "" : "Y";
		AnimationView animation;
		switch (slot) {
		case 1:
			if (uploaded) activity.frontImagePath = path;
			activity.frontUploadFailed = failed;
			animation = activity.frontAnimation;
			break;
		case 2:
			if (uploaded) activity.siteImagePath = path;
			activity.siteUploadFailed = failed;
			animation = activity.siteAnimation;
			break;
		case 3:
			if (uploaded) activity.backImagePath = path;
			activity.backUploadFailed = failed;
			animation = activity.backAnimation;
			break;
		case 4:
			if (uploaded) activity.licenseImagePath = path;
			activity.licenseUploadFailed = failed;
			animation = activity.licenseAnimation;
			break;
		case 5:
			if (uploaded) activity.policyImagePath = path;
			activity.policyUploadFailed = failed;
			animation = activity.policyAnimation;
			break;
		case 6:
			if (uploaded) activity.tranImagePath = path;
			activity.tranUploadFailed = failed;
			animation = activity.tranAnimation;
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
