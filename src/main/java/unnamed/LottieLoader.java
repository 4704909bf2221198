/*
 * Callable that fetches a Lottie composition for a named asset, using the context of the given
 * view.
 */
package unnamed;

import com.airbnb.lottie.LottieAnimationView;

import java.util.concurrent.Callable;
import com.airbnb.lottie.model.LottieCompositionCache;

public final class LottieLoader implements Callable {
    public final LottieAnimationView view;
    public final String assetName;

    public LottieLoader(LottieAnimationView lottieAnimationView, String str) {
        this.view = lottieAnimationView;
        this.assetName = str;
    }

    @Override
    public final Object call() {
        // When the view caches compositions, the cache key is "asset_" plus the asset name.
        // Otherwise a null key is passed.
        if (this.view.cacheComposition) {
            return LottieCompositionCache.fetch(this.view.getContext(), this.assetName, "asset_" + this.assetName);
        }
        return LottieCompositionCache.fetch(this.view.getContext(), this.assetName, null);
    }
}
