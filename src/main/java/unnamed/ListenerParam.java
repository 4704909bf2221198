package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import kotlin.coroutines.CoroutineContext;

/**
 * A node of a linked list of fixed-size slot segments, numbered by id. The counter holds the
 * pointers to this segment (above bit 16) and the slots cleaned so far (below); a segment whose
 * slots are all cleaned and that nothing points at counts as removed, unless it is the tail.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ListenerParam<S> extends LinkedNode {
    private static final AtomicIntegerFieldUpdater<ListenerParam> COUNTER =
            AtomicIntegerFieldUpdater.newUpdater(ListenerParam.class, "cleanedAndPointers$volatile");

    public final long id;
    private volatile int cleanedAndPointers$volatile;

    public ListenerParam(long id, S prev, int pointers) {
        super((LinkedNode) prev);
        this.id = id;
        this.cleanedAndPointers$volatile = pointers << 16;
    }

    /** The number of slots in this segment. */
    public abstract int getSegmentSize();

    /** The waiter in the slot at index was cancelled; context is the waiter's. */
    public abstract void onCancellation(int index, CoroutineContext context);

    @Override
    public final boolean isRemoved() {
        return COUNTER.get(this) == getSegmentSize() && getNext() != null;
    }

    /** Counts one more cleaned slot, and unlinks the segment once it is removed. */
    public final void onSlotCleaned() {
        if (COUNTER.incrementAndGet(this) == getSegmentSize()) {
            remove();
        }
    }
}
