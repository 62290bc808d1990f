/*
 * Finds the device's city name from Android location services and keeps it in the static cityName
 * and in preferences. Construction runs getCNBylocation at once. If the GPS provider is enabled
 * and a location permission is held, it takes a last known fix, reverse-geocodes it in
 * showLocation, and registers a listener that repeats showLocation on each new fix. A lifecycle
 * callback stops those updates when the constructing activity is destroyed. GetName then saves the
 * coordinates and name to preferences and returns the name, falling back to a "longitude,latitude"
 * string.
 */
package com.project.oula.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.https.LogUtil;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {
    private String TAG = "LocationUtils 获取城市名称 ： ";
    private LocationManager locationManager;
    private String locationProvider;
    /**
     * Both stay 0 until showLocation receives a fix.
     */
    private double latitude; // 纬度
    private double longitude; // 经度
    private int ifv = 0;
    /**
     * Static, so every instance shares it and it keeps the last name found; showLocation,
     * getCNBylocation and GetName all write it.
     */
    public static String cityName;
    /**
     * The activity whose destruction removes the location listener; it is also the context for the
     * permission check and preferences.
     */
    private Activity mContext;

    /**
     * Starts the lookup right away, so cityName may already be set by the time GetName is called.
     */
    LocationUtils(Activity context) {
        this.mContext = context;
        // 获取地理位置
        getCNBylocation(mContext);
    }


    public void getCNBylocation(Context context) {
        LogUtil.i(TAG, "getCNBylocation: 1");
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // All work depends on the GPS provider being enabled; otherwise only a log line is
        // written, no listener is registered and cityName stays as it was.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LogUtil.i(TAG, "getCNBylocation: 2");
            // 获取所有可用的位置提供器
            List<String> providers = locationManager.getProviders(true);
            LogUtil.i(TAG, "getCNBylocation: 3");

            // Picks the provider for later updates in the order GPS, network, passive; with none
            // enabled, the method returns before any fix is read.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                // 如果是GPS
                locationProvider = LocationManager.GPS_PROVIDER;
                LogUtil.d(TAG, "如果是GPS: " + locationProvider);

            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                // 如果是Network
                locationProvider = LocationManager.NETWORK_PROVIDER;
                LogUtil.d(TAG, "如果是Network: " + locationProvider);
            } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                // 如果是PASSIVE
                locationProvider = LocationManager.PASSIVE_PROVIDER;
                LogUtil.d(TAG, "如果是PASSIVE: " + locationProvider);
            } else {
                LogUtil.d(TAG, "没有可用的位置提供器: ");
                return;
            }

            List<String> list = locationManager.getProviders(true);

            LogUtil.i(TAG, "getCNBylocation: locationManager.getProviders(true) " + locationManager.getProviders(true));
            LogUtil.i(TAG, "getCNBylocation: locationManager.getAllProviders    " + locationManager.getAllProviders());

            LogUtil.i(TAG, "getCNBylocation: 4");
            // 获取Location
            LogUtil.i(TAG, "getCNBylocation: 5");


            // Returns only when both fine and coarse permission are denied; either one lets the
            // lookup continue. The check uses mContext rather than the context argument.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 没有定位权限，直接返回
                return;
            }
            // The last known fix is tried in a fixed order, GPS, then network, then passive,
            // regardless of the provider chosen above.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            LogUtil.i(TAG, "getCNBylocation: 6");


            if (location != null) {
                LogUtil.i(TAG, "getCNBylocation: 6.1");
                // 不为空,显示地理位置经纬度
                showLocation(location, context);
            } else {
                LogUtil.i(TAG, "getCNBylocation: 6.2");
                // With no stored fix, the name comes from LocationUtils2 and is assigned even if
                // it is null.
                LocationUtils2 locationUtils2 = new LocationUtils2(mContext);
                cityName = locationUtils2.GetName();
            }
            // 监视地理位置变化
            // 1. 位置提供器
            // 2. 监听位置变化的时间间隔
            // 3. 位置变化的距离间隔
            // 4. 监听器
            locationManager.requestLocationUpdates(locationProvider, 0, 1, locationListener);
            // Unregistering first keeps repeated calls from adding the same callback twice.
            mContext.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            mContext.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        } else {
            LogUtil.i(TAG, "getMyLocation: " + "请打开GPS开关");
        }
    }

    /**
     * Only onLocationChanged does work, passing each new fix to showLocation. Updates come with no
     * minimum interval, after at least 1 m of movement.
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
            // 如果位置发生变化,重新显示
            LogUtil.d(TAG, "onLocationChanged: 如果位置发生变化,重新显示");
            showLocation(location, mContext);

        }
    };

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Reacts only to the activity that created this object, removing the listener and then
            // this callback so neither outlives it.
            if (activity == mContext) {
                locationManager.removeUpdates(locationListener);
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };

    /**
     * Saves the fix's coordinates, then asks Geocoder for at most one address and takes its
     * locality as cityName, also storing it under the LOCATION preference.
     */
    private void showLocation(Location location, Context context) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LogUtil.i(TAG, "showLocation: 1.1 " + location.getAltitude());
        LogUtil.i(TAG, "showLocation: 1.3 longitude  " + longitude);
        LogUtil.i(TAG, "showLocation: 1.2 latitude  " + latitude);
        LogUtil.i(TAG, "showLocation: 1.4  " + location.getSpeed());
        LogUtil.i(TAG, "showLocation: 1");
        try {
            Geocoder gc = new Geocoder(context, Locale.getDefault());
            LogUtil.i(TAG, "showLocation: 1.1");
            List<Address> locationList = gc.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            LogUtil.i(TAG, "showLocation: 1.2 ：" + locationList.size());
            if (locationList.size() > 0) {
                Address address = locationList.get(0);//得到Address实例
                LogUtil.i(TAG, "address =" + address);
                String countryName = address.getCountryName();//得到国家名称，比如：中国
                LogUtil.d(TAG, "countryName = " + countryName);
                cityName = address.getLocality();
                PreferencesUtils.putString(mContext, PreferencesUtils.LOCATION, cityName);
            } else if (cityName == null) {
                cityName = location.getLongitude() + "," + location.getLatitude();
            }
        } catch (SocketException e2) {
            e2.printStackTrace();
            LogUtil.i(TAG, "showLocation: 2");
            cityName = location.getLongitude() + "," + location.getLatitude();

        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.i(TAG, "showLocation: 2.2");
            cityName = location.getLongitude() + "," + location.getLatitude();

        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtil.i(TAG, "showLocation: 2.3");
            cityName = location.getLongitude() + "," + location.getLatitude();

        } finally {
            // Also covers getLocality returning null, so cityName holds at least the coordinate
            // string whenever the method exits.
            if (cityName == null) {
                cityName = location.getLongitude() + "," + location.getLatitude();
            }
        }
        if (cityName == null) {
            cityName = location.getLongitude() + "," + location.getLatitude();
        }
    }

    public String GetName() {
        LogUtil.e(TAG, "GetName: " + cityName);
        LogUtil.e(TAG, "GetName: " + cityName);
        LogUtil.e(TAG, "longitude: " + longitude);
        LogUtil.e(TAG, "latitude: " + latitude);
        // Only strictly positive coordinates are saved, so the initial 0 before any fix, and any
        // western or southern value, is skipped.
        if ((longitude + 0) > 0) {
            PreferencesUtils.putString(mContext, PreferencesUtils.LONGITUDE, longitude + "");
        }
        if ((latitude + 0) > 0) {
            PreferencesUtils.putString(mContext, PreferencesUtils.LATITUDE, latitude + "");
        }

        // Without a name, the coordinates stand in; if no fix ever arrived, this gives "0.0,0.0".
        if (cityName == null) {
            cityName = longitude + "," + latitude;

        }
        PreferencesUtils.putString(mContext, PreferencesUtils.LOCATION, cityName);
        return cityName;
    }
}
