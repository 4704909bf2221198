/*
 * Abstract base that stores a timeout in milliseconds, a tag and a mutable PowerManager wake lock
 * field for subclasses.
 */
package unnamed;

import android.os.PowerManager;

public abstract class WakeLockHolder {
    
    public PowerManager.WakeLock wakeLock;
    
    public final long timeoutMillis;
    
    public final String tag;
    
    public WakeLockHolder(final long timeoutMillis, final String tag) {
        this.timeoutMillis = timeoutMillis;
        this.tag = tag;
    }
}
