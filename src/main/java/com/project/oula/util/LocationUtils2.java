/*
 * Finds the device's position with the platform location service and turns it into a readable
 * address through a reverse-geocoding web request. The result is kept in the static cityName,
 * which every instance shares. Construction starts the work: getMyLocation reads the newest cached
 * fix, and updateToNewLocation stores its coordinates and sets cityName to a "longitude,latitude"
 * fallback. A background thread then fetches the address and posts it to the handler, which
 * replaces cityName and saves it; later fixes from locationListener repeat this path. GetName is
 * the closing call: it saves the coordinates and the name to preferences, drops address messages
 * still queued and stops location updates.
 */
package com.project.oula.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 使用google地图,实现逆向地址编码功能(经纬度 转换成 地址)
 */
public class LocationUtils2 {
    private String TAG = "LocationUtils2 获取城市名称 ： ";
    private Activity mContext;
    /**
     * Static, so the last name set by any instance is visible to all of them; null means no fix or
     * address has been set yet.
     */
    public static String cityName;
    /**
     * Registered in getMyLocation and removed in GetName; each new fix goes through the same
     * update and geocode path as the first cached one.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.d(TAG, "onStatusChanged: ");
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.d(TAG, "onProviderEnabled: ");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.d(TAG, "onProviderDisabled: ");
        }

        @Override
        public void onLocationChanged(Location location) {
            LogUtil.d(TAG, "onLocationChanged: 如果位置发生变化,重新显示");
            try{
                updateToNewLocation(location);
            }catch(NullPointerException e){
                LogUtil.i(TAG, "getMyLocation: "+e);
                cityName=null;
            }


        }
    };
    /**
     * Both stay 0.0 until a fix arrives, and GetName treats 0 or less as not set.
     */
    private double latitude;// 纬度
    private double longitude;// 经度
    /**
     * These three fields are written by the background request thread, not by the thread that
     * created the instance.
     */
    private HttpResponse httpResponse = null;
    private HttpEntity httpEntity = null;
    String result="";
    /**
     * MessageFormat fills {0} with latitude and {1} with longitude.
     */
    private String mapUriStr = "https://maps.google.cn/maps/api/geocode/json?latlng={0},{1}&sensor=true&language=zh-CN";


    /**
     * 此Handler用来接收线程传递的参数
     */
    Handler handler=new Handler(){
        // The handler was built with the no-argument constructor, so messages run on the looper of
        // the thread that created the instance; msg.obj is the formatted address string sent by
        // the request thread.
        @Override
        public void handleMessage(Message msg){
            LogUtil.i(TAG, "handleMessage: ");
            cityName= (String) msg.obj;
            // An empty address still replaces cityName but is not written to preferences.
            if(cityName.length()>0){
                PreferencesUtils.putString(mContext,PreferencesUtils.LOCATION,cityName);
            }
            LogUtil.i(TAG, "handleMessage: " + cityName);
        }
    };

