/*
 * A delivery order as the backend stores it: typed getters and setters over named fields for the
 * goods, pricing, dates, both addresses, receiver and publisher. statusDesc gives the Chinese
 * label for each DeliveryStatue value.
 */
package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVFile;

import java.util.Date;

public class Delivery extends BaseAVObject {

    // the ordinal is the status stored in the delivery
    public enum DeliveryStatue { Unpublished, NoRecvOrder, NoRecvOrderPublic, Deliverying, Finished, Expired }

    /**
     * Unpublished has no case of its own and takes the default label; a null argument throws
     * NullPointerException at the switch. A stored status of 3, for example, is Deliverying and
     * shows as 在途.
     */
    public static String statusDesc(DeliveryStatue s) {
        switch (s) {
            case NoRecvOrder:
                return "未接单";
            case NoRecvOrderPublic:
                return "未接单（公开）";
            case Deliverying:
                return "在途";
            case Finished:
                return "已完成";
            case Expired:
                return "已过期";
            default:
                return "未发布";
        }
    }

    /**
     * The value runs from 0 to 5 through the enum's ordinals, so reordering the constants would
     * change what stored values mean.
     */
    public int getStatus() {
        return getInt("status");
    }

    public void setStatus(int status) {
        put("status", status);
    }

    // order number
    public int getIndex() {
        return getInt("index");
    }

    public void setIndex(int index) {
        put("index", index);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    // 1 normal goods, 2 heavy goods
    public int getType() {
        return getInt("type");
    }

    public void setType(int type) {
        put("type", type);
    }

    public double getWeight() {
        return getDouble("weight");
    }

    public void setWeight(double weight) {
        put("weight", weight);
    }

    /**
     * Read together with getPriceUnit: e.g. price 200 with unit 1 means 200 yuan per tonne, and
     * with any other unit 200 yuan per kilogram.
     */
    public double getPrice() {
        return getDouble("price");
    }

    public void setPrice(double price) {
        put("price", price);
    }

    // 1 yuan per tonne, otherwise yuan per kilogram
    public int getPriceUnit() {
        return getInt("priceUnit");
    }

    public void setPriceUnit(int priceUnit) {
        put("priceUnit", priceUnit);
    }

    public double getBonus() {
        return getDouble("bonus");
    }

    public void setBonus(double bonus) {
        put("bonus", bonus);
    }

    public int getValidHour() {
        return getInt("validHour");
    }

    public void setValidHour(int validHour) {
        put("validHour", validHour);
    }

    public Date getDeliverDate() {
        return (Date) get("deliverDate");
    }

    public void setDeliverDate(Date date) {
        put("deliverDate", date);
    }

    /**
     * Both ends of the trip are separate Address objects, cast from whatever the field holds.
     */
    public Address getSendFrom() {
        return (Address) get("sendFrom");
    }

    public void setSendFrom(Address address) {
        put("sendFrom", address);
    }

    public Address getSendTo() {
        return (Address) get("sendTo");
    }

    public void setSendTo(Address address) {
        put("sendTo", address);
    }

    public AVFile getPhoto() {
        return (AVFile) get("photo");
    }

    public void setPhoto(AVFile photo) {
        put("photo", photo);
    }

    public String getReceiverName() {
        return getString("receiverName");
    }

    public void setReceiverName(String name) {
        put("receiverName", name);
    }

    public String getReceiverPhone() {
        return getString("receiverPhone");
    }

    public void setReceiverPhone(String phone) {
        put("receiverPhone", phone);
    }

    public BBUser getPublisher() {
        return (BBUser) get("publisher");
    }

    public void setPublisher(BBUser publisher) {
        put("publisher", publisher);
    }

    // the company that published it (null when a logistics centre did)
    public Enterprise getPublisherEnt() {
        return (Enterprise) get("publisherEnt");
    }

    /**
     * There is no setter for it in this class; the value is whatever the backend stored.
     */
    public LogisticsCenter getPublisherLC() {
        return (LogisticsCenter) get("publisherLC");
    }

    /**
     * Writes targetLC, a different key from the publisherLC that getPublisherLC reads, so it does
     * not change the publishing centre.
     */
    public void setTargetLC(LogisticsCenter center) {
        put("targetLC", center);
    }

    // background of the list cell: 1 colour 1, 2 colour 2, otherwise white
    public int getbColor() {
        // Only a getter exists; the colour code comes from the backend.
        return getInt("bColor");
    }
}
