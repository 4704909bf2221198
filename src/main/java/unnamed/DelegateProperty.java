/*
 * Marker interface adding no members to IdProvider of the same type.
 */
package unnamed;

public interface DelegateProperty<V> extends IdProvider<V> {
}
