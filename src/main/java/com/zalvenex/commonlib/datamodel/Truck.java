/*
 * A truck record in the backend: photo, driving licence picture, certification, length, dead
 * weight, type, plate number and note under named keys. It also carries the user who created it.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;

public class Truck extends BaseAVObject {

    // head photo of the truck
    public AVFile getPhoto() {
        return (AVFile) get("photo");
    }

    public void setPhoto(AVFile photo) {
        put("photo", photo);
    }

    /**
     * Each picture is an AVFile under its own key, cast from whatever the field holds.
     */
    public AVFile getDrivingLicensePic() {
        return (AVFile) get("drivingLicensePic");
    }

    public void setDrivingLicensePic(AVFile pic) {
        put("drivingLicensePic", pic);
    }

    // 0 not certified, 1 certified, 2 being checked
    public int getCertified() {
        return getInt("certified");
    }

    public void setCertified(int certified) {
        put("certified", certified);
    }

    public double getLength() {
        return getDouble("length");
    }

    public void setLength(double length) {
        put("length", length);
    }

    public double getDeadWeight() {
        return getDouble("deadWeight");
    }

    public void setDeadWeight(double deadWeight) {
        put("deadWeight", deadWeight);
    }

    public String getTruckType() {
        return getString("truckType");
    }

    public void setTruckType(String truckType) {
        put("truckType", truckType);
    }

    public String getLicenseNumber() {
        return getString("licenseNumber");
    }

    public void setLicenseNumber(String licenseNumber) {
        put("licenseNumber", licenseNumber);
    }

    public String getNote() {
        return getString("note");
    }

    public void setNote(String note) {
        put("note", note);
    }

    // the name lists show for a truck is its plate number
    public String getName() {
        // There is no separate name key, so setLicenseNumber also changes the name that lists
        // show.
        return getLicenseNumber();
    }

    /**
     * Only a setter exists; the creator goes under createdBy, the key that Enterprise.getCreatedBy
     * reads.
     */
    public void setCreatedBy(AVUser user) {
        put("createdBy", user);
    }
}
