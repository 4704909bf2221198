/*
 * Constants for a semaphore: four ClosedMarker sentinels named PERMIT, TAKEN, BROKEN and
 * CANCELLED, plus segment size and spin-cycle limits read from system properties through
 * AppHelpers.getIntProperty, defaulting to 16 and 100.
 */
package unnamed;

public final class SemaphoreConfig {
    public static final ClosedMarker PERMIT = new ClosedMarker(6, "PERMIT");
    public static final ClosedMarker TAKEN = new ClosedMarker(6, "TAKEN");
    public static final ClosedMarker BROKEN = new ClosedMarker(6, "BROKEN");
    public static final ClosedMarker CANCELLED = new ClosedMarker(6, "CANCELLED");
    public static final int SEGMENT_SIZE = AppHelpers.getIntProperty("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
    public static final int MAX_SPIN_CYCLES = AppHelpers.getIntProperty("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);
}
