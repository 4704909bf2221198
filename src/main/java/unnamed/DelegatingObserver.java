package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

/**
 * Forwards results to a wrapped callback while reporting its own context.
 */
public final class DelegatingObserver<T> implements Continuation2<T>, CoroutineStackFrame {
    public final Continuation2<T> delegate;
    public final CoroutineContext context;

    public DelegatingObserver(Continuation2<? super T> delegate, CoroutineContext context) {
        // This unchecked cast is only sound because the delegate only consumes values.
        this.delegate = (Continuation2<T>) delegate;
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        delegate.resumeWith(result);
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        // The frame chain ends with null when the delegate is not itself a stack frame.
        Continuation2<T> callback = delegate;
        return callback instanceof CoroutineStackFrame ? (CoroutineStackFrame) callback : null;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        return null;
    }
}
