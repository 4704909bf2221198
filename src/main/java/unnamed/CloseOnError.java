/*
 * Closes the given CloseHandle whenever it is applied to an error, ignores the error itself, and
 * returns UnitValue.INSTANCE.
 */
package unnamed;

public final class CloseOnError extends Lambda implements Transform {
    public final CloseHandle closer;

    public CloseOnError(CloseHandle closer) {
        super(1);
        this.closer = closer;
    }

    @Override
    public final Object apply(Object error) {
        closer.close();
        return UnitValue.INSTANCE;
    }
}
