/*
 * Declares no methods of its own; of its ten type parameters, only R is passed on to
 * ResultCallback2.
 */
package unnamed;

public interface TenArgFunction<P1, P2, P3, P4, P5, P6, P7, P8, P9, R> extends ResultCallback2<R> {
}
