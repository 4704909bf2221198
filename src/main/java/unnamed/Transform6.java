package unnamed;

/**
 * Function type with six parameters.
 * @param <P1> first parameter type
 * @param <P2> second parameter type
 * @param <P3> third parameter type
 * @param <P4> fourth parameter type
 * @param <P5> fifth parameter type
 * @param <P6> sixth parameter type
 * @param <R> result type
 */
public interface Transform6<P1, P2, P3, P4, P5, P6, R> extends ResultCallback2<R> {}
