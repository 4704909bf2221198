/*
 * Wraps a ChainedItem as a ValueSource that returns it from getItem and always reports itself
 * inactive.
 */
package unnamed;

public final class DelegatingHandle implements ValueSource {

    public final ChainedItem delegate;

    public DelegatingHandle(ChainedItem delegate) {
        this.delegate = delegate;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public ChainedItem getItem() {
        return this.delegate;
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
