/*
 * Applies a fractional progress to a LottieDrawable. When no composition is loaded yet, it defers
 * itself by queueing a copy on the drawable's lazyTasks.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

public final class DeferredProgressTask implements LottieDrawable.Task2 {
    public final LottieDrawable drawable;
    public final float progress;

    public DeferredProgressTask(LottieDrawable lottieDrawable, float progress) {
        drawable = lottieDrawable;
        this.progress = progress;
    }

    @Override
    public final void run() {
        LottieDrawable lottieDrawable = drawable;
        Composition composition = lottieDrawable.composition;
        if (composition == null) {
            lottieDrawable.lazyTasks.add(new DeferredProgressTask(lottieDrawable, progress));
            return;
        }
        // The frame from FloatUtils.lerp between the start and end frames is truncated toward zero
        // by the int cast, so 59.7 becomes 59.
        lottieDrawable.setProgress((int) FloatUtils.lerp(composition.startFrame, composition.endFrame, progress));
    }
}
