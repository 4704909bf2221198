/*
 * A LiveData Observer that passes each new value to the wrapped Transform, here a
 * ViewLifecycleRemover. Equality and hashCode come from the wrapped transform.
 */
package unnamed;

import androidx.lifecycle.Observer;

public final class LazyObserverAdapter implements Observer, HolderProvider {
    public final Transform transform;

    public LazyObserverAdapter(ViewLifecycleRemover owner) {
        this.transform = owner;
    }

    @Override
    public boolean equals(Object other) {
        boolean equal = false;
        // Any object that is both an Observer and a HolderProvider counts as equal when it wraps
        // an equal transform, which lets LiveData treat two adapters around the same remover as
        // one observer.
        if (other instanceof Observer && other instanceof HolderProvider) {
            Transform otherTransform = ((HolderProvider) other).getHolder();
            equal = ObjectUtils.equal(transform, otherTransform);
        }

        return equal;
    }

    @Override
    public int hashCode() {
        return transform.hashCode();
    }

    @Override
    public void onChanged(Object value) {
        transform.apply(value);
    }

    @Override
    public Transform getHolder() {
        return transform;
    }
}
