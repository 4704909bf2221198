/*
 * Lottie animatable point value built from separate x and y float keyframe sources. getSnapshot
 * pairs the two dimensions' snapshots into a PointAnimatedValue, and the value counts as loaded
 * only when both dimensions are.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;
import com.airbnb.lottie.model.animatable.AnimatableValue;

public final class AnimatableSplitPathValue implements AnimatableValue<PointF, PointF> {
    public final FloatKeyframes xDimension;
    public final FloatKeyframes yDimension;

    public AnimatableSplitPathValue(FloatKeyframes floatKeyframes, FloatKeyframes floatKeyframes2) {
        this.xDimension = floatKeyframes;
        this.yDimension = floatKeyframes2;
    }

    @Override
    public final BaseKeyframeAnimation<PointF, PointF> getSnapshot() {
        // Each dimension's snapshot must be a FloatKeyframeAnimation, or the cast throws.
        return new PointAnimatedValue((FloatKeyframeAnimation) this.xDimension.getSnapshot(), (FloatKeyframeAnimation) this.yDimension.getSnapshot());
    }

    @Override
    public final List<Keyframe<PointF>> getItems() {
        // Keyframes are held by the two dimensions separately, so there is no single point
        // keyframe list to return.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public final boolean isLoaded() {
        return this.xDimension.isLoaded() && this.yDimension.isLoaded();
    }
}
