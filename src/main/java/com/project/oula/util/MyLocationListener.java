/*
 * Receives location results from the Baidu location library callback and requests each result's
 * point-of-interest list.
 */
package com.project.oula.util;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class MyLocationListener extends BDAbstractLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location){
        location.getPoiList();
    }
}
