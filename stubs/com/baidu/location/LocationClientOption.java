// Stand-in for the Baidu location SDK's request options com.baidu.location.LocationClientOption.
package com.baidu.location;

public class LocationClientOption {

    private boolean isNeedAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
