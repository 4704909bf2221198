/*
 * When the task starts, wakes every thread waiting on BgTtsSrvc.lock. Calling notifyAll requires
 * holding that monitor.
 */
package unnamed;

import com.lorsaza.gphone.ap.srvc.BgTtsSrvc;

public final class TtsServiceNotifier extends TaskRunner.SimpleTaskListener {
	@Override
	public final void onStart() {
		synchronized (BgTtsSrvc.lock) {
			BgTtsSrvc.lock.notifyAll();
			UnitValue unitValue = UnitValue.INSTANCE;
		}
	}
}
