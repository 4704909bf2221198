/*
 * Abstract set whose size() always returns the subclass's count() result.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;

public abstract class AbstractCountedSet<E> extends AbstractSet<E>
        implements Set<E>, ListFragmentContract {
    @Override
    public final int size() {
        return count();
    }

    public abstract int count();
}
