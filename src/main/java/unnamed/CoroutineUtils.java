package unnamed;

/**
 * Shared markers and small helpers of the coroutine and lazy-value code: the "not computed yet"
 * marker of the lazy holders, the empty and waiting job states, and the debug address strings.
 */
public final class CoroutineUtils {
    /**
     * The one instance is also the marker of a lazy value not computed yet, so a holder whose
     * value is set to it (ChannelHelper.async) reads as uninitialized.
     */
    public static final CoroutineUtils INSTANCE = new CoroutineUtils();
    public static final Object UNINITIALIZED = INSTANCE;

    /** The state of an active job that has no completion handlers yet. */
    public static final EmptyState EMPTY_STATE = new EmptyState(true);

    /** Returned by a completing job that still waits for its children to finish. */
    public static final ClosedMarker COMPLETING_WAITING_CHILDREN = new ClosedMarker(6, "COMPLETING_WAITING_CHILDREN");
    public static final ClosedMarker COMPLETING_WAITING = COMPLETING_WAITING_CHILDREN;

    private CoroutineUtils() {
    }

    /**
     * The value a finished job's state stands for. States are kept unboxed here, so the state is
     * the value itself; failures are HandledThrowable states that callers check first.
     */
    public static Object unboxState(Object state) {
        return state;
    }

    /** The value a waiting continuation is resumed with for a finished job's state. */
    public static Object toResult(Object state) {
        return unboxState(state);
    }

    /** The identity hash of an object in hex, as debug strings print it; 0 for null. */
    public static String hexAddress(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static String hashHex(Object obj) {
        return hexAddress(obj);
    }
}
