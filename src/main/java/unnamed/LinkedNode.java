/*
 * A doubly linked node whose links are changed lock-free with AtomicReferenceFieldUpdater
 * compare-and-set on two volatile fields. getNext hides the closed sentinel as null. remove
 * unlinks a node by joining its nearest live neighbours, retrying whenever a neighbour is removed
 * at the same time.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Doubly linked list node.
 *
 * @param <N> the type of the node supported.
 */
public abstract class LinkedNode<N extends LinkedNode<N>> {
    private volatile Object _next$volatile;
    private volatile Object _prev$volatile;

    public LinkedNode(N prev) {
        this._prev$volatile = prev;
    }

    public final N getNext() {
        Object next = nextUpdater.get(this);
        // A next value equal to the closed sentinel reads as null, the same as having no
        // successor.
        if (next == ColorUtilsHelper.closedSentinel) {
            return null;
        }
        return (N) next;
    }

    public abstract boolean isRemoved();

    // Links the nearest live previous node with the nearest live next node, skipping removed ones.
    public final void remove() {
        // A node without a live next link is not unlinked at all.
        if (getNext() == null) {
            return;
        }
        retry:
        while (true) {
            AtomicReferenceFieldUpdater updater = prevUpdater;
            LinkedNode prev;
            // Walks prev links back past removed nodes; the result may be null when no live
            // predecessor is left.
            for (prev = (LinkedNode) updater.get(this); prev != null && prev.isRemoved(); prev = (LinkedNode) updater.get(prev)) {
            }
            LinkedNode next;
            LinkedNode nextNext;
            // Walks forward past removed nodes, but stops at a removed node that has no next, so
            // next is never null here.
            for (next = getNext(); next.isRemoved(); next = nextNext) {
                nextNext = next.getNext();
                if (nextNext == null) {
                    break;
                }
            }
            while (true) {
                Object oldPrev = updater.get(next);
                // If next's prev is already null, for example after clearPrev, it stays null
                // rather than being linked back to prev.
                LinkedNode newPrev = oldPrev == null ? null : prev;
                do {
                    if (updater.compareAndSet(next, oldPrev, newPrev)) {
                        if (prev != null) {
                            nextUpdater.set(prev, next);
                        }
                        // A neighbour removed during the update means a removed node may still be
                        // linked in, so the whole walk starts again.
                        if (next.isRemoved() && next.getNext() != null || prev != null && prev.isRemoved()) {
                            continue retry;
                        }
                        return;
                    }
                } while (updater.get(next) == oldPrev);
            }
        }
    }

    public final void clearPrev() {
        // Clears only the back link; the forward links stay as they are.
        prevUpdater.set(this, null);
    }

    public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, Object.class, "_next$volatile");

    public static final AtomicReferenceFieldUpdater prevUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, Object.class, "_prev$volatile");
}
