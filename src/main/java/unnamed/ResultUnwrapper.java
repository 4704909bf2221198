/*
 * A subscription step that passes each result through unchanged, except that a failed result has
 * its exception thrown instead.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ResultUnwrapper extends ReleasableSubscription {
    @Override
    public final Object transform(Object obj) {
        ResultThrower.throwIfError(obj);
        return obj;
    }

    public ResultUnwrapper(Continuation2 delegate, CoroutineContext context) {
        super(delegate, context);
    }
}
