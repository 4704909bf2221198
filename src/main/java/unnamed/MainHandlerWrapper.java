/*
 * Wraps a DispatchingHandler built for the given looper and exposes delayed posting with a token,
 * plus callback removal.
 */
package unnamed;

import android.os.Looper;

import androidx.core.os.HandlerCompat;

public final class MainHandlerWrapper {
    public final DispatchingHandler handler;

    public MainHandlerWrapper(Looper looper) {
        this.handler = new DispatchingHandler(looper, true);
    }

    public final void removeCallback(Runnable token) {
        this.handler.removeCallbacks(token);
    }

    public final <T> boolean post(ValueRunnable<T> task, T arg, long delay) {
        // arg is passed as the token that identifies this posting.
        return HandlerCompat.postDelayed(this.handler, task, arg, delay);
    }
}
