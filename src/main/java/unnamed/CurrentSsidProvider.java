package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the active network and the SSID of the connected Wi-Fi network from the system services.
 * Null means unknown: no service, no connection, or no permission to read it.
 */
public final class CurrentSsidProvider {

    public static NetworkInfo activeNetworkInfo() {
        try {
            final ConnectivityManager cm = (ConnectivityManager) BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCurrentSsid() {
        try {
            final WifiManager wm = (WifiManager) BaseApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            final String ssid = info == null ? null : WifiUtil.unquote(info.getSSID());
            if (ssid == null || ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return null;
            }
            return ssid;
        } catch (Exception e) {
            return null;
        }
    }
}
