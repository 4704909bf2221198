package unnamed;

/** Wraps an int value as a Countable */
public final class IntValueHolder implements Countable {
    public final int value;

    public IntValueHolder(int value) {
        this.value = value;
    }

    /**
     * Returns the wrapped value as is, so it can be negative.
     */
    @Override
    public final int size() {
        return value;
    }
}
