package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance per process; the flags start false and are atomic, so updates from different
 * threads are visible without locking.
 */
public final class LaunchFlags {
    public static final LaunchFlags instance = new LaunchFlags();
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);
    /** The answer of the licence check CoreApp starts (LicenseCallback); false until it allows. */
    public final AtomicBoolean pro = new AtomicBoolean(false);
}
