/*
 * Toggles the notification light as a profile action by writing 1 or 0 into integer system
 * settings under one or more vendor-specific keys. canSwitchLight gates both apply() and
 * isSupported(): the device must report an LED, and also have either the system add-on or root
 * access together with the cached flag. apply() writes the keys of every LED kind that is detected
 * and logs the result. invert() reads one key back to build the opposite action. The state is
 * stored in JSON as the boolean "so", which parseJson reads.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;


import org.json.JSONException;
import org.json.JSONObject;

public final class NotyLightSwitch extends BaseToggleSetting {
    public NotyLightSwitch(boolean v) {
        this.enabled = v;
    }

    /**
     * The add-on check wins over root: with the add-on installed, the root and flag checks are
     * skipped.
     */
    public static boolean canSwitchLight() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        boolean available = LedNotificationChecker.isLedAvailable(app);
        boolean result = false;
        if (!available) {
            return false;
        }
        if (AddonSettings.isSysAddonInstalled()) {
            return true;
        }
        // Both root access and the cached flag must hold; otherwise result, which is still false,
        // is returned.
        return PrefWnd.isRootAccessEnabled(app) && PrefWnd.getCachedFlag() ? true : result;
    }

    /**
     * Returns false without writing anything when canSwitchLight() fails; that case is logged as
     * unsupported.
     */
    @Override
    public final boolean apply() {
        int value = this.enabled ? 1 : 0;
        boolean available = canSwitchLight();
        boolean applied = false;
        if (!available) {
            AppLog.logInfo((CoreApp) BaseApp.getInstance(), "noty light: system not support");
        } else {
            CoreApp app = (CoreApp) BaseApp.getInstance();
            // Each vendor stores the notification light switch under its own system setting key
            if (LedNotificationChecker.hasMissedEventLed(app)) {
                // The | chain writes every key, whether or not earlier writes succeed. The result
                // is true if any write succeeds.
                if (SysUtil.putSystemSetting(value, app, "led_indicator_charing", "set noty light") | SysUtil.putSystemSetting(value, app, "led_indicator_low_battery", "set noty light") | SysUtil.putSystemSetting(value, app, "led_indicator_missed_event", "set noty light") | SysUtil.putSystemSetting(value, app, "led_indicator_voice_recording", "set noty light")) {
                    applied = true;
                }
            }
            // These checks are not exclusive: a device reporting several LED kinds gets all the
            // matching keys written, and any success makes applied true.
            if (LedNotificationChecker.hasLgeNotificationLight(app)) {
                applied |= SysUtil.putSystemSetting(value, app, "lge_notification_light_pulse", "set noty light");
            }
            if (LedNotificationChecker.hasNotificationLight(app)) {
                applied |= SysUtil.putSystemSetting(value, app, "notification_light_pulse", "set noty light");
            }
        }
        // The log line reads, for example, "set noty light on, ok" or "set noty light off, error".
        CoreApp app = (CoreApp) BaseApp.getInstance();
        StringUtils.logResult(new StringBuilder("set noty light ").append(this.enabled ? "on" : "off"), applied ? ", ok" : ", error", app);
        return applied;
    }

    @Override
    public final String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_notification_light_switch);
    }

    @Override
    public final void addPermissions(PermissionSet permissions) {
        permissions.addPermission("android.permission.WRITE_SETTINGS");
    }

    @Override
    public final String getKey() {
        return "nlps";
    }

    /**
     * Unlike isSupported(), this checks only for an LED, so it can report system settings even
     * when no write path is available.
     */
    @Override
    public final Feature getFeature() {
        if (LedNotificationChecker.isLedAvailable((CoreApp) BaseApp.getInstance())) {
            return Feature.sysSettings();
        }
        return Feature.sysNotSupported();
    }

    @Override
    public final boolean isSupported() {
        return canSwitchLight();
    }

    @Override
    public final String getTypeName() {
        return "NotyLightSwitch";
    }

    /**
     * A null object or a missing or non-boolean "so" value both yield a switch that turns the
     * light off; the parse error is reported.
     */
    @Override
    public final BaseAction parseJson(JSONObject object) {
        NotyLightSwitch setting;
        if (object == null) {
            setting = new NotyLightSwitch(false);
        } else {
            try {
                boolean value = object.getBoolean("so");
                setting = new NotyLightSwitch(value);
            } catch (JSONException e) {
                BaseApp.reportException("parse noty light", e);
                setting = new NotyLightSwitch(false);
            }
        }
        return setting;
    }

    /**
     * Reads the live setting and returns the action that would restore it, or null when it already
     * matches this action's target.
     */
    @Override
    public final BaseAction invert() {
        Context context = BaseApp.getInstance();
        boolean samsung = LedNotificationChecker.hasMissedEventLed(context);
        boolean enabled = true;
        boolean current = false;
        int unusedValue = 7 << 0;
        // Only one key is read, in priority order: the missed-event key, then the LGE key, then
        // the generic key. A read failure or no detected LED leaves current false.
        check: {
            if (samsung) {
                if (LedNotificationChecker.hasMissedEventLed(context)) {
                    int lightValue;
                    try {
                        lightValue = Settings.System.getInt(context.getContentResolver(), "led_indicator_missed_event");
                    } catch (android.provider.Settings.SettingNotFoundException e) {
                        BaseApp.reportException("get noty light setting", e);
                        break check;
                    }
                    // Only the exact value 1 counts as on; 0 or any other number reads as off.
                    if (lightValue != 1) {
                        enabled = false;
                    }
                    current = enabled;
                }
            } else if (LedNotificationChecker.hasLgeNotificationLight(context)) {
                if (LedNotificationChecker.hasLgeNotificationLight(context)) {
                    int lightValue;
                    try {
                        lightValue = Settings.System.getInt(context.getContentResolver(), "lge_notification_light_pulse");
                    } catch (android.provider.Settings.SettingNotFoundException e) {
                        BaseApp.reportException("get noty light setting", e);
                        break check;
                    }
                    if (lightValue != 1) {
                        enabled = false;
                    }
                    current = enabled;
                }
            } else if (LedNotificationChecker.hasNotificationLight(context)) {
                int lightValue;
                try {
                    lightValue = Settings.System.getInt(context.getContentResolver(), "notification_light_pulse");
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    BaseApp.reportException("get noty light setting", e);
                    break check;
                }
                if (lightValue != 1) {
                    enabled = false;
                }
                current = enabled;
            }
        }
        // Example: this action turns the light on (enabled true) and the key reads 0, so current
        // is false and a switch that turns it off is returned.
        if (current != this.enabled) {
            return new NotyLightSwitch(current);
        }
        return null;
    }
}
