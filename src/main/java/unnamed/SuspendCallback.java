package unnamed;

/**
 * Declares resuming with a value and awaiting a result through Continuation2.
 */
public interface SuspendCallback {

    void resume(Object value);

    Object await(Continuation2 continuation);

}
