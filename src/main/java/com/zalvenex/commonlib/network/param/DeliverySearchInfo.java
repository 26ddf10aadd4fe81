/*
 * Parameters for a delivery search: current location, filter, goods type, keyword, and the
 * province and city at each end, each stored through PageInfo under its own key.
 */
package com.zalvenex.commonlib.network.param;

import com.avos.avoscloud.AVGeoPoint;

public class DeliverySearchInfo extends PageInfo {

    public void setCurLocation(AVGeoPoint location) {
        set("curLocation", location);
    }

    // 0 all, 1 exclusive, 2 mine
    public void setFilter(int filter) {
        set("filter", filter);
    }

    // 1 normal goods, 2 heavy goods
    public void setDeliveryType(int type) {
        set("deliveryType", type);
    }

    /**
     * The getters cast whatever get returns to String; the setters take Strings, so values set
     * here read back unchanged.
     */
    public String getKeyword() {
        return (String) get("keyword");
    }

    public void setKeyword(String keyword) {
        set("keyword", keyword);
    }

    /**
     * Each end has its own province key and city key.
     */
    public String getFromProvince() {
        return (String) get("fromProvince");
    }

    public void setFromProvince(String province) {
        set("fromProvince", province);
    }

    public String getFromCity() {
        return (String) get("fromCity");
    }

    public void setFromCity(String city) {
        set("fromCity", city);
    }

    public String getToProvince() {
        return (String) get("toProvince");
    }

    public void setToProvince(String province) {
        set("toProvince", province);
    }

    public String getToCity() {
        return (String) get("toCity");
    }

    public void setToCity(String city) {
        set("toCity", city);
    }
}
