/*
 * Parameters for a driver search: from, to and driver addresses as Address objects plus a
 * preferred goods type, stored through PageInfo under named keys.
 */
package com.zalvenex.commonlib.network.param;

import com.zalvenex.commonlib.datamodel.Address;

public class DriverSearchDetail extends PageInfo {

    public Address getFromAddress() {
        return (Address) get("fromAddress");
    }

    public void setFromAddress(Address address) {
        set("fromAddress", address);
    }

    public Address getToAddress() {
        return (Address) get("toAddress");
    }

    public void setToAddress(Address address) {
        set("toAddress", address);
    }

    public Address getDriverLocation() {
        return (Address) get("driverLocation");
    }

    public void setDriverLocation(Address address) {
        set("driverLocation", address);
    }

    // 1 normal goods, 2 heavy goods
    public int getPreferredType() {
        // Uses the same goods codes as Delivery's type field.
        return getInt("preferredType");
    }

    public void setPreferredType(int type) {
        set("preferredType", type);
    }
}
