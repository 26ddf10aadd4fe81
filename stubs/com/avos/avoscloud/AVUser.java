// Stand-in for com.avos.avoscloud.AVUser (LeanCloud SDK): a user of the service (class "_User") and its
// sign-in service: sign-in by mobile number and password, password reset by SMS code, the current user.
// Users are made by PaasClient's "usersByMobilePhone" registration.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVUser extends AVObject {

    private static AVUser currentUser;

    @Override
    public String getClassName() {
        return "_User";
    }

    public String getUsername() {
        return getString("username");
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The save flag is ignored here: the current user lives only in this static field for the run.
     * With save true, the SDK also keeps the user on the device.
     */
    public static void changeCurrentUser(AVUser user, boolean save) {
        currentUser = user;
    }

    public static <T extends AVUser> void loginByMobilePhoneNumberInBackground(String phone, String password,
            final LogInCallback<T> callback, Class<T> userClass) {
        // The lookup and password check run on the calling thread before this returns, and only
        // the answer is posted. The SDK signs in over the network in the background.
        T user = null;
        AVException error = null;
        List<Map<String, Object>> found = CloudStore.find("_User", "mobilePhoneNumber", phone);
        if (found.isEmpty()) {
            error = new AVException(211, "Could not find user: no user has this mobile phone number.");
        } else if (password == null || !password.equals(CloudStore.PASSWORDS.get(found.get(0).get("objectId")))) {
            error = new AVException(210, "The mobile phone number and password mismatch.");
        } else {
            try {
                user = userClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            AVUtils.copyPropertiesFromMapToAVObject((Map<String, Object>) CloudStore.wire(found.get(0)), user);
            changeCurrentUser(user, true);
        }
        final T signedIn = user;
        final AVException failure = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(signedIn, failure);
            }
        });
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, RequestMobileCodeCallback callback) {
        AVException error = null;
        if (CloudStore.find("_User", "mobilePhoneNumber", phone).isEmpty()) {
            error = new AVException(213, "No user has this mobile phone number.");
        } else {
            AVOSCloud.sendSmsCode(phone);
        }
        AVOSCloud.deliver(callback, error);
    }

    public static void resetPasswordBySmsCodeInBackground(String smsCode, String newPassword,
            UpdatePasswordCallback callback) {
        AVException error = new AVException(603, "Invalid SMS code.");
        for (Map.Entry<String, String> sent : new HashMap<String, String>(CloudStore.SMS_CODES).entrySet()) {
            List<Map<String, Object>> found = CloudStore.find("_User", "mobilePhoneNumber", sent.getKey());
            if (sent.getValue().equals(smsCode) && !found.isEmpty()) {
                CloudStore.PASSWORDS.put((String) found.get(0).get("objectId"), newPassword);
                CloudStore.SMS_CODES.remove(sent.getKey());
                error = null;
                break;
            }
        }
        AVOSCloud.deliver(callback, error);
    }
}
