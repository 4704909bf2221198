/*
 * Callable that loads a Lottie composition for a resource id, preferring a weakly held context and
 * falling back to a strongly held one.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import com.airbnb.lottie.model.LottieCompositionCache;

public final class ContextFallbackTask implements Callable {
    public final WeakReference contextRef;
    public final Context fallbackContext;
    public final int resId;
    public final String name;

    public ContextFallbackTask(WeakReference contextRef, Context fallbackContext, int resId, String name) {
        this.contextRef = contextRef;
        this.fallbackContext = fallbackContext;
        this.resId = resId;
        this.name = name;
    }

    @Override
    public final Object call() {
        // The weak reference is empty once its context has been collected; fallbackContext lets
        // the load still run then, and name goes through unchanged as the cache key argument.
        Context ctx = (Context) contextRef.get();
        if (ctx == null) {
            ctx = fallbackContext;
        }
        return LottieCompositionCache.fetchComposition(resId, ctx, name);
    }
}
