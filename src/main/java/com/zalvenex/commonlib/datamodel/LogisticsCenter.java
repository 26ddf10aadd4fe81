package com.zalvenex.commonlib.datamodel;

public class LogisticsCenter extends Enterprise {

    // the creator with all its fields, as the backend sends it
    public BBUser getCreatedByData() {
        // The stored creator must be a BBUser instance, or this cast throws.
        return (BBUser) getCreatedBy();
    }
}
