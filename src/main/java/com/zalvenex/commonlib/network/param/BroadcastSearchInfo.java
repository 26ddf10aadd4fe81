/*
 * Parameters for a broadcast search: time period, publisher roles, address filter and type filter,
 * stored through PageInfo's set and getInt.
 */
package com.zalvenex.commonlib.network.param;

public class BroadcastSearchInfo extends PageInfo {

    // 1 or 2
    public int getTimePeriod() {
        return getInt("timePeriod");
    }

    public void setTimePeriod(int timePeriod) {
        set("timePeriod", timePeriod);
    }

    // bit mask of publisher roles, 7 all
    public int getPublisherRole() {
        // As a bit mask, 7 sets the three lowest bits (1, 2 and 4), one for each role.
        return getInt("publisherRole");
    }

    public void setPublisherRole(int publisherRole) {
        set("publisherRole", publisherRole);
    }

    public int getAddressFilter() {
        return getInt("addressFilter");
    }

    public void setAddressFilter(int addressFilter) {
        set("addressFilter", addressFilter);
    }

    // 0 all, 1 customer service, 3 complaints, 4 my messages
    public void setTypeFilter(int typeFilter) {
        set("typeFilter", typeFilter);
    }
}
