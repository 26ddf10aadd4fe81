// Stand-in for com.baidu.mapapi.SDKInitializer (Baidu map SDK): there is no map service here; it starts nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
