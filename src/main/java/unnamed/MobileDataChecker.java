package unnamed;

import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches mobile data on or off through DeviceTelephony.setMobileDataEnabled (root and the data
 * toggle preference). isMobileDataOn reads the live state that MobileDataObserver watches.
 */
public final class MobileDataChecker extends BaseToggleSetting {
    public MobileDataChecker(boolean on) {
        this.enabled = on;
    }

    /** TelephonyManager.isDataEnabled where it can be read, else the global "mobile_data" setting. */
    public static boolean isMobileDataOn() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        try {
            TelephonyManager tm = app.getTelephonyManager();
            if (tm != null && DeviceInfoUtils.isAndroid8OrNewer()) {
                return tm.isDataEnabled();
            }
        } catch (Exception ignored) {
            // no phone permission: read the setting instead
        }
        return Settings.Global.getInt(app.getContentResolver(), "mobile_data", 0) != 0;
    }

    @Override
    public boolean apply() {
        boolean ret = DeviceTelephony.setMobileDataEnabled(this.enabled);
        StringUtils.logResult(new StringBuilder("set mobile data ").append(this.enabled ? "on" : "off"), ret ? ", ok" : ", error", (CoreApp) BaseApp.getInstance());
        return ret;
    }

    @Override
    public String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_mobile_data_switch);
    }

    @Override
    public String getTypeName() {
        return "MobileDataSwitch";
    }

    @Override
    public String getKey() {
        return "mds";
    }

    @Override
    public Feature getFeature() {
        return Feature.root();
    }

    @Override
    public boolean isSupported() {
        return DeviceTelephony.isDataToggleAvailable();
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        if (json == null) {
            return new MobileDataChecker(false);
        }
        try {
            return new MobileDataChecker(json.getBoolean("so"));
        } catch (JSONException e) {
            BaseApp.reportException("parse mobile data", e);
            return new MobileDataChecker(false);
        }
    }

    /** The action that restores the current state, or null when it already equals the target. */
    @Override
    public BaseAction invert() {
        boolean now = isMobileDataOn();
        return now != this.enabled ? new MobileDataChecker(now) : null;
    }
}
