package com.dalrera.dt.fragment;

import com.dalrera.comm.ResultCallback;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.view.AnimationView;

/**
 * Answer to one photo upload of a verification page. Result "1" gives the server path of the
 * picture in info: it becomes the slot's path and the slot's loading mark goes away. Any other
 * result marks the slot failed ("Y"), which blocks the submit until the photo is taken again.
 * The slot is the one the upload was started for.
 */
public class UploadCallback implements ResultCallback {

	private CarAuthFragment carAuthFragment;
	private DriverAuthFragment driverAuthFragment;
	private int slot;

	public UploadCallback(CarAuthFragment fragment, int photoIndex) {
		this.carAuthFragment = fragment;
		this.slot = photoIndex;
	}

	public UploadCallback(DriverAuthFragment fragment) {
		this.driverAuthFragment = fragment;
		this.slot = fragment.photoType;
	}

	@Override
	public void onResult(HttpResult result) {
		boolean uploaded = "1".equals(result.getResult());
		String path = result.getInfo();
		String failed = uploaded ? "" : "Y";
		AnimationView animation = carAuthFragment != null ? carPhoto(uploaded, path, failed)
				: driverPhoto(uploaded, path, failed);
		if (animation == null) {
			return;
		}
		if (uploaded) {
			animation.hideAll();
		} else {
			animation.showFailure();
		}
	}

	private AnimationView carPhoto(boolean uploaded, String path, String failed) {
		CarAuthFragment f = carAuthFragment;
		switch (slot) {
		case 1:
			if (uploaded) f.frontPhotoPath = path;
			f.frontUploadFailed = failed;
			return f.frontAnimation;
		case 2:
			if (uploaded) f.sidePhotoPath = path;
			f.sideUploadFailed = failed;
			return f.sideAnimation;
		case 3:
			if (uploaded) f.backPhotoPath = path;
			f.backUploadFailed = failed;
			return f.backAnimation;
		case 4:
			if (uploaded) f.licensePhotoPath = path;
			f.licenseUploadFailed = failed;
			return f.licenseAnimation;
		case 5:
			if (uploaded) f.policyPhotoPath = path;
			f.policyUploadFailed = failed;
			return f.policyAnimation;
		case 6:
			if (uploaded) f.transportPhotoPath = path;
			f.transportUploadFailed = failed;
			return f.transportAnimation;
		default:
			return null;
		}
	}

	private AnimationView driverPhoto(boolean uploaded, String path, String failed) {
		DriverAuthFragment f = driverAuthFragment;
		switch (slot) {
		case 1:
			if (uploaded) f.personalPicPath = path;
			f.personalUploadFailed = failed;
			return f.personalAnimation;
		case 2:
			if (uploaded) f.idFrontPicPath = path;
			f.idFrontUploadFailed = failed;
			return f.idFrontAnimation;
		case 3:
			if (uploaded) f.idBackPicPath = path;
			f.idBackUploadFailed = failed;
			return f.idBackAnimation;
		case 4:
			if (uploaded) f.driverPicPath = path;
			f.driverUploadFailed = failed;
			return f.driverAnimation;
		case 5:
			if (uploaded) f.qualificationPicPath = path;
			f.qualificationUploadFailed = failed;
			return f.qualificationAnimation;
		default:
			return null;
		}
	}
}
