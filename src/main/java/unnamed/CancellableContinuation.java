/*
 * Contract for a continuation that can be cancelled with a cause, resumed with a cancellation
 * handler, or resumed directly on a given dispatcher.
 */
package unnamed;

public interface CancellableContinuation<T> extends Continuation2<T> {
    boolean cancel(Throwable th);

    void completeResume(Object obj);

    ClosedMarker tryResume(Object obj, Transform transform);

    void resume(T t, Transform<? super Throwable, UnitValue> transform);

    void resumeUndispatched(kotlinx.coroutines.CoroutineDispatcher coroutineDispatcher, UnitValue unitValue);
}
