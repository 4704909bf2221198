/*
 * Guards one state slot through an atomic field updater. isValid fills an empty slot with a marker
 * and returns true, or returns false when the slot is already filled; createShapes empties the
 * slot again and returns an empty array.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ResumeNode extends ModifierSource<StateSource<?>> {
    public static final AtomicReferenceFieldUpdater STATE_UPDATER;

    private volatile Object _state$volatile;

    @Override
    public final Continuation2[] createShapes(ObjectPool holder) {
        STATE_UPDATER.set(this, null);
        return AppUtils.emptyArray;
    }

    @Override
    public final boolean isValid(ObjectPool holder) {
        if (null != STATE_UPDATER.get(this)) {
            return false;
        }
        STATE_UPDATER.set(this, AppUtils.STATE_NONE);
        return true;
    }

    static {
        // The updater binds to the field by its name string, so renaming that field breaks class
        // initialization.
        STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(ResumeNode.class, Object.class, "_state$volatile");
    }
}