    /**
     * Location lookup starts here, but the name only arrives later through the handler; until then
     * cityName holds the coordinate fallback or its earlier value.
     */
    LocationUtils2(Activity context){
        mContext=context;
        getMyLocation(mContext);
    }
    public String GetName(){
        LogUtil.e(TAG, "GetName: " + cityName);
        LogUtil.e(TAG, "longitude: "+longitude);
        LogUtil.e(TAG, "latitude: "+latitude);
        // Only positive values are saved, so 0.0 (no fix) is skipped, and so are negative ones: a
        // longitude of -73.9 is never written.
        if ((0+longitude)>0){
            PreferencesUtils.putString(mContext,PreferencesUtils.LONGITUDE,longitude+"");
        }

        if ((0+latitude)>0){
            PreferencesUtils.putString(mContext,PreferencesUtils.LATITUDE,latitude+"");
        }
        // If no fix ever arrived, both fields are still 0.0 and the name becomes "0.0,0.0".
        if(cityName == null){
            cityName=longitude+","+latitude;
        }
        if(this.handler!=null){
            // Clears address messages still queued so they cannot overwrite the name returned
            // here.
            this.handler.removeCallbacksAndMessages(null);
        }
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Stops the updates registered in getMyLocation; without this call the listener keeps
            // receiving fixes.
            locationManager.removeUpdates(locationListener);
        }
        PreferencesUtils.putString(mContext,PreferencesUtils.LOCATION,cityName);
        return cityName;
    }

    /**
     * Does nothing when the GPS provider is off or neither location permission is granted, and
     * cityName is left as it was.
     */
    private void getMyLocation(Context context) {
        // 1.获取位置管理器
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 条件参数
        boolean enabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 判断GPS模块是否开启
        if (enabled) {
            // LocationListener,最小时间,最小距离.
            // criteria,条件,
            // 完全根据自定义规则, 获取最好的位置提供者
            Criteria criteria = new Criteria();
            // 设置条件
            criteria.setAccuracy(Criteria.ACCURACY_FINE);// 获取精确的，高精度
            criteria.setAltitudeRequired(false);// 不要求海拔
            criteria.setBearingRequired(false);// 不要求方向
            criteria.setCostAllowed(true);// 允许产生资费
            criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
            // This picks the best enabled provider for the criteria and is used only for the
            // update request below; the cached fix is read from fixed providers.
            String proviider = locationManager.getBestProvider(criteria, true);
            // 在不同的机型手机上,权限要动态申请(6.0)
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            // Cached fixes are tried from GPS, then network, then passive; all three may be null,
            // and updateToNewLocation still runs in that case.
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // 2.判断位置信息是否为空
            if (location == null) {
                // 如果位置信息为空,
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location == null) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            // 显示位置的操作.
            try{
                updateToNewLocation(location);
            }catch(NullPointerException e){
                LogUtil.i(TAG, "getMyLocation: "+e);
                cityName=null;
            }
            // Asks for a new fix at most every 100 seconds (100 * 1000 ms) and only after the
            // device has moved 500 m.
            locationManager.requestLocationUpdates(proviider,
                    100 * 1000, 500, locationListener);
        } else {
            LogUtil.i(TAG, "getMyLocation: 请打开GPS开关");
        }
    }

    /**
     * 定位到新的地址
     */
    private void updateToNewLocation(Location location) {
        LogUtil.i(TAG, "updateToNewLocation: 1");
           // A null location leaves latitude, longitude and cityName unchanged; otherwise cityName
           // becomes the fallback, e.g. "116.4,39.9".
           try {
               latitude = location.getLatitude();
               longitude = location.getLongitude();
               cityName=longitude+","+latitude;
           }catch(NullPointerException e){

           }


        // The request runs off the calling thread because Android forbids network I/O on the main
        // thread; the result reaches the handler as a message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //使用MessageFormat类，将url中的{0}，{1}按顺序替换成传递的参数中的第一个参数，第二个参数
                String strURL = "";
                // The default number format of MessageFormat keeps at most three decimals, so
                // 39.90923 is written as "39.909" in the URL.
                strURL = MessageFormat.format(mapUriStr, latitude, longitude );
                //根据改好的地址new一个HttpGet
                HttpGet httpRequest = new HttpGet(strURL);
                //即将用来接收响应的HttpResponse
                HttpClient httpClient = new DefaultHttpClient();
                try
                {
                    //获取HttpResponse
                    httpResponse = httpClient.execute(httpRequest);
                    httpEntity = httpResponse.getEntity();

                    BufferedReader br = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
                    result = "";
                    String s = "";
                    // Lines are joined with no separator, which does not change the meaning of the
                    // JSON.
                    while ((s = br.readLine()) != null) {
                        result = result + s;
                    }
                    LogUtil.i("地址:", result.replaceAll(" ", ""));

                    Map map = HttpRequest.parseJsonMap(result);

                    LogUtil.i(TAG, "run: mapdata " + map.toString());
                    List results=new ArrayList();
                    // Only the first entry of results is read; its formatted_address is sent as a
                    // message with what = 1 and the address string as obj.
                    if (map.containsKey("results")) {
                        results = (List) map.get("results");
                        LogUtil.i(TAG, "run: " +results.get(0) );
                        Map person = HttpRequest.parseJsonMap(((Map) results.get(0)).toString());
                        if (person.containsKey("formatted_address")) {
                            LogUtil.i(TAG, "run: formatted_address " + person.get("formatted_address"));
                            //定义并实例化一个message
                            Message msg = handler.obtainMessage();
                            // 传递部分,这里的1,也是自定义的,随意写的. 用于给此mesage做标示, 方便在handler中进行接受处理.
                            msg.what = 1;
                            // 这个地方就是实际的值
                            msg.obj = person.get("formatted_address").toString();
                            // 发送的消息,通过handler发送就行
                            handler.sendMessage(msg);
                        }
                    }

                }
                catch (Exception e) {

                    // Any failure, such as a network error or an empty results array, is only
                    // printed, and cityName keeps the coordinate fallback.
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
