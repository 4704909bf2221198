/*
 * Controls Wi-Fi and the hotspot through WifiManager, a reflected access point state call, a root
 * command path and an add-on provider, and reports exceptions instead of throwing them.
 * WifiHandler, a single instance created lazily on the main looper, runs toggle and scan requests
 * arriving as message codes under AirplaneMode.lock, and notifies an execution error when a toggle
 * returns false. While a toggle waits for its target state, the handler's atomic flags are set,
 * and getCurrentState reports the Wi-Fi ones as 100 and 101. Turning the hotspot on first switches
 * Wi-Fi off and records this in the wifi_util preferences, so that turning the hotspot off can
 * switch Wi-Fi back on. Scan results are also gathered into SSID sets and stored as JSON in the
 * wifi_scan preferences whenever their hash changes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.ConnRecv;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.annotation.MainThread;

public final class WifiUtil {
    /**
     * Shared handler returned by getHandler; its flags are the state that getCurrentState reads.
     */
    public static WifiHandler instance;

    /**
     * Invokes the getWifiApState method prepared by WifiApHelper.initReflection; a missing method
     * is logged and an invocation failure is reported, and both cases return STATE_FAILED.
     */
    public static int getTetherState(@NonNull WifiManager wm) {
        WifiApHelper.initReflection();
        if (WifiApHelper.getWifiApStateMethod != null) {
            try {
                return ((Integer) WifiApHelper.getWifiApStateMethod.invoke(wm));
            }
            catch (Exception e) {
                BaseApp.reportException("get wifi ap status", e);
            }
        } else {
            RunLogHelper.logEvent(BaseApp.getInstance(), "no getWifiApState method");
        }

        return WifiApHelper.STATE_FAILED;
    }

    /**
     * Besides the four WifiApHelper states, 100 and 101 get the same delay labels that
     * wifiStateName uses, and any other value gets an UNKNOWN label built from it.
     */
    public static String tetherStateName(int value) {
        if (value == WifiApHelper.STATE_ENABLED) {
            return "ENABLED";
        } else if (value == WifiApHelper.STATE_ENABLING) {
            return "ENABLING";
        } else if (value == WifiApHelper.STATE_DISABLED) {
            return "DISABLED";
        } else if (value == WifiApHelper.STATE_DISABLING) {
            return "DISABLING";
        } else if (value == 100) {
            return "DELAY_ENABLING";
        } else if (value == 101) {
            return "DELAY_DISABLING";
        } else {
            return StringUtils.format("UNKNOWN(", value, ")");
        }
    }

    /**
     * Picks one of three paths: a root command on API 28 and above when root access is enabled,
     * the add-on provider on modern devices with the Wi-Fi add-on installed, or
     * WifiManager.setWifiEnabled otherwise. The result is true only when the chosen path reports
     * success, except on the root path, which returns true without checking the task's outcome.
     */
    public static boolean setWifiEnabled(@NonNull WifiManager wm, boolean enabled) {
        boolean bRet = false;

        // API 28+: toggle wifi with a root command when root access is enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            if (PrefWnd.isRootAccessEnabled(app)) {
                // The decoded command template is cached in DeviceTasks.pendingValue; a null or
                // failed decode is cached as an empty string, and an empty value makes the root
                // path return false without running anything.
                if (DeviceTasks.pendingValue == null) {
                    String cmd = null;
                    try {
                        cmd = Base642.decode("");
                    } catch (Exception e) {
                    }
                    DeviceTasks.pendingValue = cmd == null ? "" : cmd;
                }
                if (DeviceTasks.pendingValue.length() == 0) {
                    return bRet;
                }
                // The template receives enable or disable through String.format with Locale.US,
                // and SetWifiTask is given this single command.
                String[] cmds = {String.format(Locale.US, DeviceTasks.pendingValue, enabled ? "enable" : "disable")};
                new DeviceTasks.SetWifiTask(app, enabled).execute(cmds);
                return true;
            }
        }

        if (AddonSettings.isModernDevice() && AddonSettings.isWifiAddonInstalled()) {
            if (AddonSettings.isWifiAddonInstalled()) {
                final CoreApp app = (CoreApp) BaseApp.getInstance();
                // The provider call passes 1 or 0 and reads the boolean stored under :rs in the
                // returned bundle, which defaults to false; a false result is written to the app
                // log.
                bRet = ProviderCaller.call(app, IpcUriCache.getUri("com.lorsaza.gphone.aprofile.addon.WiFiSettings"),
                        "SetWiFiEnabled", enabled ? "1" : "0", IpcUriCache.buildBundle()).getBoolean(":rs", false);
                if (!bRet) {
                    AppLog.writeLog(app, "SetWiFiEnabled:(add-on) failed to set(" + enabled + ")");
                }
            }
        } else {
            try {
                bRet = wm.setWifiEnabled(enabled);
            } catch (Exception e) {
                BaseApp.reportException("set wifi " + enabled, e);
            }
        }

        return bRet;
    }

    public static int getWifiState(@NonNull WifiManager wm) {
        int state = WifiManager.WIFI_STATE_UNKNOWN;

        // Exceptions are reported and WIFI_STATE_UNKNOWN is returned, so callers comparing against
        // a target state just see a mismatch.
        try {
            state = wm.getWifiState();
        } catch (Exception e) {
            BaseApp.reportException("get wifi state", e);
        }

        return state;
    }

    @SuppressLint("MissingPermission")
    @Nullable
    public static List<ScanResult> getScanResults2() {
        try {
            return ((CoreApp) BaseApp.getInstance()).getWifiManager().getScanResults();
        } catch (Exception e) {
            BaseApp.reportException("failed to get wifi scan results", e);
        }

        return null;
    }

    /**
     * Runs toggles and scans one message at a time on its looper; the flags mark transitions in
     * progress and are read by getCurrentState.
     */
    public static final class WifiHandler extends Handler {
        // If the WiFi chip is currently turning on/off
        public final AtomicBoolean enablingWifi = new AtomicBoolean(false);
        public final AtomicBoolean disablingWifi = new AtomicBoolean(false);

        // If the WiFi tethering is currently turning on/off
        public final AtomicBoolean enablingTether = new AtomicBoolean(false);
        public final AtomicBoolean disablingTether = new AtomicBoolean(false);

        /**
         * Created by resetIdleTimer on the first command and acquired again by each later one;
         * only a handled 1000 message with no later 1000 message queued releases it.
         */
        public CpuWakeLock idleTimer;

        public WifiHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            Boolean onWifi = null;
            Boolean onTether = null;
            // Holding AirplaneMode.lock for the whole toggle, including its waits, serializes it
            // with any other code that locks the same object.
            synchronized (AirplaneMode.lock) {
                switch (msg.what) {
                    case 100: // turn on tether
                        resetIdleTimer();
                        onTether = turnOnTether();
                        break;

                    case 101: // turn off tether
                        resetIdleTimer();
                        onTether = turnOffTether();
                        break;

                    case 200: // turn on wifi
                        resetIdleTimer();
                        onWifi = turnOnWifi();
                        break;

                    case 201: // turn off wifi
                        resetIdleTimer();
                        onWifi = turnOffWifi();
                        break;

                    case 300: // start a scan
                        resetIdleTimer();
                        startWifiScan();
                        break;

                    case 1000: // release the idle timer
                        // The message being handled is already dequeued, so this finds a later
                        // 1000 message, which is left to release the wake lock.
                        if (hasMessages(1000)) {
                            break;
                        }
                        if (idleTimer != null) {
                            idleTimer.release();
                            idleTimer = null;
                        }
                        break;
                }
            }

            // Notifications are sent after the lock is released and only for a toggle that
            // returned false; scans and releases leave both results null.
            if (onWifi != null && !onWifi) {
                final CoreApp app = (CoreApp) BaseApp.getInstance();
                BaseAction.notifyExecError(app, app.getString(R.string.action_wifi_switch));
            }
            if (onTether != null && !onTether) {
                final CoreApp app = (CoreApp) BaseApp.getInstance();
                BaseAction.notifyExecError(app, app.getString(R.string.action_wifi_tether_switch));
            }
        }

        /**
         * Polls up to 50 times with 200 ms sleeps, so 50 × 200 ms = 10 s as the log says, then
         * checks once more; the return value reflects that final check.
         */
        public static boolean waitWifiState(WifiManager wm, int state)
        {
            boolean rs;

            for (int i = 50; i > 0; --i) {
                if (getWifiState(wm) == state)
                    break;
                SysUtil.sleepIfNotMain(200);
            }
            rs = (state == getWifiState(wm));
            if (!rs) {
                AppLog.writeLog((CoreApp) BaseApp.getInstance(), "wifi is still not "
                        + wifiStateName(state) + " after 10s");
            }

            return rs;
        }

        /**
         * Polls the access point state the same way waitWifiState polls Wi-Fi; a timeout is only
         * logged.
         */
        public static void waitTetherState(WifiManager wm, int state)
        {
            boolean rs;

            for (int i = 50; i > 0; --i) {
                if (getTetherState(wm) == state)
                    break;
                SysUtil.sleepIfNotMain(200);
            }
            rs = (state == getTetherState(wm));
            if (!rs) {
                AppLog.writeLog((CoreApp) BaseApp.getInstance(), "wifi tether is still not "
                        + tetherStateName(state) + " after 10s");
            }
        }

        /**
         * An active or starting hotspot is turned off first, with disablingTether set; the code
         * waits for it and then pauses for 1 s. Only the Wi-Fi call decides the result, and the
         * hotspot outcome is just logged.
         */
        public final boolean turnOnWifi()
        {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            final WifiManager wm = app.getWifiManager();
            boolean rs;

            final int ts = getTetherState(wm);
            if (ts == WifiApHelper.STATE_ENABLED || ts == WifiApHelper.STATE_ENABLING) {
                disablingTether.set(true);
                rs = WifiApHelper.setApEnabled(wm, false);
                AppLog.logInfo(app, "auto turn off wifi tether, ".concat(rs ? "ok" : "fail"));
                waitTetherState(wm, WifiApHelper.STATE_DISABLED);
                SysUtil.sleepIfNotMain(1000);
                disablingTether.set(false);
            }

            enablingWifi.set(true);
            rs = setWifiEnabled(wm, true);
            AppLog.logInfo(app, "turn on wifi, ".concat(rs ? "ok" : "fail"));
            // When the enable call failed, no wait happens and enablingWifi is cleared at once.
            if (rs) {
                waitWifiState(wm, WifiManager.WIFI_STATE_ENABLED);
            }
            enablingWifi.set(false);

            return rs;
        }

        /**
         * A hotspot that is already on or enabling, or an airplane mode switch in progress, counts
         * as success, so no error is notified.
         */
        public final boolean turnOnTether()
        {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            final WifiManager wm = app.getWifiManager();
            boolean rs;

            int ts = getTetherState(wm);
            if (ts == WifiApHelper.STATE_ENABLED || ts == WifiApHelper.STATE_ENABLING) {
                AppLog.writeLog(app, "abort due to wifi tether already on");
                return true;
            }

            if (AirplaneMode.isSwitching()) {
                AppLog.writeLog(app, "abort due to airplane is on");
                return true;
            }

            final int ws = getWifiState(wm);
            AppLog.logInfo(app, "wifi state:" + wifiStateName(ws));
            if (ws == WifiManager.WIFI_STATE_ENABLED || ws == WifiManager.WIFI_STATE_ENABLING) {
                disablingWifi.set(true);
                rs = setWifiEnabled(wm, false);
                AppLog.logInfo(app, "auto turn off wifi, ".concat(rs ? "ok" : "fail"));
                // wft is set to true even when disabling Wi-Fi failed; turnOffTether reads it to
                // decide whether to restore Wi-Fi.
                JsonPrefs prefs = CacheRegistry.getOrCreate((CoreApp) BaseApp.getInstance(), "jpref", "wifi_util");
                JsonPrefs.Editor editor = prefs.new Editor();
                editor.putBoolean("wft", true);
                editor.apply();
                waitWifiState(wm, WifiManager.WIFI_STATE_DISABLED);
                SysUtil.sleepIfNotMain(1000);
                disablingWifi.set(false);
            }

            enablingTether.set(true);
            rs = WifiApHelper.setApEnabled(wm, true);
            AppLog.logInfo(app, "turn on wifi tether, ".concat(rs ? "ok" : "fail"));
            // The wait runs whatever setApEnabled returned, and the result comes only from that
            // call.
            waitTetherState(wm, WifiApHelper.STATE_ENABLED);
            enablingTether.set(false);
            return rs;
        }

        public final boolean turnOffTether()
        {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            final WifiManager wm = app.getWifiManager();
            boolean rs;

            int ts = getTetherState(wm);
            // A hotspot that is already off or disabling counts as success, and wft is then left
            // as it is.
            if (ts == WifiApHelper.STATE_DISABLED || ts == WifiApHelper.STATE_DISABLING) {
                AppLog.writeLog(app, "abort due to wifi tether already off");
                return true;
            }

            disablingTether.set(true);
            rs = WifiApHelper.setApEnabled(wm, false);
            AppLog.logInfo(app, "turn off wifi tether, ".concat(rs ? "ok" : "fail"));
            waitTetherState(wm, WifiApHelper.STATE_DISABLED);
            disablingTether.set(false);

            // Turn Wi-Fi back on if it was turned off for tethering
            JsonPrefs prefs = CacheRegistry.getOrCreate((CoreApp) BaseApp.getInstance(), "jpref", "wifi_util");
            if (prefs.getBoolean("wft", false)) {
                enablingWifi.set(true);
                // wft is cleared before the restore attempt, so a failed restore is not tried
                // again by a later call.
                JsonPrefs.Editor editor = prefs.new Editor();
                editor.putBoolean("wft", false);
                editor.apply();
                boolean wifiOn = setWifiEnabled(wm, true);
                AppLog.logInfo(app, "auto turn on wifi, ".concat(wifiOn ? "ok" : "fail"));
                // After this first wait, up to five more attempts follow, logged as #2 to #6; each
                // one pauses 1 s, stops once Wi-Fi is enabled, and otherwise retries and waits up
                // to 10 s again.
                waitWifiState(wm, WifiManager.WIFI_STATE_ENABLED);
                // retry while Wi-Fi is still not on
                for (int i = 2; i < 7; ++i) {
                    SysUtil.sleepIfNotMain(1000);
                    if (getWifiState(wm) == WifiManager.WIFI_STATE_ENABLED)
                        break;
                    wifiOn = setWifiEnabled(wm, true);
                    AppLog.logInfo(app, "auto turn on wifi #" + i + (wifiOn ? ", ok" : ", fail"));
                    if (waitWifiState(wm, WifiManager.WIFI_STATE_ENABLED))
                        break;
                }
                enablingWifi.set(false);
            }

            // The result reflects only the hotspot disable; the Wi-Fi restore is logged but not
            // returned.
            return rs;
        }

        /**
         * The current state is not checked first, and the wait is skipped when the disable call
         * failed.
         */
        public final boolean turnOffWifi()
        {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            final WifiManager wm = app.getWifiManager();
            boolean rs;

            disablingWifi.set(true);
            rs = setWifiEnabled(wm, false);
            AppLog.logInfo(app, "turn off wifi, ".concat(rs ? "ok" : "fail"));
            if (rs) {
                waitWifiState(wm, WifiManager.WIFI_STATE_DISABLED);
            }
            disablingWifi.set(false);
            return rs;
        }

        /**
         * When startScan returns false, the scan-result action is still broadcast, so its
         * receivers hear back although no scan started; a thrown Throwable is reported and returns
         * false without that broadcast.
         */
        public static boolean startWifiScan() {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            final WifiManager wm = app.getWifiManager();
            try {
                AppLog.logInfo(app, "start to scan wifi aps");
                final boolean rs = wm.startScan();
                if (!rs) {
                    AppLog.writeLog(app, "failed to start scan wifi aps");
                    ConnRecv.sendAction(app, "com.lorsaza.gphone.ap.conn.WifiScanResultAvail");
                }
                return rs;
            } catch (Throwable e) {
                BaseApp.reportException("failed to start scan wifi aps", e);
            }

            return false;
        }

        public final void resetIdleTimer()
        {
            if (idleTimer == null)
                idleTimer = new CpuWakeLock(60000 + 60000, "WifiUtil");
            idleTimer.acquire();
        }
    }

    /**
     * 100 and 101 are the values getCurrentState returns while the handler's Wi-Fi flags are set.
     */
    public static String wifiStateName(int value) {
        switch (value) {
            case WifiManager.WIFI_STATE_ENABLED:
                return "ENABLED";

            case WifiManager.WIFI_STATE_ENABLING:
                return "ENABLING";

            case WifiManager.WIFI_STATE_DISABLED:
                return "DISABLED";

            case WifiManager.WIFI_STATE_DISABLING:
                return "DISABLING";

            case 100:
                return "DELAY_ENABLING";

            case 101:
                return "DELAY_DISABLING";
        }

        return StringUtils.format("UNKNOWN(", value, ")");
    }

    @NonNull
    public static WifiHandler getHandler() {
        // Built on the main looper, so every message it handles runs on the main thread.
        if (instance == null) {
            instance = new WifiHandler(Looper.getMainLooper());
        }
        return instance;
    }

    /**
     * Enabling wins when both flags are set; the tether flags are not consulted, and otherwise the
     * live WifiManager state is returned.
     */
    public static int getCurrentState(WifiManager wm) {
        final WifiHandler wh = getHandler();
        if (wh.enablingWifi.get()) {
            return 100;
        }
        if (wh.disablingWifi.get()) {
            return 101;
        }

        return getWifiState(wm);
    }

    /**
     * Pending scans and releases are dropped first, so only one pair stays queued; the release is
     * posted 1 ms after the scan, for example at 1000 and 1001 ms when immediately is false, so it
     * is handled after the scan that acquired the wake lock.
     */
    public static void scheduleChecks(boolean immediately) {
        final WifiHandler handler = getHandler();
        handler.removeMessages(300);
        handler.removeMessages(1000);

        long delay = immediately ? 0 : 1000;
        handler.sendEmptyMessageDelayed(300, delay);
        handler.sendEmptyMessageDelayed(1000, ++delay);
    }

    public static boolean canToggleInAirplane(CoreApp app) {
        // API 28+: toggling wifi in the airplane mode needs the Root access
        //  setting or the NETWORK_SETTINGS permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AirplaneMode.isSwitching()) {
            final boolean ra = PrefWnd.isRootAccessEnabled(app);
            boolean ns = false;
            try {
                // A permission check that throws counts as not granted.
                ns = PermissionUtils.allGranted(app, "android.permission.NETWORK_SETTINGS");
            } catch (Throwable e) {
            }
            if (!ra && !ns) {
                AppLog.writeLog(app, "enable the Root access setting for toggling wifi in the airplane mode");
                return false;
            }
        }

        // Reached on API levels below 28, when airplane mode is not switching, or when either root
        // access or the permission is available.
        return true;
    }

    /**
     * Get ssid without quotes.
     *
     * @param ssid : in with quotes or not
     * @return SSID without quotes
     */
    public static String unquote(String ssid) {
        // Null is returned as is; trimming happens before and after the quotes are removed, so '
        // "Home " ' becomes 'Home', while a lone quote or inner quotes are kept.
        if (ssid != null) {
            ssid = ssid.trim();
            if (ssid.length() >= 2 && ssid.charAt(0) == '\"'
                    && ssid.charAt(ssid.length() - 1) == '\"') {
                ssid = ssid.substring(1, ssid.length() - 1).trim();
            }
        }
        return ssid;
    }

    public static boolean collectSsids(Set<String> ssids, int least_signal_level)
    {
        ArrayList<WifiScanEntry> wifis;
        WifiScanEntry wife;
        String ssid;
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        // Live scan results are used when no scan time has been saved; otherwise the stored
        // results are used.
        if (WifiScanEntry.getLastScanTime() == 0) {
            wifis = WifiScanEntry.fromScanResults(WifiUtil.getScanResults2());
        } else {
            wifis = WifiScanEntry.loadScanResults();
        }

        AppLog.logInfo(app, "get avail wifi ssids");
        WifiScanEntry.logScanResults(app, wifis);
        // A negative least_signal_level disables the level filter; with 2, entries below level 2
        // are skipped, and empty SSIDs are always skipped.
        for (int i = 0, cnt = wifis.size(); i < cnt; ++i) {
            wife = wifis.get(i);
            // Filter signal level less than
            if ((least_signal_level >= 0) && (wife.signalLevel < least_signal_level))
                continue;
            if (TextUtils.isEmpty(wife.ssid)) {
                continue;
            }
            ssids.add(wife.ssid.trim());
        }

        ssid = CurrentSsidProvider.getCurrentSsid();
        if (ssid != null)
            ssids.add(ssid);

        // The result also counts entries already in the set before the call, so a caller passing a
        // non-empty set always gets true.
        return (ssids.size() > 0);
    }

    public static boolean saveScanResults(Context ctx, boolean dump)
    {
        boolean updated = false;
        // Either location permission is enough; with neither, nothing is read and false is
        // returned.
        int prms = PermissionUtils.countGranted(ctx, new String[] {
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"});
        if (prms < 1) // not enough permissions
            return false;

        List<ScanResult> srs = WifiUtil.getScanResults2();
        boolean skip_save;
        synchronized (WifiScanEntry.class) {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            final JsonPrefs prefs = CacheRegistry.getOrCreate(app, "jpref", "wifi_scan");
            final String old_ah = prefs.getString("ah", "");
            String new_ah = "";
            ArrayList<String> ssids = null;

            WifiScanEntry wse;
            JSONArray srs_ja = new JSONArray();
            JSONObject jobj;
            if (srs != null) {
                ssids = new ArrayList<>();
                wse = new WifiScanEntry();
                // One WifiScanEntry is refilled for each result, so each JSON object records the
                // values as they are at that point; null results are skipped, and every entry is
                // stored even when its SSID is left out of the hash.
                for (ScanResult sr : srs) {
                    if (sr == null)
                        continue;
                    wse.fillFromScanResult(sr);
                    if ((wse.ssid != null) && (wse.signalLevel >= 2)) {
                        ssids.add(wse.ssid);
                    }
                    try {
                        jobj = new JSONObject();
                        jobj.put("s", wse.ssid);
                        jobj.put("l", wse.level);
                        jobj.put("i", wse.signalLevel);
                        jobj.put("e", wse.timestamp);
                        srs_ja.put(jobj);
                    } catch (JSONException e) {
                    }
                }
                if (ssids.size() > 0) {
                    // The hash covers only the sorted SSIDs at signal level 2 or above, so changes
                    // in order or level that keep the same set do not trigger a save; for example,
                    // a scan of B then A matches a stored hash of A, B.
                    Collections.sort(ssids);
                    new_ah = ColorUtilsHelper.md5OfString(ssids.toString());
                    if (new_ah == null)
                        new_ah = "";
                }
            }
            // A null scan list, or one with no qualifying SSIDs, gives an empty hash, which
            // matches an empty stored hash and skips the save.
            skip_save = (old_ah.equals(new_ah));
            if (!skip_save) {
                JsonPrefs.Editor editor = prefs.new Editor();
                // Clearing removes every wifi_scan key, so sr is absent when the scan produced no
                // entries, while ah and ut are always rewritten.
                editor.clear();
                if (srs_ja.length() > 0) {
                    editor.putObject(srs_ja, "sr");
                }
                editor.putObject(new_ah, "ah");
                editor.putLong(System.currentTimeMillis(), "ut");
                editor.apply();
                updated = true;
            }
        }

        if (dump) {
            AppLog.logInfo(ctx, "wifi scan data " + (updated ? "updated" : "not change"));
        }
        if (updated) {
            WifiScanEntry.logScanResults(ctx, WifiScanEntry.fromScanResults(srs));
        }
        return updated;
    }
}
