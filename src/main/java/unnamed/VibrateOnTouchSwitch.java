/*
 * A profile action that turns the system touch-vibration setting on or off. When
 * isAndroid12OrNewer() and the device check both hold, it reads VIB_FEEDBACK_MAGNITUDE and also
 * writes it, and it counts as available only with root access plus a cached flag, or with an
 * installed system add-on. Otherwise it reads haptic_feedback_enabled, and apply writes
 * haptic_feedback_enabled in both cases. parseJson restores the on/off state from the "so" field,
 * invert builds the action that would bring back the current system state, and apply writes the
 * setting and logs the outcome.
 */
package unnamed;

import android.Manifest;
import android.content.ContentResolver;
import android.os.Vibrator;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

final public class VibrateOnTouchSwitch extends BaseToggleSetting {
    public VibrateOnTouchSwitch(boolean on) {
        enabled = on;
    }

    /**
     * Any nonzero value of the chosen key counts as on, and a missing setting reads as 0, so off.
     * Without a usable vibrator the answer is false and no setting is read.
     */
    public static boolean isHapticFeedbackEnabled() {
        boolean ret = false;
        if (isVibratorAvailable()) {
            String key;
            if (DeviceInfoUtils.isAndroid12OrNewer() && DeviceInfoUtils.isSamsung()) {
                // Samsung uses VIB_FEEDBACK_MAGNITUDE vs HAPTIC_FEEDBACK_ENABLED
                key = "VIB_FEEDBACK_MAGNITUDE";
            } else {
                key = "haptic_feedback_enabled";
            }

            CoreApp app = (CoreApp)BaseApp.getInstance();
            ContentResolver resolver = app.getContentResolver();
            ret = Settings.System.getInt(resolver, key, 0) != 0;
        }
        return ret;
    }

    @Override
    public final String getTypeName() {
        return "VibrateOnTouchSwitch";
    }

    @Override
    public final BaseAction parseJson(JSONObject jsonObj) {
        if (null == jsonObj) {
            // A missing object gives an action that turns the feature on. A missing or unreadable
            // "so" field is reported and also falls back to on.
            return new VibrateOnTouchSwitch(true);
        }
        try {
            boolean on = jsonObj.getBoolean("so");
            return new VibrateOnTouchSwitch(on);
        } catch (JSONException e) {
            BaseApp.reportException("parse vibrate on touch", e);
        }
        return new VibrateOnTouchSwitch(true);
    }

    @Override
    public final String getKey() {
        return "vot";
    }

    @Override
    public final void addPermissions(PermissionSet bag) {
        // Declares WRITE_SETTINGS, which the Settings.System writes in apply require.
        bag.addPermission(Manifest.permission.WRITE_SETTINGS);
    }

    @Override
    public final String getTitle() {
        return ((CoreApp)BaseApp.getInstance()).getString(R.string.action_vibrate_on_touch_switch);
    }

    @Override
    public final boolean isSupported() {
        return isVibratorAvailable();
    }

    @Override
    public final BaseAction invert() {
        // Returns an action holding the current system state only when it differs from what this
        // action sets, so applying it later brings back the state seen now; null means nothing
        // would change. Example: enabled true while the system reads off gives a new action with
        // false.
        boolean sysOn = isHapticFeedbackEnabled();
        if (sysOn != enabled) {
            return new VibrateOnTouchSwitch(sysOn);
        }
        return null;
    }

    public static boolean isVibratorAvailable() {
        CoreApp app = (CoreApp)BaseApp.getInstance();
        Vibrator vibrator = app.getVibrator();
        if (null == vibrator || !vibrator.hasVibrator()) {
            return false;
        }

        // On this branch a vibrator alone is not enough: availability also needs root access
        // enabled together with the cached flag, or the system add-on installed.
        if (DeviceInfoUtils.isAndroid12OrNewer() && DeviceInfoUtils.isSamsung()) {
            // Samsung uses VIB_FEEDBACK_MAGNITUDE vs HAPTIC_FEEDBACK_ENABLED
            if (PrefWnd.isRootAccessEnabled(app) && PrefWnd.getCachedFlag()) {
                return true;
            }
            if (AddonSettings.isSysAddonInstalled()) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final boolean apply() {
        boolean ok = false;
        // haptic_feedback_enabled is written as 1 for on and 0 for off.
        int val = enabled?1:0;
        CoreApp app = (CoreApp)BaseApp.getInstance();

        if (!isVibratorAvailable()) {
            AppLog.logInfo(app, "vibrate on touch: system not support");
        } else {
            boolean ok1, ok2;

            // The two writes are attempted independently, so a failed magnitude write still lets
            // haptic_feedback_enabled be written. ok is true only if both succeed, and ok1 counts
            // as done off this branch.
            if (DeviceInfoUtils.isAndroid12OrNewer() && DeviceInfoUtils.isSamsung()) {
                // Samsung uses VIB_FEEDBACK_MAGNITUDE vs HAPTIC_FEEDBACK_ENABLED
                ok1 = SysUtil.putSystemSetting(
                        enabled ? 5 /* vibration magnitude */ : 0,
                        app, "VIB_FEEDBACK_MAGNITUDE",
                        "set vibrate on touch");
            } else {
                ok1 = true;
            }
            // putInt can throw, for example SecurityException without WRITE_SETTINGS. That is
            // reported and counted as a failure instead of ending apply.
            try {
                ContentResolver cr = app.getContentResolver();
                ok2 = Settings.System.putInt(cr, "haptic_feedback_enabled", val);
            } catch (Exception e) {
                ok2 = false;
                BaseApp.reportException("set vibrate on touch", e);
            }

            ok = ok1 && ok2;
        }

        // The outcome is logged on every path, including the unsupported one, which returns false.
        app = (CoreApp)BaseApp.getInstance();
        StringUtils.logResult(new StringBuilder("set vibrate on touch ")
                        .append(enabled?"on":"off"),
                ok?", ok":", error", app);
        return ok;
    }
}
