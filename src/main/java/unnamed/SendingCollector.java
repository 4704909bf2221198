/*
 * FlowCollector that passes each emitted value to MessageChannel.send. If send suspends, the
 * suspension marker is returned so that the caller suspends too; otherwise emit returns UnitValue.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

public final class SendingCollector<T> implements FlowCollector<T> {
    public final MessageChannel<T> delegate;

    public SendingCollector(MessageChannel<? super T> delegate) {
        // Unchecked cast: a channel that accepts any supertype of T is stored as a channel of T.
        this.delegate = (MessageChannel<T>) delegate;
    }

    @Override
    public Object emit(T value, Continuation2<? super UnitValue> continuation) {
        Object obj = delegate.send(value, continuation);
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        return UnitValue.INSTANCE;
    }
}
