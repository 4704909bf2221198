/*
 * Detects whether the companion add-on packages are installed, and writes system settings through
 * the system-settings add-on. setSysSetting wraps the key and value into a command bundle with
 * buildSettingBundle. If isSysAddonReady passes, it sends that bundle as a provider call;
 * otherwise it falls back to a remote-control broadcast. The static flags record only successful
 * checks, so an absent add-on is looked up again on every call. The info and log helpers return
 * "not installed\n" before touching an add-on that was not found.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import com.lorsaza.gphone.ap.main.CoreApp;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddonSettings {
    /**
     * A flag turns true after the first successful check and is never reset, so an add-on removed
     * later still reads as present until the process restarts.
     */
    public static boolean sysAddonFound;
    public static boolean btAddonFound;
    public static boolean sysAddonVersionOk;
    public static boolean wifiAddonFound;

    /**
     * Returns true only when the provider call reports true under ":rs", or when the broadcast
     * path gets a non-null result from sendCommand.
     */
    public static boolean setSysSetting(Number value, String key) {
        boolean result = false;
        if (isSysAddonReady()) {
            CoreApp app = (CoreApp) BaseApp.getInstance();
            Bundle extra = buildSettingBundle(key, value);
            Bundle request;
            // If JSON building failed, the request stays null and the provider call is still made
            // with null extras, which yields false unless the add-on answers otherwise.
            if (extra != null) {
                CoreApp self = (CoreApp) BaseApp.getInstance();
                // The caller's package name, display name and the "set" command are added to a
                // copy, leaving the bundle from buildSettingBundle unchanged.
                request = new Bundle(extra);
                request.putString("pkg_name", self.getPackageName());
                request.putString("app_name", self.getDisplayName());
                request.putString("cmd", "set");
            } else {
                request = null;
            }
            // A missing ":rs" key counts as failure because the default passed is false.
            result = ProviderCaller.call(app, IpcUriCache.getUri("com.lorsaza.gphone.aprofile.addon.SysSettings"),
                    "SysSetting", null, request).getBoolean(":rs", false);
            if (!result) {
                AppLog.writeLog(app, "SysSetting:(add-on) failed to set Settings.System: " + key + "/" + value);
            }
        } else {
            // older add-on versions are driven through the remote control broadcast
            Bundle extra = buildSettingBundle(key, value);
            // When the bundle could not be built, the fallback path sends nothing and the method
            // returns false.
            if (extra != null) {
                if (ThirdPartyApiHelper.sendCommand("com.lorsaza.gphone.aprofile.addon.SysSettings",
                        "com.lorsaza.gphone.aprofile.RemoteControlAction",
                        "com.lorsaza.gphone.aprofile.permission.ReceiveRemoteControlAction", "set", extra,
                        null, null) != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Puts the setting into a JSON object under "cmd_data". For key "screen_brightness" and value
     * 128 the string is {"type":"system","name":"screen_brightness","val":128}. Returns null if
     * JSONException is thrown.
     */
    public static Bundle buildSettingBundle(String key, Number value) {
        Bundle extra = null;
        try {
            JSONObject json = new JSONObject();
            json.put("type", "system");
            json.put("name", key);
            json.put("val", value);
            extra = new Bundle();
            extra.putString("cmd_data", json.toString());
        } catch (JSONException ignored) {
        }
        return extra;
    }

    public static boolean isSysAddonReady() {
        if (sysAddonVersionOk) {
            return true;
        }

        boolean result = false;
        PackageManager pkgMgr = BaseApp.getInstance().getPackageManager();
        try {
            PackageInfo pInfo = pkgMgr.getPackageInfo("com.lorsaza.gphone.aprofile.addon.SysSettings", 0);
            if (null != pInfo) {
                // Only the last five decimal digits of versionCode are compared. For example,
                // 1002050 % 100000 = 2050, which passes, while 1001999 gives 1999, which fails.
                result = (pInfo.versionCode % 100000) >= 2000;
                sysAddonVersionOk = result;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static boolean isSysAddonInstalled() {
        if (sysAddonFound) {
            return true;
        }
        if (DeviceUtils.isPackageInstalled("com.lorsaza.gphone.aprofile.addon.SysSettings")) {
            sysAddonFound = true;
            return true;
        }
        return false;
    }

    public static boolean isBtAddonInstalled() {
        if (btAddonFound) {
            return true;
        }
        if (DeviceUtils.isPackageInstalled("com.lorsaza.gphone.aprofile.addon.BtSettings")) {
            btAddonFound = true;
            return true;
        }
        return false;
    }

    public static boolean isWifiAddonInstalled() {
        if (wifiAddonFound) {
            return true;
        }
        if (DeviceUtils.isPackageInstalled("com.lorsaza.gphone.aprofile.addon.WiFiSettings")) {
            wifiAddonFound = true;
            return true;
        }
        return false;
    }

    public static String getBtInfo(BaseApp app) {
        if (!isBtAddonInstalled()) {
            return "not installed\n";
        } else {
            return DeviceUtils.dumpPermissions(app, "com.lorsaza.gphone.aprofile.addon.BtSettings");
        }
    }

    public static String getBtLog(BaseApp app) {
        if (!isBtAddonInstalled()) {
            return "not installed\n";
        } else {
            // The first log line reports whether the add-on is in the stopped state, and it is
            // returned even when the add-on supplies no log.
            String log = "app frozen: " + PackageUtils.isAppStopped((CoreApp) BaseApp.getInstance(), "com.lorsaza.gphone.aprofile.addon.BtSettings");
            Uri uri = IpcUriCache.getUri("com.lorsaza.gphone.aprofile.addon.BtSettings");
            String addonLog = null;
            BaseBundle logBundle = ProviderCaller.call(app, uri, "GetLog", null, IpcUriCache.buildBundle());
            // The add-on's log text is read from key "l" only when the call reports success under
            // ":rs"; otherwise only the stopped-state line is returned.
            if (logBundle.getBoolean(":rs", false)) {
                addonLog = logBundle.getString("l", null);
            }
            return addonLog != null ? StringUtils.joinWith(log, "\n", addonLog) : log;
        }
    }

    public static String getWifiLog(BaseApp app) {
        if (!isWifiAddonInstalled()) {
            return "not installed\n";
        } else {
            return DeviceUtils.dumpPermissions(app, "com.lorsaza.gphone.aprofile.addon.WiFiSettings");
        }
    }

    public static boolean hasShellAccess() {
        return DeviceInfoUtils.targetsAndroid13((CoreApp) BaseApp.getInstance());
    }

    /**
     * True only when the device runs Android 10 or newer and the app's target SDK is at least API
     * 29 (Q); one of the two alone is not enough.
     */
    public static boolean isModernDevice() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return DeviceInfoUtils.isAndroid10OrNewer() &&
                SdkVersions.getTargetSdk(app) >= Build.VERSION_CODES.Q;
    }
}
