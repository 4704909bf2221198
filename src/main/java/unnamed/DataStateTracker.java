package unnamed;

/**
 * Posted on data connection and service state changes. When the roaming state differs from the
 * last one seen (null after enabling), it is stored in registered and the listener is notified.
 */
public final class DataStateTracker extends DelayedTask {

    @Override
    public final void execute(Object state) {
        // state must be a CellStateListener; any other type throws ClassCastException here.
        CellStateListener listener = (CellStateListener) state;
        Boolean roaming = DeviceUtils.isRoaming(listener.app);
        if (!roaming.equals(listener.registered)) {
            listener.registered = roaming;
            listener.notifyChanged();
        }
    }

    public DataStateTracker(long timeTag, Object token) {
        super(timeTag, token);
    }
}
