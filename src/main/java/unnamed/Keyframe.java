/*
 * Animation keyframe holding start and end values, a frame range and optional interpolators,
 * either one shared interpolator or separate x and y ones. Its start and end progress are
 * fractions of the owning composition's frame span. They are computed on first request and cached,
 * with Float.MIN_VALUE marking "not yet computed". A keyframe without a composition spans progress
 * 0 to 1. A keyframe with no interpolator of any kind is treated as static.
 */
package unnamed;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

public class Keyframe<T> {
    public final Composition composition;
    @Nullable public final T startValue;
    /**
     * endValue and endFrame are not final, so they can be set after construction.
     */
    @Nullable public T endValue;
    @Nullable public final Interpolator interpolator;
    @Nullable public final Interpolator xInterpolator;
    @Nullable public final Interpolator yInterpolator;
    public final float startFrame;
    /**
     * A null endFrame means the keyframe runs to the end of the composition, which makes its end
     * progress 1. Because end progress is cached, changing endFrame after the first getEndProgress
     * call has no effect.
     */
    public Float endFrame;

    public float unsetStartValue = -3987645.8f;
    public float unsetEndValue = unsetStartValue;
    public int compositionStartFrame = 784923401;
    public int compositionEndFrame = compositionStartFrame;

    /**
     * Float.MIN_VALUE, the smallest positive float, is the "not computed" marker for both cached
     * progress values.
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;

    /**
     * Bezier-style path control points. Every constructor here leaves them null.
     */
    @Nullable public PointF pathCp1 = null;
    @Nullable public PointF pathCp2 = null;

    public Keyframe(Composition composition, @Nullable T startValue, @Nullable T endValue,
                    @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(Composition composition, @Nullable T startValue, @Nullable T endValue,
                    @Nullable Interpolator interpolator, @Nullable Interpolator xInterpolator,
                    @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Takes raw Objects and casts them unchecked to T. It leaves the shared interpolator and
     * endFrame null, so a keyframe built this way ends at progress 1.
     */
    public Keyframe(Composition composition, @Nullable Object startValue,
                    @Nullable Object endValue, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator,
                    float startFrame) {
        this.composition = composition;
        this.startValue = (T) startValue;
        this.endValue = (T) endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = null;
    }

    /**
     * Constant keyframe: it has no composition and the same start and end value, so progress is 0
     * to 1 and isStatic is true.
     */
    public Keyframe(@Nullable T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        } else if (startProgress == Float.MIN_VALUE) {
            // Worked example: a composition spanning frames 0 to 100 with startFrame 25 gives
            // 0.25.
            startProgress =
                    (startFrame - composition.startFrame)
                            / (composition.endFrame - composition.startFrame);
        }
        return startProgress;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        } else if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float startProgress = getStartProgress();
                // The keyframe's length as a fraction of the composition span. With the same 0 to
                // 100 span, frames 25 to 75 give 0.5, so endProgress is 0.25 + 0.5 = 0.75.
                float endValueRange = (endFrame - startFrame) / ((composition.endFrame) - (composition.startFrame));
                endProgress = startProgress + endValueRange;
            }
        }
        return endProgress;
    }

    /**
     * Whether this keyframe is a static value (i.e. it doesn't animate). This is true if there
     * is no interpolation.
     */
    public boolean isStatic() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    @Override
    public final String toString() {
        return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame
                + ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
    }
}
