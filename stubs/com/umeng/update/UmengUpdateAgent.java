// Stand-in for com.umeng.update.UmengUpdateAgent (Umeng update service): there is never a newer version here.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
