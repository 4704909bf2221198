package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * Tells whether the device has a notification light.
 */
public final class LedNotificationChecker {
	/**
	 * Reads the framework's config_intrusiveNotificationLed flag; false when the device does not
	 * declare it.
	 */
	public static boolean isLedAvailable(Context context) {
		final Resources system = Resources.getSystem();
		final int id = system.getIdentifier("config_intrusiveNotificationLed", "bool", "android");
		return 0 != id && system.getBoolean(id);
	}
}
