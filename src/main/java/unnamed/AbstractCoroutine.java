/*
 * A coroutine that is also its own job. The constructor attaches it to the parent job found in the
 * given context, then builds its own context as that parent context plus itself. Results come in
 * through resumeWith, which wraps a failure, hands it to the job's completion logic, and finishes
 * unless completion has to wait. resumeWith2 sends a delivered result to the onSuccess or
 * onCancelled hook, which subclasses override. startCoroutineMode launches a block in one of four
 * ways, chosen by the CoroutineStart ordinal.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.functions.Function2;

public abstract class AbstractCoroutine<T> extends Job2 implements Continuation2<T>, SourceProvider {

    public final CoroutineContext coroutineContext;

    public AbstractCoroutine(CoroutineContext parentContext, boolean active) {
        super(active);
        // The parent must be linked before the next line, which puts this job into the context so
        // that children see it as their parent.
        initParentJob(parentContext.get(Job.Key));
        this.coroutineContext = parentContext.plus(this);
    }

    @Override
    public final String getCancellationMessage() {
        // The message is built from the runtime class, so a subclass named Loader gives "Loader
        // was cancelled".
        return getClass().getSimpleName() + " was cancelled";
    }

    @Override
    public final void resumeWith2(Object result) {
        // A HandledThrowable marks a failed outcome. Its handled flag is read through the atomic
        // updater, and any nonzero value counts as true.
        if (result instanceof HandledThrowable) {
            HandledThrowable failure = (HandledThrowable) result;
            Throwable cause = failure.cause;
            boolean handled = HandledThrowable.handledUpdater.get(failure) != 0;
            onCancelled(cause, handled);
        } else
            onSuccess((T) result);
    }

    public void onSuccess(T value) {}

    @Override
    public final CoroutineContext getContext() {
        return this.coroutineContext;
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    /**
     * The ordinals follow kotlinx's CoroutineStart order: 0 starts the block cancellably, 1 (lazy)
     * starts nothing here, 2 creates and resumes it atomically, and 3 runs it at once on the
     * calling thread.
     */
    public final void startCoroutineMode(CoroutineStart start, AbstractCoroutine receiver, Function2 block) {
        switch (start.ordinal()) {
            case 0: {
                AppHelpers.startCoroutineCancellable(block, receiver, this);
                break;
            }
            case 1: {
                // not started here
                break;
            }
            case 2: {
                // The created continuation is wrapped in its interceptor, so resuming it with Unit
                // dispatches the first step instead of running it inline.
                Continuation2 cont = AppHelpers.intercepted(AppHelpers.createCoroutine(receiver, this, block));
                cont.resumeWith(UnitValue.INSTANCE);
                break;
            }
            case 3: {
                Object result;
                try {
                    CoroutineContext context = this.coroutineContext;
                    // The coroutine's thread context is installed only while the block runs, and
                    // the finally block restores the old value even if the block throws.
                    Object oldValue = ThreadContextKt.updateThreadContext(context, null);
                    try {
                        CoroutineDebug.probe(2, block);
                        result = block.invoke(receiver, this);
                    } finally {
                        ThreadContextKt.restoreThreadContext(context, oldValue);
                    }
                } catch (Throwable e) {
                    // A throw from the block becomes a failed result, so the coroutine completes
                    // as cancelled and does not propagate the exception.
                    resumeWith(new Result.Failure(e));
                    return;
                }
                // A block that suspends returns COROUTINE_SUSPENDED, and it completes later
                // through resumeWith. Any other return value is the final result and is delivered
                // now.
                if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    resumeWith(result);
                }
                break;
            }
            default: {
                throw new ExecutorException();
            }
        }
    }

    public void onCancelled(Throwable cause, boolean handled) {}

    @Override
    public final void cancelWith(ExecutorException exception) {
        CoroutineExceptionKt.handleException(this.coroutineContext, exception);
    }

    @Override
    public final void resumeWith(Object result) {
        Throwable exception = Result.exceptionOf(result);
        // A failure is boxed with handled=false, and a success value passes through unchanged.
        Object boxed = exception != null ? new HandledThrowable(exception, false) : result;
        Object state = makeCompletingState(boxed);
        // When completion has to wait, finishWithState is skipped and the job stays in its
        // completing state.
        if (state == CoroutineUtils.COMPLETING_WAITING) {
            return;
        }
        finishWithState(state);
    }

    @Override
    public final CoroutineContext getSource() {
        return this.coroutineContext;
    }

    @Override
    public String toString2() {
        return super.toString2();
    }
}
