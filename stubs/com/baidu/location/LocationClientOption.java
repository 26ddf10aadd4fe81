// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK). The LocationClient stand-in has
// no positioning of its own to tune (it reports the one fix it was given, address included), so these
// settings change nothing.
package com.baidu.location;

public class LocationClientOption {

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
