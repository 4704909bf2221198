/*
 * Function from one input to a result R, also typed as ResultCallback2 of R.
 */
package unnamed;

public interface Transform<P1, R> extends ResultCallback2<R> {
	R apply(P1 input);
}
