/*
 * Watches the system mobile data settings and sends a connection action when mobile data turns on
 * or off. registerObserver works out the setting name once, clears the helper's last known state,
 * and registers one observer on three setting URIs. That observer lives in MobileDataReceiver,
 * where onChange compares the current state with the last one it saw and sends an action only when
 * the state changes.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.ConnRecv;

import java.lang.reflect.Field;

public final class MobileDataObserver {

	/**
	 * Both static fields are filled on the first registerObserver call and reused after that.
	 */
	public static String mobileDataSetting;
	public static boolean initialized;

	public static void registerObserver(CoreAppCacheHelper helper) {
		if (!initialized) {
			// read the name of Settings.Global.MOBILE_DATA by reflection
			try {
				// If the field lookup or read fails, the exception is ignored and the empty check
				// below supplies the default name.
				final Field field = Settings.Global.class.getField("MOBILE_DATA");
				field.setAccessible(true);
				mobileDataSetting = (String) field.get(null);
			} catch (Exception ignored) { }
			if (TextUtils.isEmpty(mobileDataSetting)) {
				mobileDataSetting = "mobile_data";
			}
			initialized = true;
		}
		final Context context = helper.context;
		// Clearing the state means the first change notification after registering always sends an
		// action.
		helper.lastState = null;
		try {
			final ContentResolver cr = context.getContentResolver();
			final MainThreadContentObserver observer = helper.observer;
			// mobile_data0
			{
				String type = mobileDataSetting;
				// The suffixed names are watched as well, for example "mobile_data0" and
				// "mobile_data1" when the base name is "mobile_data".
				cr.registerContentObserver(Settings.Global.getUriFor(type + '0'), false, observer);
			}
			// mobile_data1
			{
				String type = mobileDataSetting;
				cr.registerContentObserver(Settings.Global.getUriFor(type + '1'), false, observer);
			}
			// mobile_data
			{
				String type = mobileDataSetting;
				cr.registerContentObserver(Settings.Global.getUriFor(type), false, observer);
			}
		} catch (Exception e) {
			// A failure in any of the three registrations skips the ones after it and is reported,
			// not thrown.
			BaseApp.reportException("failed to register mobile data listener", e);
		}
	}

	public static abstract class MobileDataReceiver {

		/**
		 * A null value means the state is unknown, so the next onChange always counts as a change.
		 */
		public Boolean lastState;

		public final MainThreadContentObserver observer = new MainThreadContentObserver() {
			@Override
			public void onChange(boolean deep, Uri cookie) {
				final Context context = MobileDataReceiver.this.context;
				final boolean on = MobileDataChecker.isMobileDataOn();
				// Repeated notifications with the same state do nothing, so a burst of on, on, on
				// sends one action.
				if (null == lastState || lastState.booleanValue() != on) {
					lastState = on;
					final boolean enabled = MobileDataChecker.isMobileDataOn();
					final String action = enabled ? "com.lorsaza.gphone.ap.conn.MobileDataOptOn"
							: "com.lorsaza.gphone.ap.conn.MobileDataOptOff";
					ConnRecv.sendAction(context, action);
				}
			}
		};

		public final Context context;

		public MobileDataReceiver(CoreApp app) {
			context = app.getApplicationContext();
		}
	}
}
