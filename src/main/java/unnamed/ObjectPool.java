/*
 * Hands out slot objects from a growable circular array and counts the slots in use. acquire scans
 * from nextIndex, creating missing slots, until one accepts this pool through isValid. recycle
 * decrements the count and resumes the continuations the slot returns. The count is mirrored into
 * an IntCounter only after getSharedFlow has created it, and counter updates and resumes happen
 * outside the lock.
 */
package unnamed;

import java.util.Arrays;
import kotlinx.coroutines.channels.BufferOverflow;

public abstract class ObjectPool<S extends ModifierSource<?>> {
    public IntCounter sharedFlow;
    public S[] pool;
    public int allocatedCount;
    public int nextIndex;

    public abstract ModifierSource[] newArray();

    public abstract S newInstance();

    public final S acquire() {
        IntCounter flow;
        S slot;
        synchronized (this) {
            // The array is created on first use and doubled once the in-use count reaches its
            // length; for example, 8 slots with 8 in use become 16, with the new 8 left null and
            // filled lazily.
            S[] array = pool;
            if (null == array) {
                array = (S[]) newArray();
                pool = array;
            } else if (allocatedCount >= array.length) {
                pool = Arrays.copyOf(array, array.length * 2);
                array = pool;
            }
            int index = nextIndex;
            // The scan wraps around the array and skips slots whose isValid rejects this pool;
            // nextIndex resumes just after the accepted slot.
            while (true) {
                S obj = array[index];
                if (obj == null) {
                    obj = newInstance();
                    array[index] = obj;
                }
                slot = obj;
                index++;
                if (index >= array.length) {
                    index = 0;
                }
                if (slot.isValid(this)) {
                    break;
                }
            }
            nextIndex = index;
            allocatedCount++;
            // The counter is read under the lock but incremented only after the lock is released.
            flow = sharedFlow;
        }
        if (null != flow) {
            flow.increment(1);
        }
        return slot;
    }

    public final void recycle(S slot) {
        Continuation2[] obj;
        IntCounter sharedFlow;
        synchronized (this) {
            int i = allocatedCount - 1;
            allocatedCount = i;
            // When no slot is in use, the next scan restarts from index 0.
            if (i == 0) {
                nextIndex = 0;
            }
            sharedFlow = this.sharedFlow;
            // createShapes runs under the lock; the continuations it returns are resumed with
            // UnitValue after release, skipping null entries.
            obj = slot.createShapes(this);
        }
        for (Continuation2 cont : obj) {
            if (null != cont) {
                cont.resumeWith(UnitValue.INSTANCE);
            }
        }
        if (sharedFlow != null) {
            sharedFlow.increment(-1);
        }
    }

    public final IntCounter getSharedFlow() {
        IntCounter flow;
        synchronized (this) {
            IntCounter counter = sharedFlow;
            // Created on first request and seeded with the current allocatedCount, so later
            // increments and decrements keep it in step.
            if (null == counter) {
                int count = allocatedCount;
                counter = new IntCounter(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
                counter.setValue(count);
                sharedFlow = counter;
            }
            flow = counter;
        }
        return flow;
    }
}
