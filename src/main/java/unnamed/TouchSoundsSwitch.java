/*
 * Toggle setting that switches the system touch sound flag, Settings.System.SOUND_EFFECTS_ENABLED,
 * on or off. Device support comes from a lazy value built on ShowTouchSoundsDefault, which apply,
 * isSupported and invert all consult. apply writes 1 or 0 and needs WRITE_SETTINGS, and parseJson
 * restores the state from the "so" key, defaulting to on.
 */
package unnamed;

import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class TouchSoundsSwitch extends BaseToggleSetting {
    public static final SynchronizedLazy<Boolean> systemSupported = new SynchronizedLazy<>(
            ShowTouchSoundsDefault.INSTANCE);

    public TouchSoundsSwitch(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean apply() {
        final int value = enabled? 1 : 0;

        CoreApp app = (CoreApp) BaseApp.getInstance();
        boolean result = false;
        // On unsupported systems nothing is written and the call reports failure.
        if (!systemSupported.getValue().booleanValue()) {
            AppLog.logInfo(app, "touch sounds: system not support");
        } else {
            try {
                // putInt can throw, for example a SecurityException when settings cannot be
                // written; the exception is reported and the result stays false.
                Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SOUND_EFFECTS_ENABLED, value);
                result = true;
            } catch (Exception e) {
                BaseApp.reportException("set touch sounds", e);
            }
        }
        StringUtils.logResult(new StringBuilder().append("set touch sounds ").append(enabled ? "on": "off"),
                result ? ", ok": ", error", (CoreApp) BaseApp.getInstance());
        return result;
    }

    @Override
    public String getTitle() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.action_touch_sounds_switch);
    }

    @Override
    public void addPermissions(PermissionSet permissions) {
        permissions.addPermission("android.permission.WRITE_SETTINGS");
    }

    @Override
    public String getKey() {
        return "tss";
    }

    @Override
    public boolean isSupported() {
        return systemSupported.getValue().booleanValue();
    }

    @Override
    public String getTypeName() {
        return "TouchSoundsSwitch";
    }

    @Override
    public BaseAction parseJson(JSONObject mainJson) {
        BaseAction action;
        if (mainJson == null) {
            // Missing JSON, or a missing or non-boolean "so" value, yields a switch that turns the
            // sounds on.
            action = new TouchSoundsSwitch(true);
        } else {
            try {
                action = new TouchSoundsSwitch(mainJson.getBoolean("so"));
            } catch (JSONException e) {
                BaseApp.reportException("parse touch sounds", e);
                action = new TouchSoundsSwitch(true);
            }
        }
        return action;
    }

    @Override
    public BaseAction invert() {
        // Reads the current system flag and treats unsupported systems as off; the inverse
        // restores that state, and null means this switch would change nothing. For example,
        // enabled true while the system holds 0 gives a switch with enabled false.
        final boolean systemNow = systemSupported.getValue().booleanValue() &&
                Settings.System.getInt(BaseApp.getInstance().getContentResolver(),
                        android.provider.Settings.System.SOUND_EFFECTS_ENABLED, 0) != 0;
        return (systemNow != enabled) ? new TouchSoundsSwitch(systemNow):null;
    }
}
