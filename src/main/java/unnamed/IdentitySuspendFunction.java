/*
 * Coroutine step that hands back the resumed value unchanged after ResultUtils.throwIfError has
 * checked it.
 */
package unnamed;

public final class IdentitySuspendFunction extends ContinuationBase {
    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);
        return obj;
    }

    public IdentitySuspendFunction(Continuation2 continuation2) {
        super(continuation2);
    }
}
