/*
 * Runs a captcha check before a driver verification code is requested, and relays the outcome to
 * the caller's Handler. showGTCode stores the phone and voice values and asks the server for
 * registration data; on success, that data goes to the captcha helper, which shows its dialog.
 * When the dialog succeeds, getTwoGTCode adds the stored values and sends what 10 with the map.
 * Closing, cancelling, a load error or a failed registration send an empty what 11. The helper is
 * built once by the constructor, and gtFinish and gtClose pass lifecycle calls on to it.
 */
package com.dalrera.dt.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.geetest.gt3unbindsdk.Bind.GT3GeetestUtilsBind;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GTCodeView {
    private Context context;
    private Handler handler;
    private GT3GeetestUtilsBind gt3GeetestUtils;
    //验证类型
    private String gtServerStatus;
    /**
     * tel and voice are set by showGTCode and read only in getTwoGTCode, so showGTCode must run
     * before a dialog result arrives.
     */
    private String tel;
    private String voice;

    public GTCodeView(Context context, final Handler handler) {
        this.context = context;
        this.handler = handler;
        init();
    }

    private void init(){
        //创建验证管理类
        gt3GeetestUtils = new GT3GeetestUtilsBind(context);
        gt3GeetestUtils.gtDologo("https://api.dispatch.example/v3/driver/ios", "https://api.dispatch.example/v3/driver/ios", null);
        // This listener is the only path from the captcha dialog back to this class.
        gt3GeetestUtils.setGtListener(new GT3GeetestUtilsBind.GT3Listener() {
            @Override
            public void gt3CloseDialog() {
                handler.sendEmptyMessage(11);
            }
            @Override
            public void gt3CancelDialog() {
                //用户取消验证
                handler.sendEmptyMessage(11);
            }

            @Override
            public void gt3DialogReady() {
            }

            @Override
            public void gt3FirstGo() {
            }
            @Override
            public void gt3FirstResult(JSONObject jsonObject) {
                Log.i("TTAVBN","API1请求的值："+jsonObject);
            }

            // Parameters for the first captcha call name the same register method that getGTHttp
            // posts.
            @Override
            public Map<String, String> captchaApi1() {
                Map<String, String> map = new HashMap<>();
                //api1
                map.put("method", "yunba.common.v1.geetest.register");
                return map;
            }

            @Override
            public boolean gtSetIsCustom() {
                return true;
            }

            @Override
            public void gereg_21() {
            }

            @Override
            public void gt3GetDialogResult(String result) {
                Log.i("TAGGGG", result + "gt3GetDialogResult");
            }

            @Override
            public void gt3GetDialogResult(boolean status, String result) {

                if (status) {
                    Log.i("TAGGGG", result + "11gt3GetDialogResult");
                    Map<String, String> map = JsonUtil.jsonToMap(result);
                    getTwoGTCode(map);
                }

            }
            @Override
            public Map<String, String> gt3SecondResult() {
                Map<String, String> map = new HashMap<>();
                map.put("method", "yunba.common.v1.geetest.register");
                return map;
            }
            @Override
            public void gt3DialogSuccessResult(String result) {
                Log.i("TAGGGG", result + "gt3DialogSuccessResult");
            }

            @Override
            public void gt3AjaxResult(String s) {

            }

            @Override
            public void gt3DialogSuccess() {

            }

            @Override
            public void gt3DialogOnError(String s) {
                //验证码加载错误
                gt3GeetestUtils.cancelAllTask();
                handler.sendEmptyMessage(11);
            }
        });
    }

    /**
     * @Description 显示验证码
     */
    public void showGTCode(String tel,String voice){
        this.tel = tel;
        this.voice = voice;
        getGTHttp();
    }
    /**
     * @Description 获取验证信息
     */
    private void getGTHttp(){
        final Map<String, String> map = new HashMap<>();
        map.put("token", "NO");
        DefaultHttpUtils.executePostByStream(context, "yunba.common.v1.geetest.register", map, new ICallBack() {
            @Override
            public void execute(HttpResult result) {
                // A missing reply or any result other than "1" ends the flow with what 11; the
                // null check must come first.
                if (result == null || !result.getResult().equals("1")) {
                    handler.sendEmptyMessage(11);
                } else {
                    Map<String, Object> maps = (Map<String, Object>) result.getRsObj();
                    // resStr must hold a nested map, which becomes the JSON object passed to the
                    // helper as first-call data.
                    JSONObject jsonObject = new JSONObject((Map<String, Object>) maps.get("resStr"));
                    gtServerStatus = String.valueOf(MapUtils.getInt(maps, "gtServerStatus"));
                    //设置获取的验证信息
                    gt3GeetestUtils.gtSetApi1Json(jsonObject);
                    // The first-call data is set above before getGeetest starts the check.
                    gt3GeetestUtils.getGeetest(context);
                    gt3GeetestUtils.setDialogTouch(true);
                }
            }
        });
    }
    /**
     * @Description api第二次验证获取验证码方法
     */
    private void getTwoGTCode(Map<String, String> map) {
        // The dialog's map is extended in place, so the handler gets the captcha fields plus the
        // status, the fixed type "driver", tel and voice in one map.
        map.put("gt_server_status",gtServerStatus);
        map.put("type","driver");
        map.put("tel",tel);
        map.put("voice",voice);
        //传递验证码信息
        Message message = new Message();
        message.what = 10;
        message.obj = map;
        handler.sendMessage(message);
    }
    /**
     * @Description 销毁验证码
     */
    public void gtFinish(){
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.gt3TestFinish();
        }
    }
    /**
     * @Description 关闭验证码
     */
    public void gtClose(){
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.gt3TestClose();
        }
    }
}
