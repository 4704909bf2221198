package unnamed;

/**
 * Base of lambdas and function references: the arity-only constructor makes a plain lambda, the
 * other one also names the referenced function (owner class, name, JVM signature, flags).
 */
public abstract class LambdaBase extends kotlin.jvm.internal.FunctionReference {
    public LambdaBase(int arity) {
        super(arity);
    }

    public LambdaBase(int arity, Class owner, String name, String signature, int flags) {
        super(arity, NO_RECEIVER, owner, name, signature, flags);
    }
}
