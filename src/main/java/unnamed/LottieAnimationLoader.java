/*
 * Callable that loads the Lottie composition for a raw resource id of a given LottieAnimationView,
 * using a cache key only when the view has composition caching turned on.
 */
package unnamed;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

import java.util.concurrent.Callable;
import com.airbnb.lottie.model.LottieCompositionCache;

public final class LottieAnimationLoader implements Callable {
    public final LottieAnimationView animationView;
    public final int resId;

    public LottieAnimationLoader(LottieAnimationView lottieAnimationView, int rawResId) {
        this.animationView = lottieAnimationView;
        this.resId = rawResId;
    }

    @Override
    public final Object call() {
        LottieAnimationView lottieAnimationView = this.animationView;
        int rawResId = this.resId;
        // With caching on, the key comes from getCacheKey for this context and resource, so
        // repeated loads of one id use the same key. With caching off, null is passed as the key.
        if (lottieAnimationView.cacheComposition) {
            Context context = lottieAnimationView.getContext();
            return LottieCompositionCache.fetchComposition(rawResId, context, LottieCompositionCache.getCacheKey(context, rawResId));
        }
        return LottieCompositionCache.fetchComposition(rawResId, lottieAnimationView.getContext(), null);
    }
}
