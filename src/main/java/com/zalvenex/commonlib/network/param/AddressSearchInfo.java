package com.zalvenex.commonlib.network.param;

import java.util.HashMap;
import java.util.Map;

// asks for the default addresses: no filter
public class AddressSearchInfo {

    /**
     * Always a new empty map, so callers can add entries freely.
     */
    public Map toMap() {
        return new HashMap<String, Object>();
    }
}
