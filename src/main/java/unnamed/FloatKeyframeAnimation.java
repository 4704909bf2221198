/*
 * Float-valued keyframe animation. getFloatValue takes the current keyframe and its linear
 * progress and interpolates between that keyframe's start and end values, unless a value callback
 * returns a non-null result first.
 */
package unnamed;

import java.util.List;

public final class FloatKeyframeAnimation extends ListBackedBase {
    public final float getFloatValue() {
        Keyframe<Float> keyframe = getCurrentKeyframe();
        float linearCurrentKeyframeProgress = getLinearCurrentKeyframeProgress();
        return interpolateKeyframe(keyframe, linearCurrentKeyframeProgress);
    }

    public final float interpolateKeyframe(Keyframe<Float> keyframe, float linearCurrentKeyframeProgress) {
        Object obj = keyframe.startValue;
        Object obj2 = keyframe.endValue;
        if (obj == null || obj2 == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        // A non-null value from the callback replaces interpolation entirely; a null value falls
        // through to the cached floats below.
        ValueCallback callback = valueCallback;
        if (callback != null) {
            keyframe.endFrame.getClass();
            getProgress();
            Float rawValue = (Float) callback.evaluate(obj, obj2);
            if (rawValue != null) {
                return rawValue;
            }
        }
        // While the cached float still equals this fixed constant, it is filled from the boxed
        // start value; later calls reuse the stored float. The end value below works the same way.
        if (keyframe.unsetStartValue == -3.9876458E6f) {
            keyframe.unsetStartValue = (Float) obj;
        }
        float f = keyframe.unsetStartValue;
        if (keyframe.unsetEndValue == -3.9876458E6f) {
            keyframe.unsetEndValue = (Float) obj2;
        }
        return FloatUtils.lerp(f, keyframe.unsetEndValue, linearCurrentKeyframeProgress);
    }

    @Override
    public final Object getValueInternal(Keyframe keyframe, float keyframeProgress) {
        // Returns the same float boxed, so the generic base-class path and getFloatValue give
        // identical values.
        return interpolateKeyframe(keyframe, keyframeProgress);
    }

    public FloatKeyframeAnimation(List list) {
        super(list);
    }
}
