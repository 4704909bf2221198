/*
 * Resolves a value of type V from an input and the DelegateProperty it is asked for.
 */
package unnamed;

public interface Resolver<T, V> {
    V resolve(T input, DelegateProperty<?> property);
}
