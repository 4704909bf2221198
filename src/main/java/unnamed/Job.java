/*
 * Declares a cancellable job that also serves as a coroutine context element, with a parent, child
 * attachment, start, cancel, join and completion handlers. DefaultImpls fills in the defaulted
 * arguments of the three-argument invokeOnCompletion from a bit mask. Key supplies one shared key
 * instance for finding a job in a context.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.ChildJob;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DisposableHandle;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * A cancellable unit of work with a parent and child jobs.
 */
public interface Job extends CoroutineContext.Element {
    int 灕 = 0;

    Job getParent();

    boolean isCancelled();

    boolean start();

    void cancel(CancellationException cause);

    boolean ఆ();

    DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function1<? super Throwable, Unit> handler);

    CancellationException getCancellationException();

    boolean 蘠();

    ChildHandle attachChild(ChildJob child);

    Object join(Continuation continuation);

    DisposableHandle invokeOnCompletion(Function1<? super Throwable, Unit> handler);

    final class DefaultImpls {
        // Bit 1 of mask drops onCancelling, bit 2 sets invokeImmediately.
        public static DisposableHandle invokeOnCompletion(Job job, boolean onCancelling, Function1<? super Throwable, Unit> handler, int mask) {
            // With mask 3 and onCancelling true, the call becomes invokeOnCompletion(false, true,
            // handler). With mask 0, onCancelling passes through and invokeImmediately is false.
            return job.invokeOnCompletion((mask & 1) != 0 ? false : onCancelling, (mask & 2) != 0, handler);
        }
    }

    final class Key implements CoroutineContext.Key<Job> {
        public static final Job.Key INSTANCE = new Job.Key();
    }
}
