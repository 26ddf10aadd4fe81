package com.zalvenex.commonlib.network.param;

/**
 * Paged order list. It adds only the status filter to PageInfo.
 */
public class OrderSearchInfo extends PageInfo {

    // delivery status 1, 3 or 5, plus 100 driver, 200 logistics centre, 300 company
    public void setOrderStatus(int status) {
        set("orderStatus", status);
    }
}
