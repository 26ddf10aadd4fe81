/*
 * A price quote with price, unit, validity and note fields, plus toMap to copy its fields into a
 * plain HashMap.
 */
package com.zalvenex.commonlib.datamodel;

import java.util.HashMap;
import java.util.Map;

public class Quote extends BaseAVObject {

    public double getPrice() {
        return getDouble("price");
    }

    public void setPrice(double price) {
        put("price", price);
    }

    // 1: yuan per tonne, otherwise yuan per kilogram
    public int getPriceUnit() {
        return getInt("priceUnit");
    }

    public void setPriceUnit(int priceUnit) {
        put("priceUnit", priceUnit);
    }

    // hours
    public int getValidTime() {
        return getInt("validTime");
    }

    public void setValidTime(int validTime) {
        put("validTime", validTime);
    }

    public String getNote() {
        return getString("note");
    }

    public void setNote(String note) {
        put("note", note);
    }

    /**
     * Copies each key in keySet with its value into a new map; the values are shared, not copied,
     * and later puts on the quote don't change the map.
     */
    public Map toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : keySet()) {
            map.put(key, get(key));
        }
        return map;
    }
}
