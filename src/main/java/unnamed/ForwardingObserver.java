/*
 * Passes every invokeOnCancellation call unchanged to the wrapped continuation. The constructor
 * only narrows the type parameter with an unchecked cast.
 */
package unnamed;

public final class ForwardingObserver<E> implements ItemChangeListener {
    public final CancellableContinuation2<Outcome<? extends E>> delegate;

    public ForwardingObserver(CancellableContinuation2<? super Outcome<? extends E>> continuation) {
        this.delegate = (CancellableContinuation2<Outcome<? extends E>>) continuation;
    }

    @Override
    public final void invokeOnCancellation(ListenerParam<?> param, int index) {
        this.delegate.invokeOnCancellation(param, index);
    }
}
