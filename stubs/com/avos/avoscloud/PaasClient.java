// Stand-in for com.avos.avoscloud.PaasClient (LeanCloud SDK): the REST client. The one request the app makes,
// POST "usersByMobilePhone" {mobilePhoneNumber, smsCode, password, role}, registers a user once the SMS code
// sent to that number is given, and answers the new user's JSON.
package com.avos.avoscloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the LeanCloud SDK's client, which sends each request over HTTP, this stub answers in
 * process from CloudStore and knows only the path usersByMobilePhone; any other path fails with
 * code 404.
 */
public class PaasClient {

    private static final PaasClient STORAGE = new PaasClient();

    public static PaasClient storageInstance() {
        return STORAGE;
    }

    /**
     * The sync, isEventually, objectId and internalId arguments are ignored in this stub.
     */
    public void postObject(String relativePath, String json, boolean sync, boolean isEventually,
            final GenericObjectCallback callback, String objectId, String internalId) {
        String content = null;
        AVException error = null;
        try {
            if (!"usersByMobilePhone".equals(relativePath)) {
                throw new AVException(404, "Unknown request: " + relativePath);
            }
            content = JSON.toJSONString(CloudStore.wire(register(JSON.parseObject(json))));
        } catch (AVException e) {
            error = e;
        }
        final String answer = content;
        final AVException failure = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callback.onSuccess(answer, null);
                } else {
                    callback.onFailure(failure, failure.getMessage());
                }
            }
        });
    }

    private static Map<String, Object> register(JSONObject body) throws AVException {
        String phone = body.getString("mobilePhoneNumber");
        String smsCode = body.getString("smsCode");
        if (phone == null || smsCode == null || !smsCode.equals(CloudStore.SMS_CODES.get(phone))) {
            throw new AVException(603, "Invalid SMS code.");
        }
        if (!CloudStore.find("_User", "mobilePhoneNumber", phone).isEmpty()) {
            throw new AVException(214, "This mobile phone number has already been registered.");
        }
        CloudStore.SMS_CODES.remove(phone);
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("username", phone);
        fields.put("mobilePhoneNumber", phone);
        fields.put("role", body.get("role"));
        Map<String, Object> user = CloudStore.save("_User", fields);
        CloudStore.PASSWORDS.put((String) user.get("objectId"), body.getString("password"));
        return user;
    }
}
