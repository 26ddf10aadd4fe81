package com.zalvenex.commonlib.network.param;

import com.avos.avoscloud.AVGeoPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Params for forwarding a delivery. Unlike PageInfo it has no paging defaults, and put() keeps a
 * null value as an entry.
 */
public class ForwardDeliveryInfo {

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    public void setDeliveryId(String deliveryId) {
        params.put("deliveryId", deliveryId);
    }

    public void setForwardPrice(double price) {
        params.put("forwardPrice", price);
    }

    // 1 yuan per tonne, otherwise yuan per kilogram
    public void setForwardPriceUnit(int unit) {
        params.put("forwardPriceUnit", unit);
    }

    public void setCurLocation(AVGeoPoint location) {
        params.put("curLocation", location);
    }

    // bit mask of my, nearby and free drivers, 7 all
    public void setTargetGroup(int group) {
        params.put("targetGroup", group);
    }

    // objectIds of the chosen drivers
    public void setTargetDriverList(List<String> driverIds) {
        // The list is stored by reference, so later changes to it show in toMap().
        params.put("targetDriverList", driverIds);
    }

    /**
     * Returns a copy, so changing the map leaves this object alone. The driver list inside is
     * still shared.
     */
    public Map toMap() {
        return new HashMap<String, Object>(params);
    }
}
