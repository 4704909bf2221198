package unnamed;

/**
 * A callback whose result is read through getValue, with no input.
 */
public interface Supplier<R> extends ResultCallback2<R> {
    R getValue();
}
