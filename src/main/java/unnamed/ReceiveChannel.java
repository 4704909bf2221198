/*
 * Declares a channel that a consumer can cancel, iterate over, or receive from, either suspending
 * or not.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface ReceiveChannel<E> {
    void cancel(CancellationException cancellationException);

    ResultIterator<E> iterator();

    Object receive(Continuation2<? super Outcome<? extends E>> continuation);

    Object tryReceive();
}
