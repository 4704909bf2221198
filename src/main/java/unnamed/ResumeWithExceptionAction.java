/*
 * Callback that hands its stored function and argument to AppUtils.handleUndeliveredElement. It
 * reports any exception object that comes back through the stored context.
 */
package unnamed;

public final class ResumeWithExceptionAction extends eou implements Transform {

    public final Transform<Object, UnitValue> function;
    public final Object argument;
    public final ixw continuation;

    public ResumeWithExceptionAction(Transform<Object, UnitValue> transform, Object obj, ixw coroutineContext) {
        super(1);
        this.function = transform;
        this.argument = obj;
        this.continuation = coroutineContext;
    }

    @Override
    public final Object apply(Object obj) {
        // The given cause is not passed on; the element is handled without one
        ihp handleUndeliveredElement = AppUtils.handleUndeliveredElement(this.function, this.argument, null);
        // A non-null result is reported through handleCoroutineException with the stored context;
        // both paths return UnitValue.INSTANCE.
        if (handleUndeliveredElement != null) {
            CoroutineExceptionKt.handleCoroutineException(this.continuation, handleUndeliveredElement);
            return UnitValue.INSTANCE;
        }
        return UnitValue.INSTANCE;
    }
}
