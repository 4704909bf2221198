/*
 * Holds one DispatchingHandler bound to the main looper, so tasks posted from any thread run on
 * the UI thread. post is postDelayed with a zero delay. postDelayedWithToken goes through
 * HandlerCompat, which attaches the given value as the message token so those posts can later be
 * found by it.
 */
package unnamed;

import android.os.Looper;

import androidx.core.os.HandlerCompat;

public class MainThreadHandler {
    public final DispatchingHandler mainHandler;

    public MainThreadHandler(final boolean requestImmediateCall) {
        this.mainHandler = new DispatchingHandler(Looper.getMainLooper(), requestImmediateCall);
    }

    public final DispatchingHandler getHandler() {
        return mainHandler;
    }

    public final boolean postDelayed(final ScheduledTask task, final long delayMillis) {
        return getHandler().postDelayed(task, delayMillis);
    }

    public final <T> boolean postDelayedWithToken(final ValueRunnable<T> run, final T valueToRemember, final long delayMills) {
        return HandlerCompat.postDelayed(getHandler(), run, valueToRemember, delayMills);
    }

    public final void removeCallbacks(final Runnable r) {
        // Removes pending posts of this exact Runnable instance from the shared main-thread
        // handler.
        this.mainHandler.removeCallbacks(r);
    }

    public final void post(final ScheduledTask r) {
        postDelayed(r, 0);
    }
}
