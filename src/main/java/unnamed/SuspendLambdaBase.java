/*
 * Base for suspend lambdas that records the lambda's parameter count, which getArity reports.
 */
package unnamed;

public abstract class SuspendLambdaBase extends ReleasableSubscription implements kotlin.jvm.internal.FunctionBase, kotlin.coroutines.jvm.internal.SuspendFunction {
    public final int arity;

    public SuspendLambdaBase(int i, kotlin.coroutines.Continuation<Object> continuation) {
        super(continuation);
        this.arity = i;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        // Without a completion the lambda text comes from Reflection.renderLambdaToString instead
        // of the parent's toString.
        if (getCompletion() == null) {
            return kotlin.jvm.internal.Reflection.renderLambdaToString(this);
        }
        return super.toString();
    }
}
