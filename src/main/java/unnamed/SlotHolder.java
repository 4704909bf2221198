/*
 * Holds a result and a waiting listener for each of a fixed number of slots under one coroutine
 * context, plus a mutable int index. Both arrays have the constructor's size.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class SlotHolder {
    public final CoroutineContext owner;
    public final Object[] results;
    public final StateListener<Object>[] waiters;
    public int index;

    public SlotHolder(CoroutineContext owner, int size) {
        super();
        this.owner = owner;
        this.results = new Object[size];
        this.waiters = new StateListener[size];
    }
}
