package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Runs a suspending block and blocks the calling thread until it returns its result.
 */
public final class BlockingRunner {
    public static Object run(final CoroutineContext context,
            final Function2<? super CoroutineScope, ? super Continuation<? super Object>, ?> block) {
        try {
            return BuildersKt.runBlocking(context, block);
        } catch (final InterruptedException e) {
            throw rethrow(e);
        }
    }

    public static Object run(final Function2<? super CoroutineScope, ? super Continuation<? super Object>, ?> block) {
        return run(EmptyCoroutineContext.INSTANCE, block);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
