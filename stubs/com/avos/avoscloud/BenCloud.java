// Stand-in only: the app's cloud code, i.e. the "ben..." cloud functions of its LeanCloud service, run
// in-process over CloudStore. AVOSCloud.initialize calls defineAll() each time it empties the store. These are
// the functions of users, deliveries, quotes and messages; BenCloudPartners has those of logistics centres,
// enterprises and drivers.
//
// What the functions keep, besides the app's own fields:
//   _User      preference {fromProvince ...}, jpush {tag, alias, platform, registerationId}, truck (pointer)
//   Delivery   driver (pointer: the driver whose quote was selected), forwardTo [driver ids], forwardPrice(Unit)
//   Quote      delivery, driver (pointers), selected          DeliveryFollow {user, delivery}
//   Ads {clientRole: the app it is for, none for all}          SMSContent {code, content}
// Delivery status is the ordinal of Delivery.DeliveryStatue; an order status asked for (1, 3 or 5, plus 100,
// 200 or 300 for the asking app) stands for that status and the next (1-2 open, 3-4 taken, 5 expired).
// Lists are newest first. pageIndex is a page number, except for the company's own goods (sent with bindId,
// or asked for by a company user) and the message board, whose callers step it by items. The message board's
// filter panel: publisherRole adds the messages of centres (2) and drivers (4) to the companies' (1);
// timePeriod 1 keeps those of the last 24 hours, 2 all; addressFilter keeps those whose publisher is now where
// the user is: 0 anywhere, 1 in the same province, 2 the same city, 3 the same district (the users'
// currentProvince, currentCity, currentDistrict).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BenCloud {

    private static final int NO_RECV_ORDER = 1, DELIVERYING = 3, COMPANY_ROLE = 100, DRIVER_ROLE = 500, SELECT_ALL = 7;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    static void defineAll() {
        for (final String name : new String[] {"benUpdateCurrentAddress", "benGetMyProfile", "benGetMyTruck",
                "benGetDeliveryList", "benForwardDelivery", "benGetBroadcastList", "benRegisterPreference",
                "benGetMyBroadcast", "benGetSysAds", "benAddQuote", "benGetMyQuote", "benGetQuoteList",
                "benGetMyOrder", "benFollowDelivery", "benGetMyFollowedDelivery", "benDeliveryIsFollowed",
                "benGetDefaultAddressList", "benGetSMSContent", "benDeleteMyMsg", "benUpdateDeliveryStatus",
                "benRegisterJpush", "benGetMyPreference", "benSelectQuote", "benRequestTruckCert"}) {
            AVCloud.define(name, new AVCloud.CloudFunction() {
                @Override
                public Object call(Map<String, Object> params) throws AVException {
                    return BenCloud.call(name, params);
                }
            });
        }
        for (final String className : new String[] {"Delivery", "Truck", "Broadcast", "Quote"}) {
            CloudStore.beforeSave(className, new CloudStore.SaveHook() {
                @Override
                public void beforeSave(Map<String, Object> record, boolean isNew) throws AVException {
                    if (isNew) {
                        BenCloud.beforeSave(className, record);
                    }
                }
            });
        }
        BenCloudPartners.defineAll();
    }

    /**
     * A new record gets its owner, the current user (Delivery and Broadcast: publisher, Truck: createdBy,
     * Quote: driver). A delivery also gets status NoRecvOrder, the next index and the publisher's enterprise or
     * logistics centre; a message the publisher's logistics centre; a truck becomes its owner's truck.
     */
    private static void beforeSave(String className, Map<String, Object> record) throws AVException {
        Map<String, Object> me = BenCloudPartners.me();
        String owner = className.equals("Truck") ? "createdBy" : className.equals("Quote") ? "driver" : "publisher";
        if (record.get(owner) == null) {
            record.put(owner, BenCloudPartners.pointer("_User", me));
        }
        if (className.equals("Delivery")) {
            record.put("status", NO_RECV_ORDER);
            record.put("index", CloudStore.list(className).size() + 1);
            link(record, "publisherEnt", "Enterprise", BenCloudPartners.myEnt(me));
        }
        if (className.equals("Truck")) {
            set("_User", id(record.get(owner)), "truck", BenCloudPartners.pointer(className, record));
        } else if (!className.equals("Quote")) {
            link(record, "publisherLC", "LogisticsCenter", BenCloudPartners.myLC(me));
        }
    }

    private static Object call(String name, Map<String, Object> p) throws AVException {
        Map<String, Object> me = name.equals("benGetSysAds") || name.equals("benGetSMSContent")
                ? null : BenCloudPartners.me();
        String myId = id(me), deliveryId = (String) p.get("deliveryId");
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        switch (name) {
            case "benUpdateCurrentAddress":
                return set("_User", myId, "currentLocation", p.get("currentLocation"), "currentProvince",
                        p.get("currentProvince"), "currentCity", p.get("currentCity"), "currentDistrict",
                        p.get("currentDistrict"), "currentAddrDetails", p.get("currentAddrDetails"));
            case "benGetMyProfile":
                return me;
            case "benGetMyTruck":
                return CloudStore.resolve(me.get("truck"));
            case "benRequestTruckCert":
                check(mine(record("Truck", p.get("truckId")), "createdBy", me), "This is not your truck.");
                return set("Truck", p.get("truckId"), "certified", 2);
            case "benGetDeliveryList":
                for (Map<String, Object> d : CloudStore.list("Delivery")) {
                    if (listed(d, me, p) && matches(d, p)) {
                        found.add(d);
                    }
                }
                return page(found, p, p.containsKey("bindId") || BenCloudPartners.num(me, "role") == COMPANY_ROLE);
            case "benGetMyOrder":
                for (Map<String, Object> d : CloudStore.list("Delivery")) {
                    if (inGroup(d, (int) BenCloudPartners.num(p, "orderStatus") % 100) && concerns(d, me)) {
                        found.add(d);
                    }
                }
                return page(found, p, false);
            case "benUpdateDeliveryStatus":
                check(publishedBy(record("Delivery", deliveryId), me), "Only its publisher can change this delivery.");
                return set("Delivery", deliveryId, "status", p.get("deliveryStatus"));
            case "benForwardDelivery":
                // to the chosen drivers, or to every driver (all groups chosen); by its publisher, the centre it
                // was sent to, or a logistics centre whose goods list shows it
                Map<String, Object> d = record("Delivery", deliveryId), lc = BenCloudPartners.myLC(me);
                check(publishedBy(d, me) || mine(d, "targetLC", lc)
                        || lc != null && listed(d, me, new HashMap<String, Object>()),
                        "Only a logistics centre can forward this delivery.");
                Set<Object> to = new LinkedHashSet<Object>(list(d.get("forwardTo")));
                if (BenCloudPartners.num(p, "targetGroup") == SELECT_ALL) {
                    for (Map<String, Object> driver : CloudStore.find("_User", "role", DRIVER_ROLE)) {
                        to.add(id(driver));
                    }
                }
                to.addAll(list(p.get("targetDriverList")));
                return set("Delivery", deliveryId, "forwardTo", new ArrayList<Object>(to), "forwardPrice",
                        p.get("forwardPrice"), "forwardPriceUnit", p.get("forwardPriceUnit"));
            case "benAddQuote":
                // one quote of a driver for an open delivery: quoting again changes it
                check(inGroup(record("Delivery", deliveryId), NO_RECV_ORDER), "This delivery takes no more quotes.");
                Map<String, Object> quote = new HashMap<String, Object>(p);
                quote.remove("deliveryId");
                quote.put("delivery", CloudStore.pointer("Delivery", deliveryId));
                found = quotes(deliveryId, myId);
                if (!found.isEmpty()) {
                    quote.put("objectId", id(found.get(0)));
                }
                CloudStore.save("Quote", quote);
                return null;
            case "benGetMyQuote":
                return quotes(deliveryId, myId);
            case "benGetQuoteList":
                return quotes(deliveryId, null);
            case "benSelectQuote":
                // the publisher gives the delivery to the driver of the quote: it is on its way
                check(publishedBy(record("Delivery", deliveryId), me), "Only its publisher can select a quote.");
                found = quotes(deliveryId, (String) p.get("driverId"));
                check(!found.isEmpty(), "This driver has no quote for the delivery.");
                set("Quote", id(found.get(0)), "selected", true);
                return set("Delivery", deliveryId, "driver", found.get(0).get("driver"), "status", DELIVERYING);
            case "benFollowDelivery":
                Map<String, Object> follow = follows(myId, record("Delivery", deliveryId));
                if (BenCloudPartners.num(p, "action") != 1 && follow != null) {
                    CloudStore.delete("DeliveryFollow", id(follow));
                } else if (BenCloudPartners.num(p, "action") == 1 && follow == null) {
                    set("DeliveryFollow", null, "user", BenCloudPartners.pointer("_User", me), "delivery",
                            CloudStore.pointer("Delivery", deliveryId));
                }
                return null;
            case "benDeliveryIsFollowed":
                return follows(myId, record("Delivery", deliveryId)) != null;
            case "benGetMyFollowedDelivery":
                for (Map<String, Object> f : CloudStore.find("DeliveryFollow", "user", myId)) {
                    found.add(CloudStore.resolve(f.get("delivery")));
                }
                return page(found, p, false);
            case "benGetDefaultAddressList":
                // the addresses the user's deliveries were sent from and to, each once
                Set<String> seen = new HashSet<String>();
                for (Map<String, Object> delivery : CloudStore.list("Delivery")) {
                    for (String key : new String[] {"sendFrom", "sendTo"}) {
                        Map<String, Object> a = CloudStore.resolve(delivery.get(key));
                        if (a != null && publishedBy(delivery, me) && seen.add(a.get("province") + "/"
                                + a.get("city") + "/" + a.get("district") + "/" + a.get("name"))) {
                            found.add(a);
                        }
                    }
                }
                return page(found, p, false);
            case "benGetBroadcastList":
                // by category (typeFilter, 0 all), the publisher's role (bit 1 company, 2 centre, 4 driver), time
                // and place (see the top)
                int category = (int) BenCloudPartners.num(p, "typeFilter");
                int roles = p.containsKey("publisherRole") ? (int) BenCloudPartners.num(p, "publisherRole") : SELECT_ALL;
                for (Map<String, Object> b : CloudStore.list("Broadcast")) {
                    Map<String, Object> publisher = CloudStore.resolve(b.get("publisher"));
                    int role = (int) BenCloudPartners.num(publisher, "role");
                    if ((category == 0 || category == BenCloudPartners.num(b, "category"))
                            && (roles & 1 << (role - 100) / 200) != 0
                            && (BenCloudPartners.num(p, "timePeriod") != 1 || recent(b))
                            && near(publisher, me, (int) BenCloudPartners.num(p, "addressFilter"))) {
                        found.add(b);
                    }
                }
                return page(found, p, true);
            case "benGetMyBroadcast":
                return page(CloudStore.find("Broadcast", "publisher", myId), p, false);
            case "benDeleteMyMsg":
                check(mine(record("Broadcast", p.get("msgId")), "publisher", me), "This is not your message.");
                CloudStore.delete("Broadcast", (String) p.get("msgId"));
                return null;
            case "benRegisterPreference":
                return set("_User", myId, "preference", p);
            case "benGetMyPreference":
                if (me.get("preference") == null) {
                    throw new AVException(101, "No preference is registered.");
                }
                return preference(me);
            case "benRegisterJpush":
                return set("_User", myId, "jpush", p);
            case "benGetSysAds":
                for (Map<String, Object> ad : CloudStore.list("Ads")) {
                    if (!ad.containsKey("clientRole")
                            || BenCloudPartners.num(ad, "clientRole") == BenCloudPartners.num(p, "clientRole")) {
                        found.add(ad);
                    }
                }
                return page(found, p, false);
            default: // benGetSMSContent
                found = CloudStore.find("SMSContent", "code", p.get("code"));
                if (found.isEmpty()) {
                    throw new AVException(101, "No SMS content has code " + p.get("code") + ".");
                }
                return Collections.singletonMap("content", found.get(0).get("content"));
        }
    }

    /** The driver's preference (PreferenceParam's keys), empty when none is registered. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> preference(Map<String, Object> user) {
        Object preference = user.get("preference");
        return preference instanceof Map ? (Map<String, Object>) preference : new HashMap<String, Object>();
    }

    /** Whether the driver carries a delivery now. */
    static boolean busy(Map<String, Object> user) {
        for (Map<String, Object> d : CloudStore.find("Delivery", "driver", user.get("objectId"))) {
            if (BenCloudPartners.num(d, "status") == DELIVERYING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the goods list shows the delivery: the company's own goods (bindId; a company user without one: those
     * the user published), or by filter: 0 the open goods the user may see (those sent to a logistics centre only
     * when aimed at the user), 1 the open goods aimed at the user, 2 the user's own.
     */
    private static boolean listed(Map<String, Object> d, Map<String, Object> user, Map<String, Object> p) {
        Object bindId = p.get("bindId");
        int filter = (int) BenCloudPartners.num(p, "filter");
        if (bindId != null) {
            return bindId.equals(id(d.get("publisherEnt"))) || bindId.equals(id(d.get("publisherLC")));
        }
        if (BenCloudPartners.num(user, "role") == COMPANY_ROLE) {
            return publishedBy(d, user);
        }
        return filter == 2 ? concerns(d, user) : inGroup(d, NO_RECV_ORDER)
                && (filter != 1 && d.get("targetLC") == null || aimedAt(d, user));
    }

    /** Published by the user, or by the user's enterprise or logistics centre. */
    private static boolean publishedBy(Map<String, Object> d, Map<String, Object> user) {
        return mine(d, "publisher", user) || mine(d, "publisherEnt", BenCloudPartners.myEnt(user))
                || mine(d, "publisherLC", BenCloudPartners.myLC(user));
    }

    /** Sent to the user's logistics centre, or forwarded to the user. */
    private static boolean aimedAt(Map<String, Object> d, Map<String, Object> user) {
        return mine(d, "targetLC", BenCloudPartners.myLC(user)) || list(d.get("forwardTo")).contains(id(user));
    }

    /** One of the user's orders: published by, aimed at, carried or (while open) quoted for by the user. */
    private static boolean concerns(Map<String, Object> d, Map<String, Object> user) {
        return publishedBy(d, user) || aimedAt(d, user) || mine(d, "driver", user)
                || inGroup(d, NO_RECV_ORDER) && !quotes(id(d), id(user)).isEmpty();
    }

    /** Whether the delivery's status is the given one or the next (see the top). */
    private static boolean inGroup(Map<String, Object> d, int status) {
        int s = (int) BenCloudPartners.num(d, "status");
        return s == status || s == status + 1;
    }

    /** Whether the delivery is of the goods type, name keyword and route the params ask for (all when not asked). */
    private static boolean matches(Map<String, Object> d, Map<String, Object> p) {
        Map<String, Object> from = CloudStore.resolve(d.get("sendFrom")), to = CloudStore.resolve(d.get("sendTo"));
        double type = BenCloudPartners.num(p, "deliveryType");
        return (type == 0 || type == BenCloudPartners.num(d, "type"))
                && BenCloudPartners.holds(p.get("keyword"), d, "name")
                && BenCloudPartners.holds(p.get("fromProvince"), from, "province")
                && BenCloudPartners.holds(p.get("fromCity"), from, "city")
                && BenCloudPartners.holds(p.get("toProvince"), to, "province")
                && BenCloudPartners.holds(p.get("toCity"), to, "city");
    }

    /** Whether the record was made in the last 24 hours. */
    private static boolean recent(Map<String, Object> record) {
        Date created = CloudStore.parseIso((String) record.get("createdAt"));
        return created != null && System.currentTimeMillis() - created.getTime() < DAY;
    }

    /** Whether the publisher is now where the user is, to the level asked: 1 province, 2 city, 3 district. */
    private static boolean near(Map<String, Object> publisher, Map<String, Object> user, int level) {
        String[] keys = {"currentProvince", "currentCity", "currentDistrict"};
        for (int i = 0; i < level && i < keys.length; i++) {
            Object mine = user.get(keys[i]);
            if (mine == null || !mine.equals(BenCloudPartners.get(publisher, keys[i]))) {
                return false;
            }
        }
        return true;
    }

    /** The quotes for the delivery, newest first, of one driver or (driverId null) of all. */
    private static List<Map<String, Object>> quotes(String deliveryId, String driverId) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : CloudStore.find("Quote", "delivery", deliveryId)) {
            if (driverId == null || driverId.equals(id(q.get("driver")))) {
                found.add(0, q);
            }
        }
        return found;
    }

    /** The user's follow of the delivery, or null. */
    private static Map<String, Object> follows(String userId, Map<String, Object> delivery) {
        for (Map<String, Object> f : CloudStore.find("DeliveryFollow", "user", userId)) {
            if (mine(f, "delivery", delivery)) {
                return f;
            }
        }
        return null;
    }

    /** Newest first, the page asked for: pageIndex counts pages, or items where the caller steps it by pageSize. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> list, Map<String, Object> p,
            boolean byItems) {
        Collections.reverse(list);
        return BenCloudPartners.page(list, p, byItems);
    }

    /** The stored record; an AVException when there is none. */
    private static Map<String, Object> record(String className, Object objectId) throws AVException {
        return CloudStore.resolve(BenCloudPartners.ref(className, objectId));
    }

    /** Sets fields (key, value pairs; null values are left out) on the record of that id, or a new one. */
    private static Map<String, Object> set(String className, Object objectId, Object... pairs) throws AVException {
        Map<String, Object> fields = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                fields.put((String) pairs[i], pairs[i + 1]);
            }
        }
        if (objectId != null) {
            fields.put("objectId", objectId);
        }
        return CloudStore.save(className, fields);
    }

    /** Points the record's key to target when there is one. */
    private static void link(Map<String, Object> record, String key, String className, Map<String, Object> target) {
        if (target != null) {
            record.put(key, BenCloudPartners.pointer(className, target));
        }
    }

    /** Whether the record's key points to the target record. */
    private static boolean mine(Map<String, Object> record, String key, Map<String, Object> target) {
        return target != null && id(target).equals(id(record.get(key)));
    }

    private static void check(boolean allowed, String message) throws AVException {
        if (!allowed) {
            throw new AVException(403, message);
        }
    }

    /** The objectId of a record or pointer (null for none). */
    private static String id(Object record) {
        return (String) BenCloudPartners.get(record, "objectId");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }
}
