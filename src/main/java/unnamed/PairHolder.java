/*
 * Mutable holder for two values of the same type; both are null until assigned.
 */
package unnamed;

public final class PairHolder<T> {
	public T first;
	public T second;
}
