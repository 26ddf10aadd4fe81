/*
 * An enterprise record in the backend: name, address, three phone numbers, introduction, logo,
 * licence picture, certification, rank and creator, each under its own key. LogisticsCenter
 * extends it and so shares all of these fields.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;

public class Enterprise extends BaseAVObject {

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getAddress() {
        return getString("address");
    }

    public void setAddress(String address) {
        put("address", address);
    }

    public String getPhone() {
        return getString("phone");
    }

    public void setPhone(String phone) {
        put("phone", phone);
    }

    /**
     * phone, phone1 and phone2 are three separate keys; nothing here orders or merges them.
     */
    public String getPhone1() {
        return getString("phone1");
    }

    public void setPhone1(String phone1) {
        put("phone1", phone1);
    }

    public String getPhone2() {
        return getString("phone2");
    }

    public void setPhone2(String phone2) {
        put("phone2", phone2);
    }

    public String getIntroduction() {
        return getString("introduction");
    }

    public void setIntroduction(String introduction) {
        put("introduction", introduction);
    }

    public AVFile getLogo() {
        return (AVFile) get("logo");
    }

    public void setLogo(AVFile logo) {
        put("logo", logo);
    }

    public AVFile getBusinessLicensePic() {
        return (AVFile) get("businessLicensePic");
    }

    public void setBusinessLicensePic(AVFile pic) {
        put("businessLicensePic", pic);
    }

    public int getCertified() {
        return getInt("certified");
    }

    public void setCertified(int certified) {
        put("certified", certified);
    }

    // star rating
    public double getRank() {
        // Only a getter exists, so the rank comes from the backend.
        return getDouble("rank");
    }

    /**
     * Returned as a plain AVUser; LogisticsCenter.getCreatedByData casts it to BBUser, which works
     * only when the stored object is one.
     */
    public AVUser getCreatedBy() {
        return (AVUser) get("createdBy");
    }
}
