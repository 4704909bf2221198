package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;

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

	public static Boolean missedEventLed, lgePulse, intrusiveLed;

	/** Samsung: whether the led_indicator_missed_event setting exists; the answer is cached. */
	public static boolean hasMissedEventLed(Context ctx) {
		if (null == missedEventLed) {
			missedEventLed = DeviceInfoUtils.isSamsung() && hasSystemSetting(ctx, "led_indicator_missed_event");
			if (DeviceInfoUtils.isSamsung() && !missedEventLed) {
				AppLog.log(ctx, "cannot find led_indicator_missed_event setting from this samsung!");
			}
		}
		return missedEventLed;
	}

	/** LG (not Google-branded): whether the lge_notification_light_pulse setting exists; cached. */
	public static boolean hasLgeNotificationLight(Context ctx) {
		if (null == lgePulse) {
			boolean lge = "lge".equalsIgnoreCase(Build.MANUFACTURER) && !"google".equalsIgnoreCase(Build.BRAND);
			lgePulse = lge && hasSystemSetting(ctx, "lge_notification_light_pulse");
			if (lge && !lgePulse) {
				AppLog.log(ctx, "cannot find lge_notification_light_pulse setting from this lge!");
			}
		}
		return lgePulse;
	}

	/**
	 * Whether the framework declares the light or notification_light_pulse exists. A false answer is
	 * not final: the settings table is queried again until the key is found.
	 */
	public static boolean hasNotificationLight(Context ctx) {
		if (null == intrusiveLed) {
			intrusiveLed = isLedAvailable(ctx);
		}
		if (!intrusiveLed) {
			intrusiveLed = hasSystemSetting(ctx, "notification_light_pulse");
		}
		return intrusiveLed;
	}

	/** True when exactly one Settings.System row has the name; false when the query gives no cursor. */
	public static boolean hasSystemSetting(Context ctx, String name) {
		Cursor cursor = ctx.getContentResolver().query(Settings.System.CONTENT_URI,
				new String[]{"name"}, "name=?", new String[]{name}, null);
		if (cursor == null) {
			return false;
		}
		boolean found = 1 == cursor.getCount();
		cursor.close();
		return found;
	}
}
