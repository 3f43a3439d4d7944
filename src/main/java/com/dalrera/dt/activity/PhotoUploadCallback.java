package com.dalrera.dt.activity;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.util.StringUtil;
import com.dalrera.dt.R;
import com.dalrera.dt.base.ImageLoader;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.service.UserService;

/**
 * Answer of driver.uploadTruckPhoto for CarSettingActivity. On success the answer's info is the
 * photo's new server path: it is kept on the car under the slot ("front", "side" or "back"), the
 * car is saved, the uploaded bitmap is cached under the photo's URL and shown in the slot. On
 * failure the server's reason is shown.
 */
public class PhotoUploadCallback implements ResultCallback {

    private CarSettingActivity activity;
    private String tag;
    private Bitmap bitmap;

    public PhotoUploadCallback(CarSettingActivity activity, String tag, Bitmap bitmap) {
        this.activity = activity;
        this.tag = tag;
        this.bitmap = bitmap;
    }

    @Override
    public void onResult(HttpResult result) {
        if (!"1".equals(result.getResult())) {
            Toast.makeText(activity, "保存失败,失败原因:" + result.getInfo(), Toast.LENGTH_SHORT).show();
            return;
        }
        String path = result.getInfo();
        if ("front".equals(tag)) {
            activity.car.setFrontPhotoUrl(path);
            activity.frontPhoto.setImageBitmap(bitmap);
        } else if ("side".equals(tag)) {
            activity.car.setSidePhotoUrl(path);
            activity.sidePhoto.setImageBitmap(bitmap);
        } else if ("back".equals(tag)) {
            activity.car.setBackPhotoUrl(path);
            activity.backPhoto.setImageBitmap(bitmap);
        }
        UserService.saveCarInfo(activity, activity.car);
        ImageLoader.putBitmap(StringUtil.toImageUrl(path), bitmap);
        Toast.makeText(activity, R.string.success, Toast.LENGTH_SHORT).show();
    }
}
