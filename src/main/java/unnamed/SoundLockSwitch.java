package unnamed;

import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toggle for the sounds played when the screen locks and unlocks. It writes the system setting "lockscreen_sounds_enabled" as 1 when enabled and 0 when disabled; stored as
 * {"t": "sls", "so": enabled}.
 */
public final class SoundLockSwitch extends BaseToggleSetting {
    public SoundLockSwitch(boolean enabled) {
        this.enabled = enabled;
    }

    /** The live system value; a missing setting counts as off. */
    public static boolean isOn() {
        return Settings.System.getInt(BaseApp.getInstance().getContentResolver(), "lockscreen_sounds_enabled", 0) != 0;
    }

    @Override
    public boolean apply() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        boolean result = SysUtil.putSystemSetting(enabled ? 1 : 0, app, "lockscreen_sounds_enabled", "set screen lock sounds");
        StringUtils.logResult(new StringBuilder("set screen lock sounds ").append(enabled ? "on" : "off"), result ? ", ok" : ", error", app);
        return result;
    }

    @Override
    public String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_screen_lock_sounds_switch);
    }

    @Override
    public void addPermissions(PermissionSet permissions) {
        permissions.addPermission("android.permission.WRITE_SETTINGS");
    }

    @Override
    public String getKey() {
        return "sls";
    }

    @Override
    public String getTypeName() {
        return "ScreenLockSoundsSwitch";
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        if (json == null) {
            return new SoundLockSwitch(true);
        }
        try {
            return new SoundLockSwitch(json.getBoolean("so"));
        } catch (JSONException e) {
            BaseApp.reportException("parse screen lock sounds", e);
            return new SoundLockSwitch(true);
        }
    }

    /** Returns null when the system already matches this action, else a switch holding the system state. */
    @Override
    public BaseAction invert() {
        final boolean systemNow = isSupported() && isOn();
        return systemNow != enabled ? new SoundLockSwitch(systemNow) : null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
