package unnamed;

/**
 * Declares no members beyond those of djn.
 */
public interface ValueHolder2<T> extends djn<T> {
}
