/*
 * Watches for ringer and Do Not Disturb changes. It registers a broadcast receiver for the
 * ringer-mode and interruption-filter change actions, and a content observer on the global
 * zen_mode setting, both with the application context. ModeState pairs the profile listener with a
 * RingerModeObserver and tracks the last mode.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;

import com.lorsaza.gphone.ap.srvc.ProfileObserver;

public final class RingerModeMonitor {
	public final ModeState modeState;
	public final RingerModeReceiver receiver;
	public final ZenModeObserver observer;
	public static RingerModeMonitor instance;

	public RingerModeMonitor(final Context ctx, final ProfileObserver profileObserver) {
		final Context context = ctx.getApplicationContext();

		modeState = new ModeState(profileObserver);
		receiver = new RingerModeReceiver(this);
		IntentFilter filter = new IntentFilter("android.media.RINGER_MODE_CHANGED");
		filter.addAction("android.app.action.INTERRUPTION_FILTER_CHANGED");
		SafeComponentCalls.registerReceiver(context, receiver, filter);

		observer = new ZenModeObserver(this);
		final Uri uri = Settings.Global
				.getUriFor("zen_mode");
		context.getContentResolver().registerContentObserver(uri, false, observer);
	}

	public static final class ModeState {
		public final RingerModeObserver fence;
		public final ModeListener listener;
		/**
		 * Stays -1 until a mode has been recorded.
		 */
		public int lastMode = -1;

		public ModeState(final ProfileObserver profileObserver) {
			listener = profileObserver;
			fence = new RingerModeObserver(this);
		}
	}

	public abstract static class ModeListener {
	}
}
