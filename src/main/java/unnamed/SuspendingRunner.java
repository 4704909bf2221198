/*
 * Runs a suspending block as a coroutine created with this task passed as both arguments. runBody
 * resumes the intercepted coroutine with Unit. If that throws, the task is first completed with
 * the failure and the exception then propagates.
 */
package unnamed;

public final class SuspendingRunner extends ErrorLoggingTask {
    public final Continuation2<UnitValue> coroutine;

    public SuspendingRunner(ExecutionContext context, Transform2<? super SourceProvider, ? super Continuation2<? super UnitValue>, ? extends Object> block) {
        super(context, false);
        this.coroutine = AppHelpers.createCoroutine(this, this, block);
    }

    @Override
    public final void runBody() {
        Continuation2<UnitValue> c = coroutine;
        try {
            DeviceUtils.resumeCancellableWith(AppHelpers.intercepted(c), UnitValue.INSTANCE, null);
        } catch (Throwable t) {
            completeExceptionally(new Outcome.Failure(t));
            throw t;
        }
    }
}
