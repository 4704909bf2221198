/*
 * A linked node whose removal is decided by one packed atomic int. tryIncrement and tryDecrement
 * move the bits from 16 up by one step, starting at segmentSize, and release counts the low bits
 * up. The node counts as removed once the whole value equals maxSlots and a next node exists.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import kotlin.coroutines.CoroutineContext;

public abstract class RefCountedNode<S extends RefCountedNode<S>> extends LinkedNode<S> implements Removable {
    
    /**
     * newUpdater finds the field by this exact name, so renaming the field breaks class
     * initialisation.
     */
    public static final AtomicIntegerFieldUpdater UPDATER = AtomicIntegerFieldUpdater.newUpdater(
            RefCountedNode.class, "cleanedAndPointers$volatile");
    
    public final long id;
    
    private volatile int cleanedAndPointers$volatile;
    
    public RefCountedNode(final long id, final S previousNode, final int segmentSize) {
        super(previousNode);
        this.id = id;
        this.cleanedAndPointers$volatile = segmentSize << 16;
    }
    
    @Override
    public final boolean isRemoved() {
        return UPDATER.get(this) == maxSlots() && getNext() != null;
    }
    
    public abstract int maxSlots();
    
    public final void release() {
        int re = UPDATER.incrementAndGet(this);
        // Calls remove without checking the next node: with maxSlots 16 and the upper part at 0,
        // the sixteenth release triggers it.
        if (re == maxSlots()) {
            remove();
        }
    }
    
    public abstract void onCancellation(final int index, final CoroutineContext coroutineContext);
    
    public final boolean tryDecrement() {
        return UPDATER.addAndGet(this, -65536) == maxSlots() && getNext() != null;
    }
    
    public final boolean tryIncrement() {
        AtomicIntegerFieldUpdater updater;
        int mVal;
        do {
            boolean removed;
            updater = UPDATER;
            mVal = updater.get(this);
            // Retries whenever another thread changed the value between the read and the
            // compare-and-set, and gives up once the node counts as removed.
            removed = mVal == maxSlots() && getNext() != null;
            if (removed) {
                return false;
            }
        } while (!updater.compareAndSet(this, mVal, 0x10000 + mVal));
        
        return true;
    }
}
