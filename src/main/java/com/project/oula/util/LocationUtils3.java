/*
 * Finds the device's current city name and caches it in the static cityName field and in
 * preferences. The constructor calls getCNBylocation, which picks an enabled provider, reads the
 * last known fix and passes it to showLocation for reverse geocoding with the platform Geocoder.
 * When the Geocoder yields no city, MyAsyncExtue requests the same coordinates from the Baidu
 * geocoder web service instead. A registered listener re-runs showLocation on each new fix until
 * GetName is called, which saves the coordinates and city and stops the updates.
 */
package com.project.oula.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.baidu.tts.loopj.HttpGet;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 实现逆向地址编码功能(经纬度 转换成 地址)
 */
public class LocationUtils3 {
    private String TAG = "LocationUtils3 获取城市名称 ： ";
    private Context mContext;
    /**
     * Static, so it is shared by every instance: while it is non-null no fallback web request is
     * started, and GetName replaces a null value with the coordinates.
     */
    public static String cityName;
    /**
     * Registered in getCNBylocation and removed in GetName; only onLocationChanged does any work,
     * by re-running showLocation with the new fix.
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
        public void onLocationChanged(final Location location) {
            LogUtil.d(TAG, "onLocationChanged: 如果位置发生变化,重新显示");
            new Thread(new Runnable() {// Geocoder 要联网，位置每次变化都在主线程上调用会卡住界面
                @Override
                public void run() {
                    showLocation(location,mContext);
                }
            }).start();
        }
    };
    /**
     * Written only by showLocation and read by the web request URL and GetName; both stay 0.0
     * until a fix has been handled.
     */
    private double latitude;// 纬度
    private double longitude;// 经度
    private LocationManager locationManager;
    private String locationProvider;

