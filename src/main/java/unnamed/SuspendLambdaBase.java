package unnamed;

public abstract class SuspendLambdaBase extends ReleasableSubscription implements ResultContinuation<Object> {
    /**
     * Number of parameters the lambda takes; BroadcastGoAsync passes 2.
     */
    public final int arity;

    public SuspendLambdaBase(int i, Continuation2<Object> continuation) {
        super(continuation);
        this.arity = i;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        // Without a completion the lambda is rendered through the reflection factory. Once bound
        // to a completion, the parent's toString is used.
        if (this.completion == null) {
            ReflectionHelper.reflectionFactory.getClass();
            return ReflectionFactory.renderLambdaToString(this);
        }
        return super.toString();
    }
}
