/*
 * Signals that a flow collector was stopped on purpose and needs no more elements, and carries the
 * collector that stopped it so a handler can match it.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlinx.coroutines.flow.FlowCollector;

public final class AbortFlowException extends CancellationException {
    public final transient Object owner;

    @Override
    public final Throwable fillInStackTrace() {
        // The stack trace is replaced with an empty array, so building this exception records no
        // frames.
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }

    public AbortFlowException(FlowCollector owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }
}
