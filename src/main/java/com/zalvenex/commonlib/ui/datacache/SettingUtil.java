/*
 * Reads and writes the cached city coordinates in the app's private preferences file. Doubles are
 * stored as strings and parsed back, and a coordinate that was never set reads as 0.0.
 */
package com.zalvenex.commonlib.ui.datacache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.util.Globalconfig;

// 定位信息，存在 sp 中
public class SettingUtil {
    private static final String CITY_LAT = "city_lat";
    private static final String CITY_LON = "city_lon";
    private static final String CITY = "city";

    private static SharedPreferences getPreferences() {
        return BenbenApplication.getInstance().getSharedPreferences(Globalconfig.QX_CONFIG_FILE, Context.MODE_PRIVATE);
    }

    public static double getCityLat() {
        // Values written by the setters come from String.valueOf(double), which Double.parseDouble
        // reads back to the same number.
        return Double.parseDouble(getPreferences().getString(CITY_LAT, "0"));
    }

    public static double getCityLon() {
        return Double.parseDouble(getPreferences().getString(CITY_LON, "0"));
    }

    public static void setCityLat(double lat) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferences().edit().putString(CITY_LAT, String.valueOf(lat)).commit();
    }

    public static void setCityLon(double lon) {
        getPreferences().edit().putString(CITY_LON, String.valueOf(lon)).commit();
    }

    public static String getCity() {
        return getPreferences().getString(CITY, "");
    }
}
