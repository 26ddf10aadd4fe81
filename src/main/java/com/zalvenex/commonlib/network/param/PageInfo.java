/*
 * Every parameter lives in one map seeded with pageIndex 0 and pageSize 20. Subclass setters write
 * through set(), the paging getters read through getInt(), and toMap() returns the map's current
 * contents.
 */
package com.zalvenex.commonlib.network.param;

import java.util.HashMap;
import java.util.Map;

// paging of a list request; the subclasses add their filters. toMap() gives the cloud function's params
public class PageInfo {

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    public PageInfo() {
        params.put("pageIndex", 0);
        params.put("pageSize", 20);
    }

    /**
     * A null value removes the key, so an optional filter set back to null is left out of toMap()
     * rather than sent as null.
     */
    protected void set(String key, Object value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    protected Object get(String key) {
        return params.get(key);
    }

    /**
     * Gives 0 when the key is absent or holds something other than a Number, and truncates other
     * numbers, e.g. 2.7 becomes 2.
     */
    protected int getInt(String key) {
        Object value = params.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public int getPageIndex() {
        return getInt("pageIndex");
    }

    public void setPageIndex(int pageIndex) {
        set("pageIndex", pageIndex);
    }

    public int getPageSize() {
        return getInt("pageSize");
    }

    public void setPageSize(int pageSize) {
        set("pageSize", pageSize);
    }

    // objectId of the user's enterprise or logistics centre
    public void setBindId(String bindId) {
        set("bindId", bindId);
    }

    /**
     * Returns a new map, so later setter calls do not change a map that was already handed out.
     */
    public Map toMap() {
        return new HashMap<String, Object>(params);
    }
}
