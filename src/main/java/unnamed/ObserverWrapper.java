/*
 * Adapter that lets a Transform serve as a LiveData Observer, passing each onChanged value to its
 * apply method. Equality and hashing use the wrapped callback, so two wrappers around the same
 * callback match.
 */
package unnamed;

import androidx.lifecycle.Observer;

public final class ObserverWrapper implements Observer, HolderProvider {
    public final Transform wrapped;

    public ObserverWrapper(Transform callback) {
        wrapped = callback;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean areEqual;
        // Only an object that is both an Observer and a HolderProvider can be equal, and only when
        // its holder equals the wrapped callback.
        if (obj instanceof Observer) {
            if (obj instanceof HolderProvider) {
                areEqual = ObjectUtils.areEqual(wrapped, ((HolderProvider) obj).getHolder());
                return areEqual;
            }
        }
        areEqual = false;
        return areEqual;
    }

    @Override
    public final int hashCode() {
        return wrapped.hashCode();
    }

    @Override
    public final void onChanged(Object obj) {
        wrapped.apply(obj);
    }

    @Override
    public final Transform getHolder() {
        return wrapped;
    }
}
