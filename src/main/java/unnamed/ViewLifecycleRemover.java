/*
 * Function object that takes a LifecycleOwner, adds the held observer to its lifecycle and returns
 * the unit value.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ViewLifecycleRemover extends Lambda implements Transform {
    public final DefaultLifecycleObserver observer;

    public ViewLifecycleRemover(DefaultLifecycleObserver observer) {
        super(1);
        this.observer = observer;
    }

    /**
     * An argument that is not a LifecycleOwner fails the cast with a ClassCastException.
     */
    @Override
    public final Object apply(Object owner) {
        ((LifecycleOwner)owner).getLifecycle().addObserver(this.observer);
        return UnitValue.INSTANCE;
    }
}
