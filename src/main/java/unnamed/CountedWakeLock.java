/*
 * Wraps an Android wake lock that counts holds. Each acquire adds one hold with the configured
 * timeout, and each release removes one. The lock object is created lazily on the first acquire
 * and dropped once no hold remains. Both operations lock on WakeLockHolder.class, so they are
 * serialized across every holder, not only this one. Platform failures are logged through AppLog
 * instead of being thrown.
 */
package unnamed;

import android.os.PowerManager;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;

public final class CountedWakeLock extends WakeLockHolder {
    public CountedWakeLock(long j, String str) {
        super(j, str);
    }

    /**
     * Level 1 is PowerManager.PARTIAL_WAKE_LOCK, and reference counting means releases must match
     * acquires before the lock lets go.
     */
    public final PowerManager.WakeLock createWakeLock(PowerManager powerManager) {
        PowerManager.WakeLock newWakeLock = powerManager.newWakeLock(1, this.tag);
        newWakeLock.setReferenceCounted(true);
        return newWakeLock;
    }

    // Acquires the reference-counted wake lock, creating it on first use.
    public final void acquire() {
        synchronized (WakeLockHolder.class) {
            Random random = CoreApp.random;
            CoreApp app = (CoreApp) BaseApp.getInstance();
            try {
                PowerManager.WakeLock wakeLock = this.wakeLock;
                if (wakeLock == null) {
                    if (wakeLock == null) {
                        this.wakeLock = createWakeLock((PowerManager) BaseApp.getInstance().getSystemService("power"));
                    }
                    this.wakeLock.acquire(this.timeoutMillis);
                } else {
                    wakeLock.acquire(this.timeoutMillis);
                }
            } catch (Exception unused) {
                AppLog.logInfo(app, "inc wake lock for " + this.tag + " failed");
            }
        }
    }

    // Releases one hold; returns true once the lock is no longer held.
    public final boolean release() {
        boolean z;
        synchronized (WakeLockHolder.class) {
            // If no lock was ever created, or it was already cleared, there is nothing to release
            // and the result is true.
            if (this.wakeLock == null) {
                return true;
            }
            Random random = CoreApp.random;
            CoreApp app = (CoreApp) BaseApp.getInstance();
            try {
                if (this.wakeLock.isHeld()) {
                    this.wakeLock.release();
                }
            } catch (Exception e) {
                AppLog.logError(app, "dec wake lock for " + this.tag + " failed", e);
            }
            // Example: two acquires then one release leave the lock held and return false. The
            // second release frees it, clears the field and returns true, so the next acquire
            // builds a fresh lock.
            if (this.wakeLock.isHeld()) {
                z = false;
            } else {
                this.wakeLock = null;
                z = true;
            }
        }
        return z;
    }
}
