/*
 * Keeps a driver's route and goods preference as values under fixed string keys in one map.
 * Setters and getters read and write those keys, toMap() exports a copy, and fromMap() merges
 * entries back, so a map produced by toMap() restores the same fields.
 */
package com.zalvenex.commonlib.network.param;

import java.util.HashMap;
import java.util.Map;

// the goods a driver wants to be told about: toMap() and fromMap() use the same keys
public class PreferenceParam {

    /**
     * Unlike PageInfo, the setters here store null as a value, so a cleared field stays in toMap()
     * as a key mapped to null.
     */
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    /**
     * Each String getter casts whatever is stored, so a non-string value that fromMap() placed
     * under its key throws ClassCastException.
     */
    public String getFromProvince() {
        return (String) values.get("fromProvince");
    }

    public void setFromProvince(String province) {
        values.put("fromProvince", province);
    }

    public String getFromCity() {
        return (String) values.get("fromCity");
    }

    public void setFromCity(String city) {
        values.put("fromCity", city);
    }

    public String getFromDistrict() {
        return (String) values.get("fromDistrict");
    }

    public void setFromDistrict(String district) {
        values.put("fromDistrict", district);
    }

    public String getFromName() {
        return (String) values.get("fromName");
    }

    public void setFromName(String name) {
        values.put("fromName", name);
    }

    public String getToProvince() {
        return (String) values.get("toProvince");
    }

    public void setToProvince(String province) {
        values.put("toProvince", province);
    }

    public String getToCity() {
        return (String) values.get("toCity");
    }

    public void setToCity(String city) {
        values.put("toCity", city);
    }

    public String getToDistrict() {
        return (String) values.get("toDistrict");
    }

    public void setToDistrict(String district) {
        values.put("toDistrict", district);
    }

    public String getToName() {
        return (String) values.get("toName");
    }

    public void setToName(String name) {
        values.put("toName", name);
    }

    // 0 not chosen, 1 normal goods, 2 heavy goods
    public int getPreferredType() {
        // Any Number is accepted, so a value that came back as 2.0 in a parsed map still reads as
        // 2; an absent or non-numeric value gives 0.
        Object type = values.get("preferredType");
        return type instanceof Number ? ((Number) type).intValue() : 0;
    }

    public void setPreferredType(int type) {
        values.put("preferredType", type);
    }

    public Map toMap() {
        return new HashMap<String, Object>(values);
    }

    /**
     * Merges rather than replaces: keys missing from the given map keep their current values, and
     * a null map changes nothing.
     */
    public void fromMap(Map map) {
        if (map != null) {
            values.putAll(map);
        }
    }
}
