package unnamed;

import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toggle for using the ring volume for notifications. It writes the system setting "notifications_use_ring_volume" as 1 when enabled and 0 when disabled; stored as
 * {"t": "rns", "so": enabled}.
 */
public final class NotyRingAction extends BaseToggleSetting {
    public NotyRingAction() {
        this(true);
    }

    public NotyRingAction(boolean enabled) {
        this.enabled = enabled;
    }

    /** The live system value; a missing setting counts as off. */
    public static boolean isOn() {
        return Settings.System.getInt(BaseApp.getInstance().getContentResolver(), "notifications_use_ring_volume", 0) != 0;
    }

    @Override
    public boolean apply() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        boolean result = SysUtil.putSystemSetting(enabled ? 1 : 0, app, "notifications_use_ring_volume", "set ring noty sync");
        StringUtils.logResult(new StringBuilder("set ring noty sync ").append(enabled ? "on" : "off"), result ? ", ok" : ", error", app);
        return result;
    }

    @Override
    public String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_ring_noty_switch);
    }

    @Override
    public void addPermissions(PermissionSet permissions) {
        permissions.addPermission("android.permission.WRITE_SETTINGS");
    }

    @Override
    public String getKey() {
        return "rns";
    }

    @Override
    public String getTypeName() {
        return "RingNotySyncSwitch";
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        if (json == null) {
            return new NotyRingAction(true);
        }
        try {
            return new NotyRingAction(json.getBoolean("so"));
        } catch (JSONException e) {
            BaseApp.reportException("parse ring noty sync", e);
            return new NotyRingAction(true);
        }
    }

    /** Returns null when the system already matches this action, else a switch holding the system state. */
    @Override
    public BaseAction invert() {
        final boolean systemNow = isSupported() && isOn();
        return systemNow != enabled ? new NotyRingAction(systemNow) : null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
