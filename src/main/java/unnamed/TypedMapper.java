/*
 * Joins Refreshable and DelegateProperty into one type that adds no members of its own.
 */
package unnamed;

public interface TypedMapper<T, V> extends Refreshable<T, V>, DelegateProperty {
}
