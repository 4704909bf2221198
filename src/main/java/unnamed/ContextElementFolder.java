/*
 * Fold step that copies each coroutine context element into the accumulator, swapping every
 * Pipeline element for its withRetry() result; mergeContexts folds the second context with it.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ContextElementFolder extends Lambda implements Function2 {

    public static final ContextElementFolder INSTANCE = new ContextElementFolder(2);

    public ContextElementFolder(int arity) {
        super(arity);
    }


    @Override
    public final Object invoke(Object left, Object right) {
        CoroutineContext c = (CoroutineContext) left;
        CoroutineContext.Element element = (CoroutineContext.Element) right;
        // Non-Pipeline elements are added unchanged.
        if (!(element instanceof Pipeline)) {
            return c.plus(element);
        } else {
            return c.plus(((Pipeline) element).withRetry());
        }
    }

}
