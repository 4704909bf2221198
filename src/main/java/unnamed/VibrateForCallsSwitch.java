/*
 * A profile action that turns the system vibrate-for-calls setting on or off. canVibrate and
 * isVibrateOnRingSupported decide whether a vibrator exists and which devices need extra access.
 * isVibrateWhenRinging reads the current state from Settings.System, and apply writes the matching
 * keys through SysUtil. invert builds the action that restores the current state, and parseJson
 * rebuilds the action from its stored "so" flag.
 */
package unnamed;

import android.os.Vibrator;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class VibrateForCallsSwitch extends BaseToggleSetting {
	public VibrateForCallsSwitch(boolean enabled) {
		this.enabled = enabled;
	}

	public static boolean canVibrate() {
		CoreApp app = (CoreApp) BaseApp.getInstance();
		Vibrator vibrator = app.getVibrator();
		if ((vibrator == null) || !vibrator.hasVibrator()) {
			return false;
		}
		// Devices listed by isVibrateOnRingSupported qualify only with root access plus the cached
		// flag, or with the system add-on installed. Other devices qualify once a vibrator exists.
		if (isVibrateOnRingSupported()) {
			if (PrefWnd.isRootAccessEnabled(app) && PrefWnd.getCachedFlag()) {
				return true;
			}
			return AddonSettings.isSysAddonInstalled();
		}
		return true;
	}

	public static boolean isVibrateOnRingSupported() {
		// True on Samsung with Android 12+, on any Android 13+, on MIUI, or on releases before
		// Android N.
		if (DeviceInfoUtils.isAndroid12OrNewer() && DeviceInfoUtils.isSamsung()) {
			return true;
		}
		if (DeviceInfoUtils.isAndroid13OrNewer()) {
			return true;
		}
		if (DeviceInfoUtils.isMiui()) {
			return true;
		}
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N;
	}

	public static boolean isVibrateWhenRinging() {
		if (!canVibrate()) {
			return false;
		}
		final String name;
		// Samsung on Android 12+ is checked first and reads vibrate_when_ringing. MIUI reads
		// vibrate_in_normal, and every other device reads vibrate_when_ringing.
		if (DeviceInfoUtils.isAndroid12OrNewer() && DeviceInfoUtils.isSamsung()) {
			name = "vibrate_when_ringing";
		} else {
			if (DeviceInfoUtils.isMiui()) {
				name = "vibrate_in_normal";
			} else {
				name = "vibrate_when_ringing";
			}
		}
		CoreApp app = (CoreApp) BaseApp.getInstance();
		// A missing setting defaults to 0, read as off.
		return Settings.System.getInt(app.getContentResolver(), name, 0) != 0;
	}

	@Override
	public final String getKey() {
		return "vfc";
	}

	@Override
	public final String getTitle() {
		CoreApp app = (CoreApp) BaseApp.getInstance();
		return app.getString(R.string.action_vibrate_for_calls_switch);
	}

	@Override
	public final Feature getFeature() {
		if (isVibrateOnRingSupported()) {
			return Feature.sysSettings();
		}
		return Feature.sysNotSupported();
	}

	@Override
	public final boolean isSupported() {
		return canVibrate();
	}

	@Override
	public final String getTypeName() {
		return "VibrateForCallsSwitch";
	}

	@Override
	public final boolean apply() {
		boolean ok = false;
		CoreApp app = (CoreApp) BaseApp.getInstance();
		boolean toEnable = enabled;
		if (!canVibrate()) {
			AppLog.logInfo(app, "vibrate for calls: system not support");
		} else {
			boolean isVibrateForCalls = isVibrateWhenRinging();
			boolean levelOk;
			// Samsung 12+ sets VIB_RECVCALL_MAGNITUDE to 5 to enable or 0 to disable, only when
			// the state differs. Otherwise the level step counts as done.
			if (DeviceInfoUtils.isAndroid12OrNewer() && DeviceInfoUtils.isSamsung()) {
				if (isVibrateForCalls != toEnable) {
					int vibLevel = toEnable ? 5 : 0;
					levelOk = SysUtil.putSystemSetting(vibLevel, app, "VIB_RECVCALL_MAGNITUDE", "set vibrate for calls");
				} else {
					levelOk = true;
				}
			} else if (DeviceInfoUtils.isAndroid13OrNewer() && (isVibrateForCalls != toEnable)) {
				// On Android 13+, when the state differs, enabling writes the vibrator's default
				// ringtone intensity read by reflection, and disabling writes 0.
				int strength;
				if (toEnable) {
					if (canVibrate()) {
						Vibrator vibrator = ((CoreApp) BaseApp.getInstance()).getVibrator();
						if (DeviceInfoUtils.isAndroid13OrNewer()) {
							// 33 = VibrationAttributes.USAGE_RINGTONE
							strength = VibratorReflection.invokeIntensity(vibrator,
									(Method) VibratorReflection.defaultIntensity.getValue(), 33);
						} else {
							Method method = (Method) VibratorReflection.ringIntensity.getValue();
							strength = -1;
							if (method != null) {
								try {
									strength = (Integer) method.invoke(vibrator);
								} catch (Exception e) {
									// keep -1 when the call fails
								}
							}
						}
					} else {
						strength = 3;
					}
				} else {
					strength = 0;
				}
				levelOk = SysUtil.putSystemSetting(strength, app, "ring_vibration_intensity", "set vibrate for calls");
			} else {
				levelOk = true;
			}
			// vibrate_when_ringing is written on every device. On MIUI the write that counts is
			// vibrate_in_normal, and ok also needs the level step.
			boolean ringOk = SysUtil.putSystemSetting((toEnable ? 1 : 0), app, "vibrate_when_ringing", "set vibrate for calls");
			if ((DeviceInfoUtils.isMiui()
					? SysUtil.putSystemSetting((toEnable ? 1 : 0), app, "vibrate_in_normal", "set vibrate for calls")
					: ringOk) && levelOk) {
				ok = true;
			}
		}
		CoreApp logApp = (CoreApp) BaseApp.getInstance();
		// Logs the requested state followed by ok or error.
		StringUtils.logResult(new StringBuilder("set vibrate for calls ").append(enabled ? "on" : "off"),
				ok ? ", ok" : ", error", logApp);
		return ok;
	}

	@Override
	public final BaseAction invert() {
		// Returns an action holding the current system state when it differs from this one,
		// otherwise null.
		boolean isVibrateForCalls = isVibrateWhenRinging();
		if (isVibrateForCalls != enabled) {
			return new VibrateForCallsSwitch(isVibrateForCalls);
		}
		return null;
	}

	@Override
	public final void addPermissions(PermissionSet set) {
		// Writing Settings.System values needs WRITE_SETTINGS.
		set.addPermission("android.permission.WRITE_SETTINGS");
	}

	@Override
	public final BaseAction parseJson(JSONObject obj) {
		// Missing or unreadable JSON falls back to an enabled switch; parse errors are reported
		// first.
		if (obj == null) {
			return new VibrateForCallsSwitch(true);
		}
		try {
			boolean enabled = obj.getBoolean("so");
			return new VibrateForCallsSwitch(enabled);
		} catch (JSONException e) {
			BaseApp.reportException("parse vibrate for calls", e);
			return new VibrateForCallsSwitch(true);
		}
	}
}
