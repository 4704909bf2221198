/*
 * Wraps a throwable together with a handled flag. The flag is a volatile int holding 0 or 1, so
 * handledUpdater can read and compare-and-set it atomically from any thread.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class HandledThrowable {
    public static final AtomicIntegerFieldUpdater handledUpdater = AtomicIntegerFieldUpdater.newUpdater(HandledThrowable.class, "_handled$volatile");
    public final Throwable cause;
    private volatile int _handled$volatile;

    public HandledThrowable(Throwable th, boolean z) {
        cause = th;
        _handled$volatile = z ? 1 : 0;
    }

    @Override
    public final String toString() {
        // For example, an IOException "x" gives "HandledThrowable[java.io.IOException: x]"; a
        // subclass shows its own simple name.
        return getClass().getSimpleName() + '[' + cause + ']';
    }
}
