/*
 * Positive button of the personal verification dialog. It sends the user id, name, ID number and
 * address, plus both ID card photos as byte arrays, in one upload to driver.appUserAuth. On a "1"
 * result the stored user's carrier status becomes "D" and the page shows it; other results toast
 * the server's info.
 */
package com.dalrera.dt.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dalrera.comm.ResultCallback;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.util.BitmapUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人认证确认对话框的“确定”：把姓名、身份证号、地址和正反面照片提交审核（driver.appUserAuth），
 * 成功后本地用户的认证状态记为 D，页面转为“审核中”
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final MyAccountNumberPersonalFragment fragment;
    private final Bitmap frontImage;
    private final Bitmap backImage;

    /**
     * The bitmaps are fixed when the dialog is built and converted to bytes only when clicked.
     */
    ConfirmClickListener(MyAccountNumberPersonalFragment fragment, Bitmap frontImage, Bitmap backImage) {
        this.fragment = fragment;
        this.frontImage = frontImage;
        this.backImage = backImage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", fragment.userInfo.getUserId());
        // The input fields are read at click time, so the fragment must have filled them before
        // this runs.
        params.put("name", fragment.realNameInput);
        params.put("idNo", fragment.idNumberInput);
        params.put("addr", fragment.addressInput);

        Map<String, byte[]> files = new HashMap<String, byte[]>();
        files.put("frontPic", BitmapUtils.toBytes(frontImage));
        files.put("backPic", BitmapUtils.toBytes(backImage));

        ApiClient.upload(fragment.getActivity(), "driver.appUserAuth", params, files, new ResultCallback() {
            @Override
            public void onResult(HttpResult result) {
                // The upload can finish after the fragment is detached; then the result is dropped
                // and the stored status is left unchanged.
                if (!fragment.isAdded()) {
                    return;
                }
                if ("1".equals(result.getResult())) {
                    // The stored user is reloaded, set to "D" and saved back, so the status
                    // persists beyond this page.
                    UserInfo user = UserService.getUser(fragment.getActivity());
                    user.setCarrierStatus("D");
                    UserService.saveUserInfo(fragment.getActivity(), user);
                    fragment.updateStatus("D");
                } else {
                    Toast.makeText(fragment.getActivity(), "保存失败,失败原因:" + result.getInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
