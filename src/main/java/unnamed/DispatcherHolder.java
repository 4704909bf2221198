package unnamed;

/**
 * Static slots for one instance of each nested type; all start null.
 */
public final class DispatcherHolder {
    public static ElementHolder elementHolder;
    public static KeyMarker keyMarker;
    public static DispatcherMarker dispatcherMarker;

    public static final class ElementHolder {
        public int value;
    }

    public static final class KeyMarker {}

    public static final class DispatcherMarker {}
}
