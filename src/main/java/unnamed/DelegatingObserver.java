package unnamed;

/**
 * Forwards results to a wrapped callback while reporting its own context.
 */
public final class DelegatingObserver<T> implements ResultCallback<T>, CallFrame {
    public final ResultCallback<T> delegate;
    public final CallContext context;

    public DelegatingObserver(ResultCallback<? super T> delegate, CallContext context) {
        // This unchecked cast is only sound because the delegate only consumes values.
        this.delegate = (ResultCallback<T>) delegate;
        this.context = context;
    }

    @Override
    public CallContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        delegate.resumeWith(result);
    }

    @Override
    public CallFrame getCallerFrame() {
        // The frame chain ends with null when the delegate is not itself a CallFrame.
        ResultCallback<T> callback = delegate;
        return callback instanceof CallFrame ? (CallFrame) callback : null;
    }
}
