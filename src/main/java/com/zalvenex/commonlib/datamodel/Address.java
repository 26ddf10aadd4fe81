/*
 * A backend address record: province, city, district and name, each read and written under its own
 * key on the underlying AVObject.
 */
package com.zalvenex.commonlib.datamodel;

public class Address extends BaseAVObject {

    public String getProvince() {
        return getString("province");
    }

    public void setProvince(String province) {
        put("province", province);
    }

    public String getCity() {
        return getString("city");
    }

    public void setCity(String city) {
        put("city", city);
    }

    public String getDistrict() {
        return getString("district");
    }

    public void setDistrict(String district) {
        put("district", district);
    }

    // the street address
    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }
}
