package com.zalvenex.commonlib.network.param;

import com.avos.avoscloud.AVGeoPoint;

/**
 * Driver search filters. Each setter adds one key to the PageInfo params, and a null value removes
 * the key.
 */
public class DriverSearchInfo extends PageInfo {

    /**
     * A null location removes curLocation instead of sending it.
     */
    public void setCurLocation(AVGeoPoint location) {
        set("curLocation", location);
    }

    // 0 all drivers, 1 my fleet, 2 nearby
    public void setFilter(int filter) {
        set("filter", filter);
    }

    // truck length in metres, 0 any
    public void setCarWidth(double width) {
        set("carWidth", width);
    }

    // index into the haul preferences, 0 any
    public void setCarDeadWeight(int deadWeight) {
        set("carDeadWeight", deadWeight);
    }

    // truck type, null any
    public void setCarRemark(String remark) {
        set("carRemark", remark);
    }

    // 1 free drivers
    public void setDriverStatus(int status) {
        set("driverStatus", status);
    }
}
