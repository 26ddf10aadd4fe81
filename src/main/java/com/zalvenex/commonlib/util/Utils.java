/*
 * Formats dates, checks for a network connection and shows short toasts.
 */
package com.zalvenex.commonlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.Date;

public class Utils {
    public static String getTime(Date date) {
        // A null date gives empty text; the fixed pattern shows date and time to the minute.
        return Globalhelp.getTimeFromDate(date, "yyyy-MM-dd HH:mm");
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all, reported as false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
