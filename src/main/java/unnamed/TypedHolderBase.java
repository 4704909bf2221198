/*
 * Abstract typed subclass of ValueRunnable that adds no members of its own.
 */
package unnamed;

public abstract class TypedHolderBase<T> extends ValueRunnable<T> {
}
