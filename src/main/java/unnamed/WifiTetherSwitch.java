/*
 * A profile action that turns Wi-Fi hotspot tethering on or off. isTetherSupported decides whether
 * the action is available. It caches the results of the tethering checks in two static Booleans
 * for the rest of the process, and apply, isSupported and isWifiTetherOn all depend on it.
 * getFeature reports why the action is unavailable. apply switches tethering directly on the main
 * thread, and from other threads it queues messages to the WifiUtil handler. The on/off state is
 * stored under the JSON key "so".
 */
package unnamed;

import android.annotation.SuppressLint;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class WifiTetherSwitch extends BaseToggleSetting {
    /**
     * Null until isTetherSupported gets past its API and Wi-Fi feature checks. It is then set to
     * false if tethering is unsupported, if the current user id is not 0, or if provisioning is
     * required without the connectivity permission, and it is not recomputed.
     */
    public static Boolean tetherSupported;
    /**
     * True when the system lists at least one tetherable interface; it is computed once, the first
     * time tetherSupported is true.
     */
    public static Boolean tetherPermissionsGranted;

    public static boolean isWifiTetherOn() {
        if (!WifiTetherSwitch.isTetherSupported()) {
            return false;
        }
        WifiManager wifiManager = ((CoreApp) BaseApp.getInstance()).getWifiManager();
        WifiUtil.WifiHandler wifiHandler = WifiUtil.getHandler();
        // A pending request overrides the reported state: 100 while enabling, 101 while disabling,
        // and otherwise the state read from the WifiManager.
        int state = wifiHandler.enablingTether.get() ? 100 : (wifiHandler.disablingTether.get() ? 101 : WifiUtil.getTetherState(wifiManager));
        // A pending enable (100), enabled and enabling all count as on; a pending disable (101)
        // counts as off.
        return state == WifiApHelper.STATE_ENABLED || state == WifiApHelper.STATE_ENABLING || state == 100;
    }

    public WifiTetherSwitch(boolean enabled) {
        this.enabled = enabled;
    }

    @SuppressLint("MissingPermission")
    public static boolean isTetherSupported() {
        CoreApp context = (CoreApp) BaseApp.getInstance();
        // On API 25 the MANAGE_USERS permission is required; this check is not cached, so it runs
        // on every call.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && !PermissionUtils.allGranted(context, "android.permission.MANAGE_USERS")) {
            return false;
        } else if (!WifiSwitchCondition.hasWifiFeature()) {
            return false;
        } else {
            if (tetherSupported == null) {
                boolean supported = TetheringUtil.isTetheringSupported(context.getConnectivityManager());
                tetherSupported = supported;
                if (supported && AppHelpers.getCurrentUserId() != 0) {
                    AppLog.logInfo(context, "wifi tether only support the main(first) user!");
                    tetherSupported = false;
                }

                if (tetherSupported && WifiApHelper.isProvisioningRequired(context) && !WifiApHelper.hasConnectivityInternalPermission(context)) {
                    AppLog.logInfo(context, "wifi tether cannot be supported on a provisioning device!");
                    tetherSupported = false;
                }
            }

            if (!tetherSupported) {
                return false;
            } else {
                if (tetherPermissionsGranted == null) {
                    String[] tetherable = TetheringUtil.getTetherableIfaces(context.getConnectivityManager());
                    tetherPermissionsGranted = tetherable != null && tetherable.length != 0;
                }

                // By this point tetherSupported is true. If interfaces are tetherable on a modern
                // device, support also requires the Wi-Fi settings add-on to be installed;
                // otherwise the result is true.
                return tetherPermissionsGranted && AddonSettings.isModernDevice() ? DeviceUtils.isPackageInstalled("com.lorsaza.gphone.aprofile.addon.WiFiSettings") : tetherSupported;
            }
        }
    }

    @Override
    public final boolean apply() {
        boolean success;
        if (!WifiTetherSwitch.isTetherSupported()) {
            CoreApp context = (CoreApp) BaseApp.getInstance();
            AppLog.logInfo(context, "wifi tether: system not support");
            success = false;
        } else if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = WifiUtil.getHandler();
            handler.removeMessages(100);
            handler.removeMessages(101);
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(enabled ? 100 : 101, 0L);
            handler.sendEmptyMessageDelayed(1000, 1L);
            success = true;
        } else {
            // On the main thread the switch runs right away. Pending on and off messages are
            // dropped first, so an earlier queued request cannot run afterwards and undo it.
            WifiUtil.WifiHandler wifiHandler = WifiUtil.getHandler();
            wifiHandler.removeMessages(100);
            wifiHandler.removeMessages(101);
            if (enabled) {
                success = wifiHandler.turnOnTether();
            } else {
                success = wifiHandler.turnOffTether();
            }
        }

        CoreApp context = (CoreApp) BaseApp.getInstance();
        // Logs, for example, "set wifi tether on, ok" or "set wifi tether off, error".
        StringUtils.logResult((new StringBuilder()).append("set wifi tether ").append(enabled ? "on" : "off"), success ? ", ok" : ", error", context);
        return success;
    }

    @Override
    public final String getTitle() {
        CoreApp context = (CoreApp) BaseApp.getInstance();
        return context.getString(R.string.action_wifi_tether_switch);
    }

    @Override
    public final void addPermissions(PermissionSet permSet) {
        permSet.addPermission("android.permission.CHANGE_WIFI_STATE");
        permSet.addPermission("android.permission.READ_PHONE_STATE");
        permSet.addPermission("android.permission.WRITE_SETTINGS");
    }

    @Override
    public final BaseAction invert() {
        // Returns an action that restores the present state; for example, with tethering on and
        // enabled false, it returns WifiTetherSwitch(true). It returns null when the present state
        // already matches enabled.
        boolean isTetherOn = WifiTetherSwitch.isWifiTetherOn();
        return isTetherOn != enabled ? new WifiTetherSwitch(isTetherOn) : null;
    }

    @Override
    public final String getKey() {
        return "wts";
    }

    @Override
    @SuppressLint("MissingPermission")
    public final Feature getFeature() {
        // On API 25 without MANAGE_USERS, reports Feature.current().
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            CoreApp context = (CoreApp) BaseApp.getInstance();
            if (!PermissionUtils.allGranted(context, "android.permission.MANAGE_USERS")) {
                return Feature.current();
            }
        }

        if (!WifiSwitchCondition.hasWifiFeature()) {
            return Feature.sysNotSupported();
        } else if (WifiTetherSwitch.isTetherSupported()) {
            return Feature.sysNotSupported();
        } else {
            try {
                // Reached only after isTetherSupported got past its early checks, so
                // tetherSupported is set. When tetherSupported is false, tetherPermissionsGranted
                // may still be null; unboxing it then throws, and the catch returns
                // sysNotSupported.
                if (!tetherSupported) {
                    CoreApp context = (CoreApp) BaseApp.getInstance();
                    if (!TetheringUtil.isTetheringSupported(context.getConnectivityManager())) {
                        return Feature.sysNotSupported();
                    }

                    if (AppHelpers.getCurrentUserId() != 0) {
                        return Feature.sysNotSupported();
                    }

                    if (WifiApHelper.isProvisioningRequired(context) && !WifiApHelper.hasConnectivityInternalPermission(context)) {
                        return Feature.current();
                    }
                }

                if (!tetherPermissionsGranted) {
                    return Feature.sysNotSupported();
                }

                // A modern device maps to the Wi-Fi settings add-on feature.
                return AddonSettings.isModernDevice() ? Feature.wifiSettings() : Feature.sysNotSupported();
            } catch (Throwable e) {
                return Feature.sysNotSupported();
            }
        }
    }

    @Override
    public final boolean isSupported() {
        return WifiTetherSwitch.isTetherSupported();
    }

    @Override
    public final String getTypeName() {
        return "WifiTetherSwitch";
    }

    @Override
    public final BaseAction parseJson(JSONObject jsonSetting) {
        WifiTetherSwitch action;
        // Null JSON, or a missing or non-boolean "so" value, yields an action that turns tethering
        // off; a parse failure is also reported.
        if (null == jsonSetting) {
            action = new WifiTetherSwitch(false);
        } else {
            try {
                boolean on = jsonSetting.getBoolean("so");
                action = new WifiTetherSwitch(on);
            } catch (JSONException e) {
                BaseApp.reportException("parse wifi tether", e);
                action = new WifiTetherSwitch(false);
            }
        }

        return action;
    }
}
