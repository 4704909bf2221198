/*
 * Keeps a lock-free state field, changed through an atomic field updater. The state moves from a
 * registration sentinel to an immutable list of added values, or to a cancelled or completed
 * sentinel. addValue appends by copying the current list and swapping the copy in with
 * compare-and-set. It returns 1 on success, 2 when cancelled, and 3 when completed or when the
 * state holds a Marker. onError moves any state except completed to cancelled, and test passes its
 * first argument to addValue.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class DeferredValue2<R> extends AbstractNfcCondition implements BinaryPredicate, ItemChangeListener {

    /**
     * The updater targets the private volatile state field by name, so the string must match the
     * field's declared name or creating the updater fails.
     */
    public static final AtomicReferenceFieldUpdater STATE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(DeferredValue2.class, Object.class , "state$volatile");

    @Override
    public final void onError(Throwable th) {
        // The outer loop re-reads the state whenever another thread changed it between the read
        // and the swap.
        while (true) {
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = STATE_UPDATER;
            Object obj = atomicReferenceFieldUpdater.get(this);
            if (obj == AppHelpers.stateCompletedSentinel) {
                return;
            }
            ClosedMarker cancelled = AppHelpers.stateCancelledSentinel;
            // The inner loop retries only while the state still equals the value read. Once the
            // state differs, the outer loop re-checks it, so a completed state is never
            // overwritten with cancelled.
            do {
                if (atomicReferenceFieldUpdater.compareAndSet(this, obj, cancelled)) {
                    return;
                }
            } while (atomicReferenceFieldUpdater.get(this) == obj);
        }
    }

    @Override
    final public boolean test(Object param1, Object extra) {
        return (addValue(param1) == 0);
    }

    @Override
    final public void onItemChanged(ListenerParam<?> listenerParam, int param2) {
    }

    @Override
    final public Object onError(Object obj) {
        // A non-Throwable argument makes this cast throw ClassCastException.
        onError((Throwable) obj);
        return UnitValue.INSTANCE;
    }

    public final int addValue(Object obj) {
        AtomicReferenceFieldUpdater updater = STATE_UPDATER;
        while (true) {
            Object obj2 = updater.get(this);
            // A PendingOp state is re-read until another thread replaces it.
            if (obj2 instanceof PendingOp) {
                continue;
            } else if (ObjectUtils.isSame(obj2, AppHelpers.stateCompletedSentinel)) {
                return 3;
            } else {
                if (obj2 instanceof DeferredValue2.Marker) {
                    return 3;
                }
                if (ObjectUtils.isSame(obj2, AppHelpers.stateCancelledSentinel)) {
                    return 2;
                }
                // The first value replaces the registration sentinel with an immutable one-element
                // list.
                if (ObjectUtils.isSame(obj2, AppHelpers.stateRegSentinel)) {
                    List list = Collections.singletonList(obj);
                    do {
                        if (updater.compareAndSet(this, obj2, list)) {
                            return 1;
                        }
                    } while (updater.get(this) == obj2);
                } else {
                    if (obj2 instanceof List) {
                        Collection collection = (Collection) obj2;
                        // The list is copied with room for one more item instead of being changed
                        // in place, so a thread still holding the old list never sees it change.
                        // For example, [a, b] plus c swaps in a new [a, b, c].
                        List arrayList = new ArrayList(collection.size() + 1);
                        arrayList.addAll(collection);
                        arrayList.add(obj);
                        do {
                            if (updater.compareAndSet(this, obj2, arrayList)) {
                                return 1;
                            }
                        } while (updater.get(this) == obj2);
                    } else {
                        // Any state outside the known set raises IllegalStateException, naming the
                        // unexpected state.
                        throw new IllegalStateException(("Unexpected state: " + obj2).toString());
                    }
                }
            }
        }
    }

    public final class Marker {
        
    }

    private volatile Object state$volatile;
}
