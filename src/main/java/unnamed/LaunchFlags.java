package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance per process; both flags start false and are atomic, so updates from different
 * threads are visible without locking.
 */
public final class LaunchFlags {
    public static final LaunchFlags instance = new LaunchFlags();
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);
}
