/*
 * Adds a refresh operation to a type that is both a delegate property and a transform.
 */
package unnamed;

public interface Refreshable<T, U> extends DelegateProperty<U>, Transform<T, U> {
    void refresh();
}
