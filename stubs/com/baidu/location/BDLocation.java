// Stand-in for the Baidu location SDK's fix com.baidu.location.BDLocation: plain fields a run fills in
// (see LocationClient.setLastKnownLocation), read through the getters the app calls.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {

    public int locType;
    public double latitude;
    public double longitude;
    public String addrStr;
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    /** 附近兴趣点的名称 */
    public List<String> poiList = new ArrayList<String>();

    public BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public List<String> getPoiList() {
        return poiList;
    }
}
