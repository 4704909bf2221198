/*
 * Holds a partial CPU wake lock that keeps the processor running for a timeout while the screen
 * may be off. acquire creates the lock on first use, takes it with timeoutMillis and records the
 * time; if called again after the lock has been held 30 minutes or more, it releases and takes it
 * again, which restarts the timeout. release lets go of a held lock, logs a failure and clears the
 * state. Both methods synchronize on WakeLockHolder.class, one monitor shared by every holder.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class CpuWakeLock extends WakeLockHolder {
	public long acquiredAt;

	public CpuWakeLock(long timeout, String tag) {
		super(timeout, tag);
		acquiredAt = 0;
	}

	public final PowerManager.WakeLock createWakeLock(PowerManager pm) {
		final PowerManager.WakeLock l = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
		// Not reference-counted, so one release undoes any number of acquires.
		l.setReferenceCounted(false);
		return l;
	}

	public void release() {
		synchronized (WakeLockHolder.class) {
			if (null != wakeLock) {
				final CoreApp app = (CoreApp) BaseApp.getInstance();
				try {
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
				} catch (Exception e) {
					AppLog.error(app, "cpu released by " + tag + " failed", e);
				}
				acquiredAt = 0;
				wakeLock = null;
			}
		}
	}

	public void acquire() {
		final long period = 30 * DateUtils.MINUTE_IN_MILLIS;
		synchronized (WakeLockHolder.class) {
			if (null == wakeLock) {
				final CoreApp app = (CoreApp) BaseApp.getInstance();
				try {
					if (null == wakeLock) {
						final PowerManager pm = (PowerManager) ((CoreApp) BaseApp.getInstance()).
								getSystemService(Context.POWER_SERVICE);
						wakeLock = createWakeLock(pm);
					}
					wakeLock.acquire(timeoutMillis);
					acquiredAt = System.currentTimeMillis();
				} catch (Exception e) {
					AppLog.info(app, "cpu locked by " + tag + " failed");
				}
			} else {
				// a lock held longer than the period is released and taken again
				final long now = System.currentTimeMillis();
				// acquiredAt stays 0 when acquiring failed after the lock was created, and then no
				// renewal happens; e.g. acquired at t and called again at t plus 31 minutes, the
				// lock is renewed.
				if (acquiredAt != 0 && now >= (acquiredAt + period)) {
					release();
					// After release wakeLock is null, so this call takes the first branch and does
					// not recurse again; the monitor is reentrant, so the nested calls do not
					// block.
					acquire();
				}
			}
		}
	}
}
