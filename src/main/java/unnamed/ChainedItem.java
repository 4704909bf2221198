package unnamed;

/**
 * Always active and serves as its own source. toString defers to LockFreeLinkedListHead.
 */
public final class ChainedItem extends kotlinx.coroutines.internal.LockFreeLinkedListHead implements ValueSource {
    @Override
    public final ChainedItem getSource() {
        return this;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
