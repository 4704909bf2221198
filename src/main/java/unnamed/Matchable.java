package unnamed;

import kotlinx.coroutines.flow.FlowCollector;

// ---------------------------
// Matchable — combines ValueHolder2<T> and FlowCollector<T> with three
// further operations.
// ---------------------------
public interface Matchable<T> extends ValueHolder2<T>, FlowCollector<T> {
    IntCounter getSharedFlow();

    /**
     * Each implementer defines the matching rule for a single value.
     */
    boolean matches(T value);

    void reset();
}
