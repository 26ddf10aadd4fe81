// Stand-in for com.baidu.location.LocationClient (Baidu location SDK). There is no positioning device here:
// the device's fix is what setTestLocation was given (none at first). After start(), each requestLocation()
// delivers that fix to the registered listeners on the main looper, after the call returns, as the SDK does;
// without a fix it delivers null, which LocationManager treats as "no location".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation deviceFix;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    /** Sets the fix the device reports from now on; null means no fix. For tests and the launcher. */
    public static void setTestLocation(BDLocation location) {
        deviceFix = location;
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Returns 0 when the request is made, 1 when the client is not started (the SDK's codes). */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final BDLocation fix = deviceFix;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
        return 0;
    }
}
