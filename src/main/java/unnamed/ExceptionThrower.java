/*
 * A flow collector that fails on the first emitted value by rethrowing the stored Throwable
 * unchanged, checked exceptions included, so the failure surfaces in the collecting coroutine.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ExceptionThrower implements FlowCollector<Object> {
    public final Throwable error;

    public ExceptionThrower(Throwable error) {
        this.error = error;
    }

    @Override
    public final Object emit(Object value, Continuation<? super Unit> continuation) {
        // rethrow never returns normally. The outer throw only tells the compiler that emit cannot
        // complete.
        throw ExceptionThrower.<RuntimeException>rethrow(error);
    }

    // Throws any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
