/*
 * Turns the system battery saver on or off by writing a global setting. apply writes only when
 * DeviceTasks reports the permission, and it returns false when the permission is missing or the
 * write fails. invert reads the live power-save mode to build an undo action.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches the system battery saver (the global "low_power" setting), which needs
 * WRITE_SECURE_SETTINGS; stored as {"t": "ppt", "so": enabled}.
 */
public final class PowerProfileAction extends BaseToggleSetting {
    public PowerProfileAction() {
        this(true);
    }

    public PowerProfileAction(boolean on) {
        this.enabled = on;
    }

    @Override
    public boolean apply() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // Stays false unless putInt runs and returns true.
        boolean ret = false;
        if (DeviceTasks.hasPermission(app)) {
            try {
                ret = Settings.Global.putInt(app.getContentResolver(), "low_power", this.enabled ? 1 : 0);
            } catch (Exception e) {
                BaseApp.reportException("set battery saver", e);
            }
        } else {
            AppLog.logInfo(app, "battery saver: no WRITE_SECURE_SETTINGS permission");
        }
        // The log line ends in ", ok" or ", error", e.g. "set battery saver on, error" when the
        // permission is missing.
        StringUtils.logResult(new StringBuilder("set battery saver ").append(this.enabled ? "on" : "off"), ret ? ", ok" : ", error", app);
        return ret;
    }

    @Override
    public String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_power_saver_switch);
    }

    @Override
    public String getTypeName() {
        return "PowerSaverSwitch";
    }

    @Override
    public String getKey() {
        return "ppt";
    }

    @Override
    public Feature getFeature() {
        return Feature.adb();
    }

    @Override
    public void addPermissions(PermissionSet ps) {
        ps.addPermission("android.permission.WRITE_SECURE_SETTINGS");
    }

    @Override
    public boolean isSupported() {
        return DeviceTasks.hasPermission((CoreApp) BaseApp.getInstance());
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        // A null or malformed object falls back to the no-arg constructor, which turns the saver
        // on.
        if (json == null) {
            return new PowerProfileAction();
        }
        try {
            return new PowerProfileAction(json.getBoolean("so"));
        } catch (JSONException e) {
            BaseApp.reportException("parse battery saver", e);
            return new PowerProfileAction();
        }
    }

    @Override
    public BaseAction invert() {
        PowerManager pm = (PowerManager) BaseApp.getInstance().getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as the saver being off.
        boolean now = pm != null && pm.isPowerSaveMode();
        // Returns an action that restores the current mode: with enabled true while the saver is
        // off, it gives an off action. When the mode already matches, there is nothing to undo and
        // null comes back.
        return now != this.enabled ? new PowerProfileAction(now) : null;
    }
}
