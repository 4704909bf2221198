/*
 * Compares the current ringer mode with lastMode in the shared ModeState. Only on a change does it
 * store the new mode and send BgSrvc's RingerModeChanged local broadcast, so repeated calls with
 * the same mode stay silent.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgSrvc;

/**
 * BgSrvc notified when ringer mode change
 */
public final class RingerModeObserver extends ScheduledTask {
	public final RingerModeMonitor.ModeState holder;

	public RingerModeObserver(RingerModeMonitor.ModeState holder) {
		this.holder = holder;
	}

	@Override
	public void onChange() {
		final RingerModeMonitor.ModeState st = holder;
		boolean changed = false;
		int mode = RingerModeAction.getCurrentRingerMode();
		if (mode != st.lastMode) {
			changed = true;
			st.lastMode = mode;
		}
		if (changed) {
			BgSrvc.sendLocalBroadcast((CoreApp) BaseApp.getInstance(), "com.lorsaza.gphone.ap.BgSrvc.RingerModeChanged", null);
		}
	}
}
