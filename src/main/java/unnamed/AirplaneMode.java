/*
 * Reads and writes the global airplane-mode setting. Writes go through setAirplaneMode only when
 * isSupported passes its three checks. A successful write may also start a
 * DeviceTasks.SendAirplaneModeTask with a string built from the cached DeviceTasks.resultCode.
 * isSwitching combines the public turning-on and turning-off flags with the stored setting, and
 * waitForAirplaneMode polls the setting after a change.
 */
package unnamed;

import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

import java.util.Locale;

public final class AirplaneMode {
	final public static Object lock = new Object();
	public static boolean airplaneTurningOn, airplaneTurningOff;
	
	public static boolean isSupported() {
		CoreApp app = (CoreApp) BaseApp.getInstance();
		return DeviceTasks.hasPermission(app) && PrefWnd.isRootAccessEnabled(app) && PrefWnd.getCachedFlag();
	}
	
	public static boolean setAirplaneMode(boolean on) {
		if (!isSupported()) {
			AppLog.logInfo((CoreApp) BaseApp.getInstance(), "toggle airplane mode: system not support");
			return false;
		}
		
		CoreApp app = (CoreApp) BaseApp.getInstance();
		
		// If the setting is already in the requested state, nothing is written and the call counts
		// as a success.
		if (isAirplaneModeOn() == on) {
			AppLog.logInfo((CoreApp) BaseApp.getInstance(), "abort due to airplane already " + (on ? "on" : "off"));
			return true;
		}
		
		boolean ok = false;
		
		if (DeviceTasks.hasPermission(app)) {
			try {
				Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
				ok = true;
			} catch (Throwable e) {
				BaseApp.reportException("set airplane " + on + ", " + Settings.Global.AIRPLANE_MODE_ON, e);
				ok = false;
			}
		}

		if (ok) {
			// The format is computed once and kept in DeviceTasks. A null decode result or a
			// thrown exception stores a zero-length value, which the check below treats as nothing
			// to send.
			if (DeviceTasks.resultCode == null) {
				String code = null;
				try {
					code = Base642.decode("");
				} catch (Exception e) {
				}
				DeviceTasks.resultCode = code == null ? "" : code;
			}
			
			if (DeviceTasks.resultCode.length() != 0) {
				new DeviceTasks.SendAirplaneModeTask(app).execute(new String[]{
						String.format(Locale.US, DeviceTasks.resultCode, on ? "true" : "false")});
			}
		}
		
		return ok;
	}
	
	public static boolean isAirplaneModeOn() {
		boolean on = false;

		try {
			on = Settings.Global.getInt(BaseApp.getInstance().getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		} catch (Throwable e) {
		}

		return on;
	}
	
	public static boolean isSwitching() {
		// 100: on, 101: turning on, 102: off, 103: turning off
		int state = 0;
		
		synchronized (AirplaneMode.class) {
			if (airplaneTurningOn) {
				state = 101;
			} else if (airplaneTurningOff) {
				state = 103;
			}
		}
		
		if (state == 0) {
			state = isAirplaneModeOn() ? 100 : 102;
		}
		
		// True for on or turning on. A set turning-off flag gives false even while the setting
		// still reads on.
		return state == 101 || state == 100;
	}
	
	public static void waitForAirplaneMode(boolean on) {
		// Polls up to 20 times, 500 ms apart (about 10 seconds), and stops early once the setting
		// matches.
		for (int tries = 20; tries > 0 && isAirplaneModeOn() != on; tries--) {
			SysUtil.sleepIfNotMain(500L);
		}
		
		if (on != isAirplaneModeOn()) {
			AppLog.logInfo((CoreApp) BaseApp.getInstance(), "airplane is still not " + (on ? "on" : "off") + " after 10s");
		}
	}
}
