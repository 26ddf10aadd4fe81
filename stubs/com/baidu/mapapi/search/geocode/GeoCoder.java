// Stand-in for com.baidu.mapapi.search.geocode.GeoCoder (Baidu map SDK). There is no map service here: a reverse
// lookup answers RESULT_NOT_FOUND unless setTestAddress has given the address the service would find. The
// answer reaches the listener on the main looper after the call returns, as the SDK does.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private static String serviceAddress;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    /** Sets the address the map service finds for any position from now on; null means none. For tests and the launcher. */
    public static void setTestAddress(String address) {
        serviceAddress = address;
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false, sending nothing, when the request cannot be made (destroyed, or no position). */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final String address = serviceAddress;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onGetReverseGeoCodeResult(address == null
                        ? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                        : new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, address));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
