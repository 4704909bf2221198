/*
 * A single-method supplier that returns a value of type T on each call.
 */
package unnamed;

@FunctionalInterface
public interface ValueProvider<T> {
    T getValue();
}
