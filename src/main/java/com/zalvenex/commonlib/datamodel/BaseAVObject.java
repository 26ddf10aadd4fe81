package com.zalvenex.commonlib.datamodel;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import java.util.Map;

// base of the app's LeanCloud objects: the fields live in the AVObject under the names the backend uses
public class BaseAVObject extends AVObject {

    // fills the object from a map the backend returned (objectId, createdAt and the fields)
    public void parseObject(Map map) {
        // A null map leaves the object as it was.
        if (map != null) {
            AVUtils.copyPropertiesFromMapToAVObject(map, this);
        }
    }
}
