/*
 * A ValueSource with no upstream source: it only reports whether it is active, and toString shows
 * Active or New to match.
 */
package unnamed;

public final class EmptyState implements ValueSource {
    public final boolean active;

    public EmptyState(final boolean active) {
        this.active = active;
    }

    @Override
    public final String toString() {
        return "Empty{" +
                (active ? "Active" : "New") +
                '}';
    }

    @Override
    public final boolean isActive() {
        return active;
    }

    @Override
    public final ChainedItem getSource() {
        return null;
    }

}
