// Stand-in only (no such class in the LeanCloud SDK): the in-process LeanCloud service behind this package.
// It keeps, in memory, the records of each class, the users' passwords and the SMS codes sent, and the
// save hooks of the cloud code; AVOSCloud.initialize empties it, so nothing lasts beyond one run.
//
// A record is a JSON-like map, as the REST service keeps it: "objectId", "createdAt" and "updatedAt"
// (ISO-8601 UTC strings) and the fields. A field holds a String, Number, Boolean, List, Map or one of
//   {"__type":"Pointer","className","objectId"}      another record (AVObject values are saved this way)
//   {"__type":"GeoPoint","latitude","longitude"}    {"__type":"Date","iso"}
//   {"__type":"File","objectId","name","url"}
// Users are records of class "_User" ("username" and "mobilePhoneNumber" are the phone number, "role").
// Cloud functions (AVCloud.define) get their params in this form; what they return is copied to the
// caller with each pointer replaced by the whole record it points to, as {"__type":"Object","className",...}.
package com.avos.avoscloud;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class CloudStore {

    /** Cloud code run before a record of one class is stored: it may change the record, or refuse it by throwing. */
    public interface SaveHook {
        void beforeSave(Map<String, Object> record, boolean isNew) throws AVException;
    }

    private static final Map<String, List<Map<String, Object>>> RECORDS = new HashMap<String, List<Map<String, Object>>>();
    private static final Map<String, SaveHook> HOOKS = new HashMap<String, SaveHook>();
    static final Map<String, String> PASSWORDS = new HashMap<String, String>(); // user objectId -> password
    static final Map<String, String> SMS_CODES = new HashMap<String, String>(); // phone -> code not yet used
    static final Map<String, String> SMS_INBOX = new HashMap<String, String>(); // phone -> last code sent

    static void reset() {
        RECORDS.clear();
        PASSWORDS.clear();
        SMS_CODES.clear();
        SMS_INBOX.clear();
    }

    /** The records of a class, oldest first. The maps are the stored ones: changing one changes the store. */
    public static List<Map<String, Object>> list(String className) {
        List<Map<String, Object>> records = RECORDS.get(className);
        return records == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(records);
    }

    /** The records of a class whose field holds value; a pointer or object field matches its objectId. */
    public static List<Map<String, Object>> find(String className, String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> record : list(className)) {
            Object v = record.get(key);
            if (v instanceof Map) {
                v = ((Map<?, ?>) v).get("objectId");
            }
            if (v == null ? value == null : v.equals(value)) {
                found.add(record);
            }
        }
        return found;
    }

    /** The stored record, or null. */
    public static Map<String, Object> get(String className, String objectId) {
        List<Map<String, Object>> found = find(className, "objectId", objectId);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Stores fields as a new record (new objectId and createdAt), or, when they hold the objectId of a stored
     * record, sets them on it; runs the class's save hook first. Returns the stored record.
     */
    public static Map<String, Object> save(String className, Map<String, Object> fields) throws AVException {
        String objectId = (String) fields.get("objectId");
        Map<String, Object> record = objectId == null ? new HashMap<String, Object>() : get(className, objectId);
        if (record == null) {
            throw new AVException(101, "Object not found: no " + className + " with id " + objectId + ".");
        }
        Map<String, Object> changed = new HashMap<String, Object>(record);
        changed.putAll(fields);
        String now = iso(new Date());
        if (objectId == null) {
            changed.put("objectId", newId());
            changed.put("createdAt", now);
        }
        changed.put("updatedAt", now);
        // The hook runs on updates as well as on creation, with isNew telling them apart.
        // LeanCloud's own beforeSave runs only before a new object is created, and updates go to
        // beforeUpdate instead.
        SaveHook hook = HOOKS.get(className);
        if (hook != null) {
            hook.beforeSave(changed, objectId == null);
        }
        if (objectId == null) {
            if (!RECORDS.containsKey(className)) {
                RECORDS.put(className, new ArrayList<Map<String, Object>>());
            }
            RECORDS.get(className).add(changed);
            return changed;
        }
        record.clear();
        record.putAll(changed);
        return record;
    }

    /** Removes a record; false when there is none. */
    public static boolean delete(String className, String objectId) {
        Map<String, Object> record = get(className, objectId);
        return record != null && RECORDS.get(className).remove(record);
    }

    /** The "_User" record of the signed-in user, or null. */
    public static Map<String, Object> currentUser() {
        AVUser user = AVUser.getCurrentUser();
        return user == null ? null : get("_User", user.getObjectId());
    }

    public static Map<String, Object> pointer(String className, String objectId) {
        Map<String, Object> pointer = new HashMap<String, Object>();
        pointer.put("__type", "Pointer");
        pointer.put("className", className);
        pointer.put("objectId", objectId);
        return pointer;
    }

    /** The record a pointer (or an object map with className and objectId) stands for, or null. */
    public static Map<String, Object> resolve(Object pointer) {
        if (!(pointer instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) pointer;
        Object className = map.get("className");
        return className == null ? null : get(className.toString(), (String) map.get("objectId"));
    }

    public static void beforeSave(String className, SaveHook hook) {
        HOOKS.put(className, hook);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static Date parseIso(String iso) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return iso == null ? null : format.parse(iso);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A client value in the service's form. When saving, an AVObject not yet saved is saved first and every
     * AVObject becomes a pointer, and files are stored; otherwise an AVObject is written out whole.
     */
    static Object encode(Object value, boolean saving) throws AVException {
        if (value instanceof AVObject) {
            AVObject object = (AVObject) value;
            if (saving) {
                if (object.getObjectId() == null) {
                    object.save();
                }
                return pointer(object.getClassName(), object.getObjectId());
            }
            Map<String, Object> map = object.encodeFields(false);
            map.put("__type", "Object");
            map.put("className", object.getClassName());
            return map;
        }
        if (value instanceof AVFile) {
            return ((AVFile) value).encode(saving);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        if (value instanceof AVGeoPoint) {
            map.put("__type", "GeoPoint");
            map.put("latitude", ((AVGeoPoint) value).getLatitude());
            map.put("longitude", ((AVGeoPoint) value).getLongitude());
        } else if (value instanceof Date) {
            map.put("__type", "Date");
            map.put("iso", iso((Date) value));
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), encode(entry.getValue(), saving));
            }
        } else if (value instanceof Collection) {
            List<Object> list = new ArrayList<Object>();
            for (Object element : (Collection<?>) value) {
                list.add(encode(element, saving));
            }
            return list;
        } else {
            return value;
        }
        return map;
    }

    /** A copy of a service value as the client receives it: each pointer becomes the whole record, once per path. */
    static Object wire(Object value) {
        return wire(value, new HashSet<Object>());
    }

    private static Object wire(Object value, Set<Object> path) {
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<Object>();
            for (Object element : (Collection<?>) value) {
                list.add(wire(element, path));
            }
            return list;
        }
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        Object objectId = map.get("objectId");
        Map<String, Object> record = "Pointer".equals(map.get("__type")) ? resolve(map) : null;
        if (record != null && !path.contains(objectId)) {
            Map<String, Object> whole = new HashMap<String, Object>(record);
            whole.put("__type", "Object");
            whole.put("className", map.get("className"));
            return wire(whole, path);
        }
        Set<Object> inner = new HashSet<Object>(path);
        inner.add(objectId);
        Map<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put(String.valueOf(entry.getKey()), wire(entry.getValue(), inner));
        }
        return copy;
    }
}
