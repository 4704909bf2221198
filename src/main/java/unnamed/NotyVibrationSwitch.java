/*
 * Turns notification vibration on or off by writing an intensity to a system setting. Samsung
 * devices on Android 12 or newer use the SEM_VIBRATION_NOTIFICATION_INTENSITY key, and all others
 * use notification_vibration_intensity. The action is available only on Android 10 or newer with a
 * vibrator present, plus either root access with the cached flag or the system add-on installed.
 * invert reads the current device state to build an action that restores it. JSON stores the
 * intensity under "is" and reads the on/off flag from "so".
 */
package unnamed;

import android.content.ContentResolver;
import android.os.Vibrator;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotyVibrationSwitch extends BaseToggleSetting {
    /**
     * Value written when enabled. A disabled action writes 0 regardless of this value.
     */
    public final int intensity;

    public static final class VibrationHelper {
        /**
         * Default is 5 on Samsung devices with Android 12 or newer, and 3 elsewhere.
         */
        public static int getDefaultIntensity() {
            return (DeviceInfoUtils.isAndroid12OrNewer() && DeviceInfoUtils.isSamsung()) ? 5 : 3;
        }

        /**
         * Returns -1 when the action is unavailable. Samsung devices on Android 12 or newer read
         * the Samsung key with a default of 5. Other devices read the standard key, falling back
         * to a value obtained by reflection on the vibrator.
         */
        public static int getIntensity() {
            int i = -1;
            if (isVibratorAvailable()) {
                ContentResolver contentResolver = BaseApp.getInstance().getContentResolver();
                if (DeviceInfoUtils.isAndroid12OrNewer() && DeviceInfoUtils.isSamsung()) {
                    return Settings.System.getInt(contentResolver, "SEM_VIBRATION_NOTIFICATION_INTENSITY", 5);
                }
                if (isVibratorAvailable()) {
                    SynchronizedLazy synchronizedLazy = VibratorReflection.notificationIntensity;
                    Vibrator vibrator = ((CoreApp) BaseApp.getInstance()).getVibrator();
                    if (DeviceInfoUtils.isAndroid13OrNewer()) {
                        // On Android 13 or newer, the fallback comes from the defaultIntensity
                        // method with argument 49.
                        i = VibratorReflection.invokeIntensity(vibrator, (Method) VibratorReflection.defaultIntensity.getValue(), 49);
                    } else {
                        Method method2 = (Method) VibratorReflection.notificationIntensity.getValue();
                        if (method2 != null) {
                            // A missing method, a failed call or a non-Integer result leaves the
                            // fallback at -1.
                            try {
                                Object invoke = method2.invoke(vibrator);
                                Integer num = invoke instanceof Integer ? (Integer) invoke : null;
                                if (num != null) {
                                    i = num.intValue();
                                }
                            } catch (Exception unused) {
                            }
                        }
                    }
                } else {
                    i = getDefaultIntensity();
                }
                // The stored setting wins when present. The fallback applies only when the key is
                // absent.
                return Settings.System.getInt(contentResolver, "notification_vibration_intensity", i);
            }
            return -1;
        }

        public static boolean isVibratorAvailable() {
            if (DeviceInfoUtils.isAndroid10OrNewer()) {
                CoreApp coreApp = (CoreApp) BaseApp.getInstance();
                Vibrator vibrator = coreApp.getVibrator();
                // A device without a vibrator, or one whose vibrator reports no hardware, is never
                // supported, whatever the root or add-on state.
                if (vibrator != null && vibrator.hasVibrator()) {
                    if (PrefWnd.isRootAccessEnabled(coreApp) && PrefWnd.getCachedFlag()) {
                        return true;
                    }
                    return AddonSettings.isSysAddonInstalled();
                }
            }
            return false;
        }
    }

    public NotyVibrationSwitch() {
        this(VibrationHelper.getDefaultIntensity(), true);
    }

    public NotyVibrationSwitch(int i, boolean z) {
        this.enabled = z;
        // An enabled action never carries intensity 0: (0, true) becomes 3, or 5 on Samsung with
        // Android 12 or newer. Disabled actions keep the intensity they were given.
        if (z && i == 0) {
            i = VibrationHelper.getDefaultIntensity();
        }
        this.intensity = i;
    }

    @Override
    public final boolean apply() {
        boolean correct;
        boolean z = this.enabled;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        int i = z ? this.intensity : 0;
        if (!VibrationHelper.isVibratorAvailable()) {
            AppLog.logInfo(app, "noty vibration: system not support");
            correct = false;
        } else {
            // The setting key follows the same Samsung rule used for reading.
            correct = SysUtil.putSystemSetting(i, app, (DeviceInfoUtils.isAndroid12OrNewer() && DeviceInfoUtils.isSamsung()) ? "SEM_VIBRATION_NOTIFICATION_INTENSITY" : "notification_vibration_intensity", "set noty vibration");
        }
        CoreApp app1 = (CoreApp) BaseApp.getInstance();
        StringBuilder sb = new StringBuilder("set noty vibration ");
        // Produces for example "set noty vibration on(3), ok" or "set noty vibration off, error".
        sb.append(this.enabled ? "on(" + i + ")" : "off");
        StringUtils.logResult(sb, correct ? ", ok" : ", error", app1);
        return correct;
    }

    @Override
    public final String getKey() {
        return "von";
    }

    @Override
    public final String getTitle() {
        return BaseApp.getInstance().getString(R.string.action_noty_vibration_switch);
    }

    @Override
    public final String getTypeName() {
        return "NotyVibrationSwitch";
    }

    @Override
    public final BaseAction invert() {
        int intensity;
        boolean z = false;
        // The device counts as on only if it is supported and the read intensity is neither -1 nor
        // 0. A restoring action is returned only when that differs from this action's state, and
        // null otherwise.
        if (VibrationHelper.isVibratorAvailable() && (intensity = VibrationHelper.getIntensity()) != -1 && intensity != 0) {
            z = true;
        }
        if (z != this.enabled) {
            // The current intensity is read again so that the restoring action reapplies the
            // device's present level.
            return new NotyVibrationSwitch(VibrationHelper.getIntensity(), z);
        }
        return null;
    }

    @Override
    public final boolean isSupported() {
        return VibrationHelper.isVibratorAvailable();
    }

    @Override
    public final void addPermissions(PermissionSet permissionSet) {
        // Writing to Settings.System requires WRITE_SETTINGS.
        permissionSet.addPermission("android.permission.WRITE_SETTINGS");
    }

    @Override
    public final void toJson(JSONObject jSONObject) throws JSONException {
        jSONObject.put("is", this.intensity);
    }

    @Override
    public final BaseAction parseJson(JSONObject jSONObject) {
        // Null JSON yields an enabled action at the default intensity.
        if (jSONObject == null) {
            return new NotyVibrationSwitch();
        }
        try {
            // "so" is required, and getBoolean throws if it is missing or not a boolean. The
            // exception is reported and an enabled default action is returned. "is" is optional
            // and defaults to the default intensity.
            boolean z = jSONObject.getBoolean("so");
            return new NotyVibrationSwitch(jSONObject.optInt("is", VibrationHelper.getDefaultIntensity()), z);
        } catch (JSONException e) {
            BaseApp.reportException("parse noty vibration", e);
            return new NotyVibrationSwitch();
        }
    }

    @Override
    public final Feature getFeature() {
        // Android 10 or newer is needed, matching the check in isVibratorAvailable.
        return DeviceInfoUtils.isAndroid10OrNewer() ? Feature.sysSettings() : Feature.sysNotSupported();
    }
}
