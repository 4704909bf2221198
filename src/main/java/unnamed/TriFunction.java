package unnamed;

import kotlin.jvm.internal.FunctionBase;

/**
 * Represents an operation that accepts three input arguments and produces a result.
 *
 * @param <P1> The type of the first argument to the function
 * @param <P2> The type of the second argument to the function
 * @param <P3> The type of the third argument to the function
 * @param <R> The type of the result of the function
 */
public interface TriFunction<P1, P2, P3, R> extends FunctionBase<R> {
    /**
     * The result type is the same R that FunctionBase is parameterised with.
     */
    R invoke(P1 p1, P2 p2, P3 p3);
}
