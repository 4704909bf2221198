package unnamed;

import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toggle for the dial pad tones of voice-capable phones. It writes the system setting "dtmf_tone" as 1 when enabled and 0 when disabled; stored as
 * {"t": "dpt", "so": enabled}.
 */
public final class DeviceProfileSwitch extends BaseToggleSetting {
    public DeviceProfileSwitch(boolean enabled) {
        this.enabled = enabled;
    }

    /** The live system value; a missing setting counts as off. */
    public static boolean isOn() {
        return Settings.System.getInt(BaseApp.getInstance().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 0) != 0;
    }

    @Override
    public boolean apply() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        boolean result = SysUtil.putSystemSetting(enabled ? 1 : 0, app, Settings.System.DTMF_TONE_WHEN_DIALING, "set dial pad tones");
        StringUtils.logResult(new StringBuilder("set dial pad tones ").append(enabled ? "on" : "off"), result ? ", ok" : ", error", app);
        return result;
    }

    @Override
    public String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_dial_pad_tones_switch);
    }

    @Override
    public void addPermissions(PermissionSet permissions) {
        permissions.addPermission("android.permission.WRITE_SETTINGS");
    }

    @Override
    public String getKey() {
        return "dpt";
    }

    @Override
    public String getTypeName() {
        return "DialPadTonesSwitch";
    }

    @Override
    public BaseAction parseJson(JSONObject json) {
        if (json == null) {
            return new DeviceProfileSwitch(true);
        }
        try {
            return new DeviceProfileSwitch(json.getBoolean("so"));
        } catch (JSONException e) {
            BaseApp.reportException("parse dial pad tones", e);
            return new DeviceProfileSwitch(true);
        }
    }

    /** Returns null when the system already matches this action, else a switch holding the system state. */
    @Override
    public BaseAction invert() {
        final boolean systemNow = isSupported() && isOn();
        return systemNow != enabled ? new DeviceProfileSwitch(systemNow) : null;
    }

    /** Only phones that can place calls have a dial pad. */
    @Override
    public boolean isSupported() {
        return DeviceTelephony.isVoiceCapable2();
    }
}
