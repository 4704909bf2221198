/*
 * Turns the Wi-Fi hotspot on or off and answers hotspot-related capability questions. On API 25
 * and later, setApEnabled first tries the tethering start and stop methods that TetheringUtil
 * loads for ConnectivityManager. When those are skipped, absent or fail, it falls back to a
 * reflective WifiManager.setWifiApEnabled call. initReflection fills the shared Method fields and
 * hotspot state codes once, guarded by reflectionInitialized. isProvisioningRequired combines a
 * framework array resource, a system property and the carrier configuration.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;

import java.lang.reflect.Method;

public final class WifiApHelper {

    /**
     * These stay null until initReflection runs, and remain null when WifiManager has no such
     * public method.
     */
    public static Method setWifiApEnabledMethod;
    public static Method getWifiApStateMethod;

    public static boolean reflectionInitialized;

    /**
     * Fallback state codes, overwritten by WifiManager's WIFI_AP_STATE_* constants when
     * initReflection can read them.
     */
    public static int STATE_DISABLING = 10;

    public static int STATE_DISABLED = 11;

    public static int STATE_ENABLING = 12;

    public static int STATE_ENABLED = 13;

    public static int STATE_FAILED = 14;

    public static boolean isProvisioningRequired(BaseApp c) {
        // A zero id means the resource was not found, which counts as no provisioning.
        int configId = ResourceUtils.getArrayResourceId("config_mobile_hotspot_provision_app");
        if (configId != 0) {
            try {
                String[] appNames = c.getResources().getStringArray(configId);
                // A true net.tethering.noprovisioning property, or a null array, turns
                // provisioning off.
                if (DeviceUtils.getBooleanProperty("net.tethering.noprovisioning") || appNames == null) {
                    return false;
                }

                // The carrier config is read only when READ_PHONE_STATE is granted. A false
                // entitlement flag there turns provisioning off, and any error falls through to
                // the array check.
                if (PermissionUtils.allGranted(c, "android.permission.READ_PHONE_STATE")) {
                    try {
                        CarrierConfigManager configManager = (CarrierConfigManager) c
                                .getSystemService("carrier_config");
                        PersistableBundle bundle = configManager.getConfig();
                        if (!bundle.getBoolean("require_entitlement_checks_bool")) {
                            return false;
                        }
                    } catch (Throwable ignore) {

                    }

                }

                // Provisioning is reported only for an array of exactly two entries; zero, one or
                // three entries give false.
                return appNames.length == 2;
            } catch (Throwable ignore) {

            }
        }

        return false;
    }

    /**
     * Returns true as soon as a tethering call completes without error, without waiting for the
     * hotspot to change state; otherwise the legacy reflective path decides.
     */
    public static boolean setApEnabled(WifiManager wm, boolean isEnable) {
        // on Android 7.1 (API 25) the tethering calls are only tried with MANAGE_USERS granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Context cxt = BaseApp.getInstance();
            if (cxt != null && (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1
                    || PermissionUtils.allGranted(cxt, "android.permission.MANAGE_USERS"))) {
                ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (isEnable) {
                    TetheringUtil.loadStartTetheringMethods();
                    if (TetheringUtil.startTetheringMethod != null) {
                        // The callback is built only on API 26 and later. Older releases pass
                        // null, and a failed construction also leaves it null.
                        TetheringStartCallback callback = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                callback = new TetheringStartCallback();
                            } catch (Exception e) {
                                BaseApp.reportException("start wifi ap", e);
                            }
                        }
                        try {
                            // If this call throws, the error is reported and control drops through
                            // to the legacy setWifiApEnabled path below instead of returning
                            // false.
                            TetheringUtil.startTetheringMethod.invoke(cm, 0, false, callback);
                            return true;
                        } catch (Exception e) {
                            BaseApp.reportException("start wifi ap", e);
                        }
                    }
                } else {
                    TetheringUtil.loadStartTetheringMethods();
                    if (TetheringUtil.stopTetheringMethod != null) {
                        try {
                            TetheringUtil.stopTetheringMethod.invoke(cm, 0);
                            return true;
                        } catch (Exception e) {
                            BaseApp.reportException("stop wifi ap", e);
                        }
                    }
                }
            }
        }

        // Reached below API 25, when the context or permission check fails, when a tethering
        // method is missing, or when its call threw.
        initReflection();
        if (setWifiApEnabledMethod == null) {
            RunLogHelper.logEvent(BaseApp.getInstance(), "no setWifiApEnabled method");
            return false;
        }

        try {
            // A null configuration is passed with the requested state. A null result fails to
            // unbox, is reported, and yields false.
            Object ret = setWifiApEnabledMethod.invoke(wm, null, isEnable);
            return (Boolean) ret;
        } catch (Exception e) {
            BaseApp.reportException("set wifi ap " + (isEnable ? "on" : "off"), e);
        }

        return false;
    }

    /**
     * Any exception from the permission check counts as not granted.
     */
    public static boolean hasConnectivityInternalPermission(BaseApp c) {
        try {
            return PermissionUtils.allGranted(c, "android.permission.CONNECTIVITY_INTERNAL");
        } catch (Throwable e) {
            return false;
        }
    }

    public static void initReflection() {
        if (reflectionInitialized) {
            return;
        }
        // The flag is set before the lookups, so a failed lookup is not retried on later calls.
        reflectionInitialized = true;

        try {
            setWifiApEnabledMethod = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
        } catch (Exception ignore) { }
        try {
            getWifiApStateMethod = WifiManager.class.getMethod("getWifiApState");
        } catch (Exception ignore) { }
        try {
            WifiManager.class.getMethod("isWifiApEnabled");
        } catch (Exception ignore) { }
        try {
            WifiManager.class.getMethod("getWifiApConfiguration");
        } catch (Exception ignore) { }

        // All five constants are read in one try, so a missing field stops the rest: earlier ones
        // keep the values read and later ones keep their defaults.
        String fldNm = "WIFI_AP_STATE_DISABLING";
        try {
            STATE_DISABLING = (Integer) WifiManager.class.getField(fldNm).get(null);
            STATE_DISABLED = (Integer) WifiManager.class.getField("WIFI_AP_STATE_DISABLED").get(null);
            STATE_ENABLING = (Integer) WifiManager.class.getField("WIFI_AP_STATE_ENABLING").get(null);
            STATE_ENABLED = (Integer) WifiManager.class.getField("WIFI_AP_STATE_ENABLED").get(null);
            STATE_FAILED = (Integer) WifiManager.class.getField("WIFI_AP_STATE_FAILED").get(null);
        } catch (Exception ignore) {

        }
    }
}
