/*
 * Android started service that runs a periodic AMap location client and, for each successful fix,
 * stores the position locally and posts it to the server. onStartCommand creates the client once,
 * the listener drops failed fixes, saveLocation copies the fix into a map and persists it through
 * UserService.saveLocationInfo, and uploadLocationInfo then renames the keys and posts them.
 * onDestroy stops and releases the client.
 */
package com.dalrera.dt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.pojo.ICallBack;

import java.util.HashMap;

public class LocationService extends Service {
    public AMapLocationClient mLocationClient = null;

    private UserService userService = new UserService();

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                // An error code of 0 marks a usable fix; any other code is only logged, and
                // nothing is saved or uploaded.
                if(aMapLocation.getErrorCode() == 0) {
                    aMapLocation.getLatitude();//纬度
                    aMapLocation.getLongitude();//经度
                    Log.d("info","lat--"+aMapLocation.getLatitude()+"==="+"long----"+aMapLocation.getLongitude());
                    saveLocation(aMapLocation);
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 每次startService都会走到这里，定位客户端只建一个
        if (mLocationClient == null) {
            // A repeated start reuses the running client instead of creating another one that
            // would also deliver fixes to the listener.
            initGaoDeLocation();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initGaoDeLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(30000);
        // Address fields are requested because saveLocation stores province, city, district and
        // address text; mock locations are rejected.
        mLocationOption.setNeedAddress(true);
        mLocationOption.setMockEnable(false);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        // Network timeout of 20000 ms, i.e. 20 seconds.
        mLocationOption.setHttpTimeOut(20000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    private void uploadLocationInfo(final HashMap<String,String> locationMap){
        // Any exception from building or posting the request is printed and swallowed, so a failed
        // upload does not end the location callback.
        try {
            Log.d("info","***********"+"lon="+locationMap.get("Longitude")+"lat="+locationMap.get("Latitude"));
            HashMap<String,String> map = new HashMap<>();
            // The server takes other keys than local storage: Latitude becomes lat, Longitude
            // becomes lng, and District is sent as county.
            map.put("lat",locationMap.get("Latitude"));
            map.put("lng",locationMap.get("Longitude"));
            map.put("province",locationMap.get("Province"));
            map.put("city",locationMap.get("City"));
            map.put("county",locationMap.get("District"));
            map.put("addr",locationMap.get("Address"));
            // The string argument names the request command; the callback only logs the outcome.
            DefaultHttpUtils.executePostByStream(this, "yunba.carrier.v1.user.location.update", map, new ICallBack() {
                @Override
                public void execute(HttpResult result) {
                    if(result!=null){
                        // A result code of "1" counts as saved; a null result means the server
                        // gave no usable response.
                        if ("1".equals(result.getResult())){
                            Log.d("info","保存定位信息成功******"+locationMap.get("Address"));
                        }
                        else {
                            Log.d("info","保存定位信息失败======"+result.getInfo());
                        }
                    }else{
                        Log.d("info", "连接服务器异常");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveLocation(AMapLocation aMapLocation){
        // Recreates the helper if the field was cleared, so the save below has an instance.
        if (userService == null ) {
            userService = new UserService();
        }

        HashMap<String,String> locationMap = new HashMap<>();
        locationMap.put("Latitude",String.valueOf(aMapLocation.getLatitude()));
        locationMap.put("Longitude",String.valueOf(aMapLocation.getLongitude()));
        locationMap.put("Country",aMapLocation.getCountry());
        locationMap.put("Province",aMapLocation.getProvince());
        locationMap.put("City",aMapLocation.getCity());
        locationMap.put("District",aMapLocation.getDistrict());
        locationMap.put("CityCode",aMapLocation.getCityCode());
        locationMap.put("AdCode",aMapLocation.getAdCode());
        locationMap.put("Address",aMapLocation.getAddress());
        // The local save comes first, so the latest fix is kept even if the upload that follows
        // fails.
        userService.saveLocationInfo(getBaseContext(), locationMap);
        uploadLocationInfo(locationMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }
}
