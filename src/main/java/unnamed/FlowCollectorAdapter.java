/*
 * Flow collector that stores the first emitted value in its owner, then aborts collection at once
 * by throwing.
 */
package unnamed;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowCollectorAdapter implements FlowCollector<Object> {
    public final ValueHolder owner;

    public FlowCollectorAdapter(ValueHolder valueHolder) {
        owner = valueHolder;
    }

    @Override
    public final Object emit(Object obj, Continuation2<? super UnitValue> cont) {
        owner.value = obj;
        throw new AbortFlowException(this);
    }
}
