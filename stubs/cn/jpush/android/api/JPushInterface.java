// Stand-in for cn.jpush.android.api.JPushInterface (JPush push service): no pushes arrive here; the device's
// registration id is made at the first call and stays the same for the run.
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {

    private static String registrationId;

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here, unlike JPush, whose init starts its push service.
     */
    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        return registrationId;
    }
}
