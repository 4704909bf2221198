/*
 * Provides one shared background handler for the process: the static initializer starts a
 * HandlerThread named blGlobalWorkerHandler and wraps its looper in a DispatchingHandler. The
 * instance methods post or remove runnables on that handler, so work runs one message at a time on
 * its thread.
 */
package unnamed;

import android.os.HandlerThread;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

public final class GlobalWorker {
    public static final GlobalWorker INSTANCE = new GlobalWorker();
    public static final DispatchingHandler handler;

    static {
        int initValue = InitTrigger.value;
        Looper looper;
        try {
            HandlerThread handlerThread = new HandlerThread("blGlobalWorkerHandler");
            handlerThread.start();
            looper = handlerThread.getLooper();
        } catch (Throwable th) {
            BaseApp.reportException("error while creating a named blGlobalWorkerHandler HandlerThread", th);
            // If the thread cannot start, the error is reported and work falls back to the main
            // looper instead of leaving handler unset.
            looper = Looper.getMainLooper();
        }

        handler = new DispatchingHandler(looper, true);
    }

    public final <T> boolean postDelayedWithToken(ValueRunnable<T> valueRunnable, T t, long j) {
        return HandlerCompat.postDelayed(handler, valueRunnable, t, j);
    }

    public final void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public final boolean postDelayed(ScheduledTask scheduledTask, long j) {
        return handler.postDelayed(scheduledTask, j);
    }
}
