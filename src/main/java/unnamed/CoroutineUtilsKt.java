package unnamed;

public final class CoroutineUtilsKt {
    /**
     * Returns the element stored under the interceptor key of this context if it is a {@link hki},
     * or the default one otherwise.
     */
    public static final hki getDispatcher(ixw $this$dispatcher) {
        ixw.aud dispatcher = $this$dispatcher.get(dmt.hvd.欑);
        return dispatcher instanceof hki ? (hki) dispatcher :
                dmo.蘠;
    }

    public static final Object delay(long timeMillis, Continuation2<? super UnitValue> $completion) {
        // A delay of zero or less returns at once without suspending.
        if (timeMillis <= 0) return UnitValue.INSTANCE;
        SuspendedCall cont = new SuspendedCall<>(1, ContinuationUtils.intercepted($completion));
        cont.setUp();
        // Long.MAX_VALUE is never scheduled, so the call stays suspended with no timed resume.
        if (timeMillis < Long.MAX_VALUE) {
            getDispatcher(cont.context).鷈(timeMillis, cont);
        }
        Object result = cont.getResult();
        if (result == SuspendMarker.COROUTINE_SUSPENDED) {
            return result;
        }
        return UnitValue.INSTANCE;
    }
}
