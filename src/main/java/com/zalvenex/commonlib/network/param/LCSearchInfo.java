/*
 * Paged search request that adds the caller's current location to the params it inherits from
 * PageInfo.
 */
package com.zalvenex.commonlib.network.param;

import com.avos.avoscloud.AVGeoPoint;

public class LCSearchInfo extends PageInfo {

    public void setCurLocation(AVGeoPoint location) {
        set("curLocation", location);
    }
}
