package unnamed;

/**
 * Static slots for one instance of each nested type; all start null.
 */
public final class DispatcherHolder {
    public static ElementHolder elementHolder;
    /** Shared restore event instances, made on first use and reused on every run. */
    public static StartEvent startEvent;
    public static EndEvent endEvent;
    public static KeyMarker keyMarker;
    public static DispatcherMarker dispatcherMarker;

    public static final class ElementHolder {
        public int value;
    }

    /** Restore events around the result (ElementHolder, negative on failure). */
    public static final class StartEvent {}

    public static final class EndEvent {}

    public static final class KeyMarker {}

    public static final class DispatcherMarker {}
}
