package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;
import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends ListenerParam<SemaphoreSegment> {
    /**
     * Holds SemaphoreConfig.SEGMENT_SIZE slots, indexed from 0 to that count minus one.
     */
    public final AtomicReferenceArray slots = new AtomicReferenceArray<>(SemaphoreConfig.SEGMENT_SIZE);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + ']';
    }

    @Override
    public int getSegmentSize() {
        return SemaphoreConfig.SEGMENT_SIZE;
    }

    @Override
    public void onCancellation(int index, CoroutineContext context) {
        // A cleared slot holds CANCELLED rather than null, and the segment then runs its
        // cleanup.
        Object obj = SemaphoreConfig.CANCELLED;
        slots.set(index, obj);
        onSlotCleaned();
    }
}
