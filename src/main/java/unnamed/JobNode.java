/*
 * Completion node held by a Job2 that removes itself on dispose. When the job's state is this node
 * itself, dispose swaps that state for the shared empty state. When the state is a list source,
 * dispose marks the node removed in that lock-free list by linking a RemovedItem after it. Both
 * paths use compare-and-set loops that retry on races. isActive is always true and getSource
 * always null.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlinx.coroutines.DisposableHandle;

public abstract class JobNode extends NodeBase implements DisposableHandle, ValueSource {
    public Job2 job;

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void dispose() {
        // The outer loop re-reads the job state after any lost compare-and-set race.
        Job2 job = this.job;
        while (true) {
            Object state = job.getState();
            if (!(state instanceof JobNode)) {
                // A state with a non-null source is treated as a list that holds this node; any
                // other non-node state means nothing is attached, so dispose returns.
                if (state instanceof ValueSource && ((ValueSource) state).getSource() != null) {
                    // unlink this node from the list it belongs to
                    while (true) {
                        Object nextState = nextState();
                        // A RemovedItem as next marks this node as already removed; a link to
                        // itself means it is not in a list.
                        if (nextState instanceof RemovedItem) {
                            return;
                        }
                        if (nextState == this) {
                            return;
                        }
                        Node node = (Node) nextState;
                        AtomicReferenceFieldUpdater removedRefField = Node.REMOVED_REF_FIELD;
                        // The marker for a next node is cached in that node, so concurrent
                        // removers reuse the same RemovedItem.
                        RemovedItem removedItem = (RemovedItem) removedRefField.get(node);
                        if (removedItem == null) {
                            removedItem = new RemovedItem(node);
                            removedRefField.set(node, removedItem);
                        }
                        AtomicReferenceFieldUpdater nextField;
                        do {
                            nextField = Node.NEXT_FIELD;
                            // Swapping this node's next link for the marker removes it logically,
                            // and finishRemoval completes the unlink. The do-while retries only
                            // while the link still holds the same value; if another thread changed
                            // it, the enclosing loop reads it again.
                            if (nextField.compareAndSet(this, nextState, removedItem)) {
                                node.finishRemoval();
                                return;
                            }
                        } while (nextField.get(this) == nextState);
                    }
                }
                return;
            }
            // Another node now occupies the job state, so this node is no longer there to clear.
            if (state != this) {
                return;
            }
            EmptyState emptyState = CoroutineUtils.EMPTY_STATE;
            AtomicReferenceFieldUpdater stateField;
            do {
                stateField = Job2.STATE_FIELD;
                // Moves the job state from this node to the shared empty state; if the state
                // changed meanwhile, the outer loop evaluates it again.
                if (stateField.compareAndSet(job, state, emptyState)) {
                    return;
                }
            } while (stateField.get(job) == state);
        }
    }

    @Override
    public final ChainedItem getSource() {
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces text shaped like ClassName@hex[job@hex].
        sb.append(getClass().getSimpleName());
        sb.append('@');
        sb.append(CoroutineUtils.hashHex(this));
        sb.append("[job@");
        Job2 job2 = this.job;
        if (job2 == null) {
            job2 = null;
        }
        sb.append(CoroutineUtils.hashHex(job2));
        sb.append(']');
        return sb.toString();
    }
}
