package unnamed;

import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toggle action for Wi-Fi ("wfs"). Off the main thread the switch is queued on the Wi-Fi handler
 * (200 on, 201 off); on the main thread it runs directly.
 */
public final class WifiSwitchCondition extends BaseToggleSetting {
    /** Null until the first hasWifiFeature call; cached for the life of the process. */
    public static Boolean wifiSupported;

    public WifiSwitchCondition(boolean enabled) {
        this.enabled = enabled;
    }

    public static boolean hasWifiFeature() {
        if (wifiSupported == null) {
            PackageManager pm = BaseApp.getInstance().getPackageManager();
            wifiSupported = pm.hasSystemFeature(PackageManager.FEATURE_WIFI);
        }
        return wifiSupported;
    }

    /** A pending enable counts as on and a pending disable as off, as in getCurrentState. */
    public static boolean isWifiEnabled() {
        WifiManager wifiManager = ((CoreApp) BaseApp.getInstance()).getWifiManager();
        int state = WifiUtil.getCurrentState(wifiManager);
        return state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING || state == 100;
    }

    /**
     * No Wi-Fi feature means unsupported; an app that may still switch Wi-Fi itself needs no
     * add-on; otherwise the add-on package must be installed.
     */
    public static boolean isWifiSwitchAvailable() {
        if (!hasWifiFeature()) {
            return false;
        }

        if (!AddonSettings.isModernDevice()) {
            return true;
        }

        return DeviceUtils.isPackageInstalled("com.lorsaza.gphone.aprofile.addon.WiFiSettings");
    }

    @Override
    public final boolean apply() {
        boolean success;
        if (!hasWifiFeature()) {
            success = false;
        } else if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = WifiUtil.getHandler();
            handler.removeMessages(200);
            handler.removeMessages(201);
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(enabled ? 200 : 201, 0L);
            handler.sendEmptyMessageDelayed(1000, 1L);
            success = true;
        } else {
            WifiUtil.WifiHandler wifiHandler = WifiUtil.getHandler();
            wifiHandler.removeMessages(200);
            wifiHandler.removeMessages(201);
            success = enabled ? wifiHandler.turnOnWifi() : wifiHandler.turnOffWifi();
        }

        CoreApp context = (CoreApp) BaseApp.getInstance();
        StringUtils.logResult(new StringBuilder("set wifi ").append(enabled ? "on" : "off"), success ? ", ok" : ", error", context);
        return success;
    }

    @Override
    public final String getTitle() {
        CoreApp context = (CoreApp) BaseApp.getInstance();
        return context.getString(R.string.action_wifi_switch);
    }

    @Override
    public final void addPermissions(PermissionSet permSet) {
        permSet.addPermission("android.permission.ACCESS_WIFI_STATE");
        permSet.addPermission("android.permission.CHANGE_WIFI_STATE");
    }

    @Override
    public final BaseAction invert() {
        boolean on = isWifiEnabled();
        return on != enabled ? new WifiSwitchCondition(on) : null;
    }

    @Override
    public final String getKey() {
        return "wfs";
    }

    @Override
    public final Feature getFeature() {
        if (!hasWifiFeature()) {
            return Feature.sysNotSupported();
        }
        return AddonSettings.isModernDevice() ? Feature.wifiSettings() : Feature.sysNotSupported();
    }

    @Override
    public final boolean isSupported() {
        return isWifiSwitchAvailable();
    }

    @Override
    public final String getTypeName() {
        return "WifiSwitch";
    }

    @Override
    public final BaseAction parseJson(JSONObject jsonSetting) {
        // A null object or a missing or invalid "so" flag yields an off action.
        if (null == jsonSetting) {
            return new WifiSwitchCondition(false);
        }
        try {
            return new WifiSwitchCondition(jsonSetting.getBoolean("so"));
        } catch (JSONException e) {
            BaseApp.reportException("parse wifi", e);
        }
        return new WifiSwitchCondition(false);
    }
}
