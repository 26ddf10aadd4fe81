// Stand-in for com.avos.avoscloud.AVObject (LeanCloud SDK): an object of a class of the service, its fields
// kept as key/value pairs. Saving stores it in the in-process service (CloudStore) under getClassName():
// a new record the first time, an update of the stored one when it has an objectId.
package com.avos.avoscloud;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AVObject {

    static final Map<String, Class<? extends AVObject>> SUBCLASSES = new HashMap<String, Class<? extends AVObject>>();

    private final Map<String, Object> fields = new HashMap<String, Object>();
    private String objectId;
    Date createdAt;

    /** Objects of the class's name that the service sends are read back as this class. */
    public static void registerSubclass(Class<? extends AVObject> subclass) {
        try {
            SUBCLASSES.put(subclass.newInstance().getClassName(), subclass);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getClassName() {
        return getClass().getSimpleName();
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public Set<String> keySet() {
        return fields.keySet();
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject(encodeFields(false));
        } catch (AVException e) {
            return new JSONObject();
        }
    }

    public void saveInBackground(SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        AVOSCloud.deliver(callback, error);
    }

    void save() throws AVException {
        Map<String, Object> record = CloudStore.save(getClassName(), encodeFields(true));
        objectId = (String) record.get("objectId");
        createdAt = CloudStore.parseIso((String) record.get("createdAt"));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> encodeFields(boolean saving) throws AVException {
        Map<String, Object> map = (Map<String, Object>) CloudStore.encode(fields, saving);
        if (objectId != null) {
            map.put("objectId", objectId);
        }
        return map;
    }
}
