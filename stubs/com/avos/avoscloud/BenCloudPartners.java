// Stand-in only: the app's cloud code for logistics centres, enterprises and drivers, i.e. those "ben..."
// cloud functions of its LeanCloud service and the save hooks of Enterprise and LogisticsCenter, run in-process
// over CloudStore. BenCloud.defineAll() calls defineAll().
//
// An enterprise or logistics centre is a user's when the user created it (createdBy) or manages it (selected
// it, or was made its admin). Relations are records of small classes whose two fields are pointers:
//   LCFollow {user, lc}                     a user follows a logistics centre (a company user follows through
//                                            its enterprise's contracts instead)
//   Contract {contractedLC, contractedEnt}  a logistics centre and an enterprise work together
//   Fleet {lc, driver}                      a driver is in a logistics centre's fleet
//   Admin {user, org}                       a user manages a logistics centre or an enterprise
// An action of 1 makes a relation, any other ends it. Lists page by page number: pageIndex x pageSize
// (defaults 0 and 20), oldest record first, drivers nearest first when a location is given or asked for.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BenCloudPartners {

    static final String USER = "_User", LC = "LogisticsCenter", ENT = "Enterprise";
    private static final String[] FOLLOW = {"LCFollow", "user", "lc"};
    private static final String[] LC_CONTRACTS = {"Contract", "contractedLC", "contractedEnt"};
    private static final String[] ENT_CONTRACTS = {"Contract", "contractedEnt", "contractedLC"};
    private static final String[] FLEET = {"Fleet", "lc", "driver"};
    private static final String[] ADMIN = {"Admin", "user", "org"};
    private static final int DRIVER_ROLE = 500;

    static void defineAll() {
        for (final String name : new String[] {"benGetMyLC", "benGetMyEnt", "benGetLCList", "benGetDriverList",
                "benGetContractedEnt", "benGetContractedLC", "benFindDriver", "benAddDriver", "benFindLC",
                "benSelectMyLC", "benFindEnt", "benAddContractedEnt", "benGetMyDriver", "benSearchDriver",
                "benFollowLC", "benGetMyFollowedLC", "benLCIsFollowed", "benDriverIsFollowed", "benSelectMyEnt",
                "benGetDefaultLCList", "benGetDefaultEntList", "benGetDefaultDriverList", "benSetContractedLC",
                "benGetEntAdminList", "benGetLCAdminList", "benRequestEntCert", "benSetAdminStatus",
                "benRequestLCCert"}) {
            AVCloud.define(name, new AVCloud.CloudFunction() {
                @Override
                public Object call(Map<String, Object> params) throws AVException {
                    return BenCloudPartners.call(name, params);
                }
            });
        }
        for (String className : new String[] {ENT, LC}) {
            CloudStore.beforeSave(className, new CloudStore.SaveHook() {
                @Override
                public void beforeSave(Map<String, Object> record, boolean isNew) throws AVException {
                    if (isNew) {
                        record.put("createdBy", pointer(USER, me()));
                    }
                }
            });
        }
    }

    private static Object call(String name, Map<String, Object> p) throws AVException {
        Map<String, Object> me = me();
        boolean on = num(p, "action") == 1;
        switch (name) {
            case "benGetMyLC":
                return myLC(me);
            case "benGetMyEnt":
                return myEnt(me);
            case "benGetLCList":
            case "benFindLC":
            case "benGetDefaultLCList":
                return page(find(LC, p), p);
            case "benFindEnt":
            case "benGetDefaultEntList":
                return page(find(ENT, p), p);
            case "benGetDriverList":
            case "benFindDriver":
            case "benSearchDriver":
            case "benGetDefaultDriverList":
                return page(drivers(me, p, false), p);
            case "benGetMyDriver":
                return page(drivers(me, p, true), p);
            case "benAddDriver":
                relate(FLEET, org(LC, p.get("lcId"), me), ref(USER, p.get("driverId")), on);
                return null;
            case "benDriverIsFollowed":
                Map<String, Object> lc = myLC(me);
                return lc != null && relation(FLEET, pointer(LC, lc), ref(USER, p.get("driverId"))) != null;
            case "benAddContractedEnt":
                relate(LC_CONTRACTS, org(LC, null, me), ref(ENT, p.get("enterpriseId")), on);
                return null;
            case "benSetContractedLC":
                relate(ENT_CONTRACTS, org(ENT, null, me), ref(LC, p.get("lcId")), on);
                return null;
            case "benGetContractedEnt":
                return page(CloudStore.find("Contract", "contractedLC", id(org(LC, p.get("bindId"), me))), p);
            case "benGetContractedLC":
                return page(CloudStore.find("Contract", "contractedEnt", id(org(ENT, p.get("bindId"), me))), p);
            case "benFollowLC":
                relate(follows(me), follower(me), ref(LC, p.get("lcId")), on);
                return null;
            case "benLCIsFollowed":
                return relation(follows(me), follower(me), ref(LC, p.get("logisticsCenterId"))) != null;
            case "benGetMyFollowedLC":
                return page(relatives(follows(me), follower(me)), p);
            case "benSelectMyLC":
                manage(pointer(USER, me), ref(LC, p.get("logisticsCenterId")), true);
                return null;
            case "benSelectMyEnt":
                manage(pointer(USER, me), ref(ENT, p.get("enterpriseId")), true);
                return null;
            case "benSetAdminStatus":
                manage(ref(USER, p.get("userId")), myLC(me) != null ? org(LC, null, me) : org(ENT, null, me), on);
                return null;
            case "benGetLCAdminList":
                return admins(ref(LC, p.get("lcId")));
            case "benGetEntAdminList":
                return admins(ref(ENT, p.get("entId")));
            case "benRequestLCCert":
                return certify(ref(LC, p.get("lcId")));
            default: // benRequestEntCert
                return certify(ref(ENT, p.get("entId")));
        }
    }

    /** The logistics centre the user created or manages, or null. */
    static Map<String, Object> myLC(Map<String, Object> user) {
        return mine(LC, user);
    }

    /** The enterprise the user created or manages, or null. */
    static Map<String, Object> myEnt(Map<String, Object> user) {
        return mine(ENT, user);
    }

    private static Map<String, Object> mine(String className, Map<String, Object> user) {
        List<Map<String, Object>> created = CloudStore.find(className, "createdBy", user.get("objectId"));
        if (!created.isEmpty()) {
            return created.get(0);
        }
        for (Map<String, Object> admin : CloudStore.find(ADMIN[0], ADMIN[1], user.get("objectId"))) {
            if (className.equals(get(admin.get(ADMIN[2]), "className"))) {
                return CloudStore.resolve(admin.get(ADMIN[2]));
            }
        }
        return null;
    }

    /** The signed-in user's record; the functions serve signed-in users only. */
    static Map<String, Object> me() throws AVException {
        Map<String, Object> me = CloudStore.currentUser();
        if (me == null) {
            throw new AVException(206, "No user is signed in.");
        }
        return me;
    }

    static Map<String, Object> pointer(String className, Map<String, Object> record) {
        return CloudStore.pointer(className, id(record));
    }

    static String id(Map<String, ?> record) {
        return (String) record.get("objectId");
    }

    /** A pointer to the stored record of that class and id; an AVException when there is none. */
    static Map<String, Object> ref(String className, Object objectId) throws AVException {
        if (CloudStore.get(className, (String) objectId) == null) {
            throw new AVException(101, "Object not found: no " + className + " with id " + objectId + ".");
        }
        return CloudStore.pointer(className, (String) objectId);
    }

    /** The logistics centre or enterprise of that id or, without one, the user's own; an AVException if none. */
    private static Map<String, Object> org(String className, Object objectId, Map<String, Object> user)
            throws AVException {
        if (objectId != null) {
            return ref(className, objectId);
        }
        Map<String, Object> mine = mine(className, user);
        if (mine == null) {
            throw new AVException(101, "This user has no " + className + ".");
        }
        return pointer(className, mine);
    }

    /** The relation record of kind {class, key1, key2} between a and b, or null. */
    private static Map<String, Object> relation(String[] kind, Map<String, Object> a, Map<String, Object> b) {
        for (Map<String, Object> record : CloudStore.find(kind[0], kind[1], id(a))) {
            if (id(b).equals(get(record.get(kind[2]), "objectId"))) {
                return record;
            }
        }
        return null;
    }

    private static void relate(String[] kind, Map<String, Object> a, Map<String, Object> b, boolean on)
            throws AVException {
        Map<String, Object> record = relation(kind, a, b);
        if (on && record == null) {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put(kind[1], a);
            fields.put(kind[2], b);
            CloudStore.save(kind[0], fields);
        } else if (!on && record != null) {
            CloudStore.delete(kind[0], id(record));
        }
    }

    /** The records a is related to. */
    private static List<Map<String, Object>> relatives(String[] kind, Map<String, Object> a) {
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> record : CloudStore.find(kind[0], kind[1], id(a))) {
            records.add(CloudStore.resolve(record.get(kind[2])));
        }
        return records;
    }

    /** A company user follows logistics centres through its enterprise's contracts, anyone else in person. */
    private static String[] follows(Map<String, Object> user) {
        return myEnt(user) == null ? FOLLOW : ENT_CONTRACTS;
    }

    private static Map<String, Object> follower(Map<String, Object> user) {
        Map<String, Object> ent = myEnt(user);
        return ent == null ? pointer(USER, user) : pointer(ENT, ent);
    }

    /** Makes the user a manager of org instead of any other of its class, or (on false) no longer of org. */
    private static void manage(Map<String, Object> user, Map<String, Object> org, boolean on) throws AVException {
        for (Map<String, Object> admin : CloudStore.find(ADMIN[0], ADMIN[1], id(user))) {
            Object managed = admin.get(ADMIN[2]);
            if (on ? get(org, "className").equals(get(managed, "className")) : id(org).equals(get(managed, "objectId"))) {
                CloudStore.delete(ADMIN[0], id(admin));
            }
        }
        relate(ADMIN, user, org, on);
    }

    /** The creator of org, then the users who manage it. */
    private static List<Map<String, Object>> admins(Map<String, Object> org) {
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        Map<String, Object> creator = CloudStore.resolve(CloudStore.resolve(org).get("createdBy"));
        if (creator != null) {
            users.add(creator);
        }
        for (Map<String, Object> admin : CloudStore.find(ADMIN[0], ADMIN[2], id(org))) {
            users.add(CloudStore.resolve(admin.get(ADMIN[1])));
        }
        return users;
    }

    /** A certification request: the record is marked 2 (认证中); only the platform's staff mark it 1 (已认证). */
    private static Object certify(Map<String, Object> org) throws AVException {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("objectId", id(org));
        fields.put("certified", 2);
        CloudStore.save((String) org.get("className"), fields);
        return null;
    }

    /** The records of the class whose name, address, phones or introduction hold the keyword (all without one). */
    private static List<Map<String, Object>> find(String className, Map<String, Object> p) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> record : CloudStore.list(className)) {
            if (holds(p.get("keyword"), record, "name", "address", "phone", "phone1", "phone2", "introduction")) {
                found.add(record);
            }
        }
        return found;
    }

    /**
     * The drivers (role 500) that the params ask for: of a fleet (bindId, filter 1, or fleet: the user's own
     * logistics centre without a bindId); by truck length (carWidth), truck type (carRemark) and preferred goods
     * type (carDeadWeight or preferredType, from the driver's preference); free (driverStatus 1); by keyword
     * (name, phone, plate); by preferred route (fromAddress, toAddress) and current area (driverLocation); nearest
     * first from curLocation or, for nearby (filter 2), from the user's own location.
     */
    private static List<Map<String, Object>> drivers(Map<String, Object> me, Map<String, Object> p, boolean fleet)
            throws AVException {
        List<Map<String, Object>> pool = fleet || p.containsKey("bindId") || num(p, "filter") == 1
                ? relatives(FLEET, org(LC, p.get("bindId"), me)) : CloudStore.list(USER);
        double type = Math.max(num(p, "carDeadWeight"), num(p, "preferredType"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> user : pool) {
            Map<String, Object> truck = CloudStore.resolve(user.get("truck"));
            Map<String, Object> preference = BenCloud.preference(user);
            boolean named = holds(p.get("keyword"), user, "name", "mobilePhoneNumber")
                    || holds(p.get("keyword"), truck, "licenseNumber");
            if (num(user, "role") == DRIVER_ROLE && named
                    && (num(p, "carWidth") == 0 || num(truck, "length") == num(p, "carWidth"))
                    && (p.get("carRemark") == null || p.get("carRemark").equals(get(truck, "truckType")))
                    && (type == 0 || num(preference, "preferredType") == type)
                    && (num(p, "driverStatus") != 1 || !BenCloud.busy(user))
                    && inArea(p.get("fromAddress"), preference, "from") && inArea(p.get("toAddress"), preference, "to")
                    && inArea(p.get("driverLocation"), user, "current")) {
                found.add(user);
            }
        }
        final Object here = p.containsKey("curLocation") ? p.get("curLocation")
                : num(p, "filter") == 2 ? me.get("currentLocation") : null;
        if (here != null) {
            Collections.sort(found, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Double.compare(distance(here, a.get("currentLocation")),
                            distance(here, b.get("currentLocation")));
                }
            });
        }
        return found;
    }

    /** A measure of the distance of two GeoPoints that sorts as the distance does; the largest when one is missing. */
    private static double distance(Object a, Object b) {
        if (a == null || b == null) {
            return Double.MAX_VALUE;
        }
        double y = num(a, "latitude") - num(b, "latitude");
        double x = (num(a, "longitude") - num(b, "longitude"))
                * Math.cos(Math.toRadians((num(a, "latitude") + num(b, "latitude")) / 2));
        return x * x + y * y;
    }

    /** Whether the record's province, city and district (keys prefix+Province ...) match those the address gives. */
    private static boolean inArea(Object address, Map<String, Object> record, String prefix) {
        for (String part : new String[] {"Province", "City", "District"}) {
            Object wanted = get(address, part.toLowerCase());
            if (wanted != null && wanted.toString().length() > 0 && !wanted.equals(get(record, prefix + part))) {
                return false;
            }
        }
        return true;
    }

    /** Whether one of the record's fields holds the keyword; true without a keyword. */
    static boolean holds(Object keyword, Map<String, Object> record, String... keys) {
        if (keyword == null) {
            return true;
        }
        for (String key : keys) {
            Object value = get(record, key);
            if (value != null && value.toString().contains(keyword.toString())) {
                return true;
            }
        }
        return false;
    }

    /** The page of the list that pageIndex (a page number) and pageSize ask for. */
    static <T> List<T> page(List<T> list, Map<String, Object> p) {
        return page(list, p, false);
    }

    /** The same, where byItems says pageIndex counts items instead of pages. */
    static <T> List<T> page(List<T> list, Map<String, Object> p, boolean byItems) {
        int size = p.containsKey("pageSize") ? (int) num(p, "pageSize") : 20;
        int from = Math.min(list.size(), (int) num(p, "pageIndex") * (byItems ? 1 : size));
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The value of a map (null for no map). */
    static Object get(Object map, String key) {
        return map instanceof Map ? ((Map<?, ?>) map).get(key) : null;
    }

    /** The number of a map (0 for none). */
    static double num(Object map, String key) {
        Object value = get(map, key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
