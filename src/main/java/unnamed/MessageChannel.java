/*
 * Channel contract: send elements with suspension or immediately, close with a cause, and observe
 * the close.
 */
package unnamed;

public interface MessageChannel<E> {
    boolean close(Throwable th);

    Object send(E e, Continuation2<? super UnitValue> continuation2);

    void invokeOnClose(kotlin.jvm.functions.Function1<? super Throwable, kotlin.Unit> onCloseHandler);

    boolean isClosedForSend();

    Object trySend(E e);
}
