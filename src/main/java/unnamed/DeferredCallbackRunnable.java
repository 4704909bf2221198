/*
 * Applies a frame range to a Lottie drawable, postponing itself until the drawable has a
 * composition.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

public final class DeferredCallbackRunnable implements LottieDrawable.LazyCompositionTask {
    public final LottieDrawable owner;
    public final int first;
    public final int second;

    public DeferredCallbackRunnable(LottieDrawable lottieDrawable, int i, int i2) {
        this.owner = lottieDrawable;
        this.first = i;
        this.second = i2;
    }

    @Override
    public final void run() {
        LottieDrawable lottieDrawable = this.owner;
        LottieComposition lottieComposition = lottieDrawable.composition;
        int i = this.first;
        int i2 = this.second;
        if (lottieComposition == null) {
            // With no composition yet, a copy carrying the same two frames is queued on
            // lazyCompositionTasks, so the range can be set when that queue is run. Example:
            // frames 10 and 20 become the range 10 to 20.99.
            lottieDrawable.lazyCompositionTasks.add(new DeferredCallbackRunnable(lottieDrawable, i, i2));
        } else {
            // the extra 0.99 keeps the last frame itself in the played range
            lottieDrawable.animator.setMinAndMaxFrames(i, i2 + 0.99f);
        }
    }
}
