package vv.cc.tt.misc;

import android.content.Context;
import android.net.wifi.WifiManager;

public class Utils {

    // the Wi-Fi MAC address, or null when there is no Wi-Fi
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Null when the Wi-Fi service or its connection info is absent.
        return wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
    }
}
