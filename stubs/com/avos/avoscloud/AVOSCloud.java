// Stand-in for com.avos.avoscloud.AVOSCloud (LeanCloud SDK): starts the in-process service and sends SMS codes.
// initialize empties the service (CloudStore) and defines the app's cloud code (BenCloud). Every answer is
// delivered on the main thread after the call returns, as the SDK does.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class AVOSCloud {

    static Context applicationContext;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
        CloudStore.reset();
        AVUser.changeCurrentUser(null, false);
        BenCloud.defineAll();
    }

    /**
     * Ignored here, while the SDK turns its debug logging on or off.
     */
    public static void setDebugLogEnabled(boolean enabled) {
    }

    /** Sends a fresh code to the phone, for registration. */
    public static void requestSMSCodeInBackground(String phone, RequestMobileCodeCallback callback) {
        sendSmsCode(phone);
        deliver(callback, null);
    }

    /** Stand-in only, for tests: the phone's inbox, i.e. the last SMS code sent to this number (null if none). */
    public static String lastSmsCode(String phone) {
        return CloudStore.SMS_INBOX.get(phone);
    }

    static void sendSmsCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CloudStore.SMS_CODES.put(phone, code);
        CloudStore.SMS_INBOX.put(phone, code);
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    static void deliver(final AVCallback callback, final AVException error) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.internalDone(error);
            }
        });
    }
}