    /**
     * Lookup starts at once, so a later GetName call returns whatever has been resolved by that
     * moment.
     */
    LocationUtils3(Context context){
        mContext=context;
        getCNBylocation(context);
    }
    public void getCNBylocation(Context context) {
        LogUtil.i(TAG, "getCNBylocation: 1");
        // 1.获取位置管理器
        locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LogUtil.i(TAG, "getCNBylocation: 2");
            // Only enabled providers are listed; GPS is preferred, then network, then passive, and
            // the chosen one is used only for the update request below.
            List<String> providers = locationManager.getProviders(true);
            LogUtil.i(TAG, "getCNBylocation: 3");
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                // 如果是GPS
                locationProvider = LocationManager.GPS_PROVIDER;
                LogUtil.d(TAG, "如果是GPS: " + locationProvider);
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                // 如果是Network
                locationProvider = LocationManager.NETWORK_PROVIDER;
                LogUtil.d(TAG, "如果是Network: " + locationProvider);
            } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                // 如果是Passive
                locationProvider = LocationManager.PASSIVE_PROVIDER;
                LogUtil.d(TAG, "如果是PASSIVE: " + locationProvider);
            } else {
                LogUtil.d(TAG, "没有可用的位置提供器: ");
                // With no usable provider no listener is registered, so only GetName's coordinate
                // fallback can produce a value.
                return;
            }

            locationManager.getProviders(true);
            LogUtil.i(TAG, "getCNBylocation: locationManager.getProviders(true) "+ locationManager.getProviders(true));
            LogUtil.i(TAG, "getCNBylocation: locationManager.getAllProviders    "+ locationManager.getAllProviders());
            LogUtil.i(TAG, "getCNBylocation: 4");
            LogUtil.i(TAG, "getCNBylocation: 5");
            // 2.通过位置提供器获取位置信息
            // 在不同的机型手机上,权限要动态申请(6.0)
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // TODO: Consider calling
                //    ActivityCompat#requestPermissions
                // here to request the missing permissions, and then overriding
                //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                //                                          int[] grantResults)
                // to handle the case where the user grants the permission. See the documentation
                // for ActivityCompat#requestPermissions for more details.
                return;
            }
            // The cached fix is tried from GPS, then network, then passive, whatever provider was
            // chosen above.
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
            LogUtil.i(TAG, "getCNBylocation: 6");
            if(location!=null) {
                // 显示位置的操作.
                LogUtil.i(TAG, "getCNBylocation: 6.1");
                showLocation(location,context);
            }else{
                LogUtil.i(TAG, "getCNBylocation: 6.2");
                //定义的异步任务，简化线程执行
                if(cityName == null) {
                    // The request reads the latitude and longitude fields, which here still hold
                    // 0.0 unless an earlier fix set them, giving location=0.0,0.0 in the URL.
                    new MyAsyncExtue().execute();
                }
            }
            // A minimum time of 0 ms and a minimum distance of 1 metre mean every move of a metre
            // or more calls onLocationChanged and starts another thread.
            locationManager.requestLocationUpdates(locationProvider,
                    0, 1, locationListener);
        } else {
            // With GPS switched off nothing is resolved; GetName then returns "0.0,0.0".
            LogUtil.i(TAG, "getMyLocation: 请打开GPS开关");
        }
    }
    //异步网络请求，根据经度，纬度，获取具体地址名称
    private class MyAsyncExtue extends AsyncTask<Location,Void,String>{

        @Override
        protected String doInBackground(Location... params) {
            LogUtil.i("MyAsyncExtue     MyAsyncExtue");
            HttpClient client = new DefaultHttpClient();
            StringBuilder sb = new StringBuilder();

            HttpGet get = new HttpGet("https://api.map.baidu.com/geocoder?output=json&location="+latitude+","+longitude+"&ak=YOUR_BAIDU_AK");

            // On an IOException the lines read so far are returned, possibly an empty string, and
            // onPostExecute still parses it.
            try {
                HttpResponse resp = client.execute(get);
                HttpEntity entity = resp.getEntity();
                InputStream is = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return sb.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            LogUtil.e("str", s);

            // The reply is parsed in three steps: the result value is turned into a string and
            // parsed again, then addressComponent the same way, then city is read; a missing key
            // at any level leaves an empty string.
            Map data = HttpRequest.parseJsonMap(HttpRequest.getUtf(s));
            String resultStr="";
            if (data.containsKey("result")){
                resultStr=data.get("result").toString();
            }
            LogUtil.i("result", resultStr);
            Map result = HttpRequest.parseJsonMap(HttpRequest.getUtf(resultStr));
            String address="";
            if (result.containsKey("addressComponent")){
                address=result.get("addressComponent").toString();
            }
            LogUtil.i("addressComponent", address);
            Map city = HttpRequest.parseJsonMap(HttpRequest.getUtf(address));
            String cityStr="";
            if (city.containsKey("city")){
                cityStr=city.get("city").toString();
            }
            LogUtil.i("city", cityStr);
            // Only a non-empty city overwrites cityName and the stored location, so a failed reply
            // keeps any earlier value.
            if(cityStr.length()>0){
                cityName = cityStr;
                PreferencesUtils.putString(mContext,PreferencesUtils.LOCATION,cityStr);
            }
        }
    }
    /**
     * Stores the fix in the latitude and longitude fields first, so GetName and the web request
     * see these coordinates even when geocoding fails.
     */
    private void showLocation(Location location,Context context) {
        latitude = location.getLatitude();// 纬度
        longitude = location.getLongitude();// 经度
        LogUtil.i(TAG, "showLocation: 1.2  "+latitude);
        LogUtil.i(TAG, "showLocation: 1.3  "+longitude);
        LogUtil.i(TAG, "showLocation: 1");
        try {
            Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
            LogUtil.i(TAG, "showLocation: 1.1");
            // Asks for at most one address; this call may use the network, which is why the
            // listener runs it on a separate thread.
            List<Address> addresses = geoCoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(), 1);
            LogUtil.i(TAG, "showLocation: 1.2 ："+addresses.size());
            if (addresses.size() > 0) {
                Address address = addresses.get(0);

                LogUtil.i(TAG,"address =" + address);

                String locality;
                // Either branch takes the city from getLocality, which can return null; cityName
                // then becomes null and the finally block starts the web request.
                if(address.getAddressLine(0).length() >0){
                    locality = (address.getLocality());
                }else{
                    locality = (address.getLocality());
                }

                LogUtil.d(TAG,"locality = "+locality);
                //Geocoder.getFromLocation.getLocality() 获取城市
                cityName = locality;
            }else{
                // 定义的异步任务，简化线程执行
                if(cityName == null) {
                    new MyAsyncExtue().execute();
                }
            }


        } catch (SocketException sce) {
            sce.printStackTrace();
            LogUtil.i(TAG, "showLocation: 2");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.i(TAG, "showLocation: 2.2");
        } catch (NullPointerException npe){
            npe.printStackTrace();
            LogUtil.i(TAG, "showLocation: 2.3");
        }finally {
            // 定义的异步任务，简化线程执行
            if(cityName == null) {
                new MyAsyncExtue().execute();
            }
        }
    }

    /**
     * Ends the lookup: saves the coordinates, fills in a fallback name, stops updates and stores
     * the result in preferences.
     */
    public String GetName(){
        LogUtil.e(TAG, "GetName: " + cityName);
        LogUtil.e(TAG, "longitude: "+longitude);
        LogUtil.e(TAG, "latitude: "+latitude);
        // Only positive values are saved, so a longitude of -74.0 or a latitude of -33.9 is not
        // written.
        if ((0+longitude)>0){
            PreferencesUtils.putString(mContext,PreferencesUtils.LONGITUDE,longitude+"");
        }

        if ((0+latitude)>0){
            PreferencesUtils.putString(mContext,PreferencesUtils.LATITUDE,latitude+"");
        }
        if(cityName == null){
            // Longitude comes first: longitude 116.4 and latitude 39.9 give "116.4,39.9".
            cityName=longitude+","+latitude;
        }
        if (locationManager != null) {
            // After this no new fixes arrive, but an already started thread or web request can
            // still change cityName later.
            locationManager.removeUpdates(locationListener);
        }
        PreferencesUtils.putString(mContext,PreferencesUtils.LOCATION,cityName);
        return cityName;
    }
}
