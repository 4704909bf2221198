package unnamed;

/**
 * Stores the first emitted value in holder, then aborts the flow.
 */
public final class ValueCollector implements FlowSink<Object> {
    public final ValueHolder holder;

    public ValueCollector(ValueHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object emit(Object value, Continuation2<? super UnitValue> continuation) {
        holder.value = value;
        // Stop collecting once the first value has been stored
        throw new FlowAbortedException(this);
    }
}
