/*
 * Empty generic interface with type parameter R. It declares no methods.
 */
package unnamed;

public abstract interface ResultCallback2<R> {
}
