// Stand-in for com.avos.avoscloud.AVUtils (LeanCloud SDK): blank checks, and reading what the service
// sends into an AVObject (typed maps become Date, AVGeoPoint, AVFile, and objects of a registered class).
package com.avos.avoscloud;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVUtils {

    public static boolean isBlankString(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isBlankContent(String content) {
        return isBlankString(content) || content.trim().equals("{}");
    }

    public static void copyPropertiesFromJsonStringToAVObject(String json, AVObject target) {
        copyPropertiesFromMapToAVObject(JSON.parseObject(json), target);
    }

    public static void copyPropertiesFromMapToAVObject(Map<String, Object> map, AVObject target) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key.equals("objectId")) {
                target.setObjectId((String) entry.getValue());
            } else if (key.equals("createdAt")) {
                target.createdAt = toDate(entry.getValue());
            } else if (!key.equals("updatedAt") && !key.equals("__type") && !key.equals("className")) {
                target.put(key, decode(entry.getValue()));
            }
        }
    }

    private static Date toDate(Object value) {
        if (value instanceof Map) {
            value = ((Map<?, ?>) value).get("iso");
        }
        return value instanceof Date ? (Date) value : CloudStore.parseIso((String) value);
    }

    @SuppressWarnings("unchecked")
    private static Object decode(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object element : (List<?>) value) {
                list.add(decode(element));
            }
            return list;
        }
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = (Map<String, Object>) value;
        Object type = map.get("__type");
        if ("Date".equals(type)) {
            return toDate(map);
        }
        if ("GeoPoint".equals(type)) {
            return new AVGeoPoint(((Number) map.get("latitude")).doubleValue(),
                    ((Number) map.get("longitude")).doubleValue());
        }
        if ("File".equals(type)) {
            return new AVFile((String) map.get("name"), (String) map.get("objectId"), (String) map.get("url"));
        }
        // Here an Object or Pointer map whose className has no registered subclass stays a plain
        // HashMap. The SDK reads such a map as an AVObject of that class name.
        Class<? extends AVObject> objectClass = AVObject.SUBCLASSES.get(map.get("className"));
        if (objectClass != null && ("Object".equals(type) || "Pointer".equals(type))) {
            try {
                AVObject object = objectClass.newInstance();
                copyPropertiesFromMapToAVObject(map, object);
                return object;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        Map<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), decode(entry.getValue()));
        }
        return copy;
    }
}
