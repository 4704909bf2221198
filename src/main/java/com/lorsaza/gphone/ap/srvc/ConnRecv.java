package com.lorsaza.gphone.ap.srvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import unnamed.MobileDataConnectTask;

/**
 * Registered by BgSrvc for connectivity, Wi-Fi on/off, network state and scan results. Changes are
 * handed on to SysRecv as com.lorsaza.gphone.ap.conn.* local broadcasts.
 */
public final class ConnRecv extends BroadcastReceiver {
    /** sync on this (ConnRecv.class) */
    public static int connFlags;
    /** Last reported connection state of Wi-Fi and mobile data: -1 unknown, 0 down, 1 up. */
    public static int wifiState = -1;
    public static int mobileState = -1;
    /** Set at app init: type and state (1 connected, 0 not) of the active network, and the Wi-Fi SSID. */
    public static int lastNetworkType = -1;
    public static int networkConnected = -1;
    public static String currentSsid;
    /** Set at app init: the task that reports a mobile data connection. */
    public static MobileDataConnectTask mobileDataTask;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                sendAction(context, "com.lorsaza.gphone.ap.conn.WifiScanResultAvail");
                break;
            // Only the settled states are reported, as BtRecv does for Bluetooth.
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        sendAction(context, "com.lorsaza.gphone.ap.conn.WifiOptOn");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        sendAction(context, "com.lorsaza.gphone.ap.conn.WifiOptOff");
                        break;
                }
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    updateWifi(context, info.isConnected());
                }
                break;
            }
            case ConnectivityManager.CONNECTIVITY_ACTION: {
                ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo active = null == mgr ? null : mgr.getActiveNetworkInfo();
                boolean connected = null != active && active.isConnected();
                updateWifi(context, connected && active.getType() == ConnectivityManager.TYPE_WIFI);
                updateMobile(context, connected && active.getType() == ConnectivityManager.TYPE_MOBILE);
                break;
            }
        }
    }

    // Only a change from the last reported state is sent on.
    private static void updateWifi(Context context, boolean connected) {
        synchronized (ConnRecv.class) {
            if (wifiState == (connected ? 1 : 0)) {
                return;
            }
            wifiState = connected ? 1 : 0;
        }
        sendAction(context, connected ? "com.lorsaza.gphone.ap.conn.WifiConnected"
                : "com.lorsaza.gphone.ap.conn.WifiDisconnected");
    }

    private static void updateMobile(Context context, boolean connected) {
        synchronized (ConnRecv.class) {
            if (mobileState == (connected ? 1 : 0)) {
                return;
            }
            mobileState = connected ? 1 : 0;
        }
        sendAction(context, connected ? "com.lorsaza.gphone.ap.conn.MobileDataConnected"
                : "com.lorsaza.gphone.ap.conn.MobileDataDisconnected");
    }

    public static void sendAction(Context context, String action) {
        BgSrvc.sendLocalBroadcast(context, action, null);
    }
}
