/*
 * The app's LeanCloud user: typed accessors over named fields of AVUser, plus one enterprise
 * reference held only in memory.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVUser;

public class BBUser extends AVUser {

    // the user's enterprise or logistics centre, known on this phone only
    private Enterprise myEnt;

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getPersonalID() {
        return getString("personalID");
    }

    public void setPersonalID(String id) {
        put("personalID", id);
    }

    /**
     * Casts whatever is stored under the key, so a value of another type fails with
     * ClassCastException.
     */
    public AVFile getPersonalIdPic() {
        return (AVFile) get("personalIdPic");
    }

    public void setPersonalIdPic(AVFile pic) {
        put("personalIdPic", pic);
    }

    // driving licence
    public AVFile getLicensePic() {
        return (AVFile) get("licensePic");
    }

    public void setLicensePic(AVFile pic) {
        put("licensePic", pic);
    }

    // 0 not certified, 1 certified, 2 being checked
    public int getCertified() {
        return getInt("certified");
    }

    public void setCertified(int certified) {
        put("certified", certified);
    }

    // star rating
    public double getRank() {
        return getDouble("rank");
    }

    public AVGeoPoint getCurrentLocation() {
        return (AVGeoPoint) get("currentLocation");
    }

    public void setCurrentLocation(AVGeoPoint location) {
        put("currentLocation", location);
    }

    // the current address, as benUpdateCurrentAddress stores it
    public String getCurrentLocationPlace() {
        // Joins the four keys in order with no separator and skips any that are absent. For
        // example province P, city C, no district and detail D give PCD, and a user with none of
        // them gives an empty string.
        String place = "";
        for (String key : new String[] { "currentProvince", "currentCity", "currentDistrict", "currentAddrDetails" }) {
            if (getString(key) != null) {
                place += getString(key);
            }
        }
        return place;
    }

    public Truck getTruck() {
        return (Truck) get("truck");
    }

    public void setTruck(Truck truck) {
        put("truck", truck);
    }

    /**
     * Kept in a plain Java field rather than put on the object, so it is outside keySet and
     * updateUser leaves it alone.
     */
    public Enterprise getMyEnt() {
        return myEnt;
    }

    public void setMyEnt(Enterprise ent) {
        myEnt = ent;
    }

    // takes the fields of a newer copy of this user
    public void updateUser(BBUser other) {
        // Copies every key the other user holds and overwrites same-named values here; keys that
        // only this user has are kept.
        for (String key : other.keySet()) {
            put(key, other.get(key));
        }
    }
}
