/*
 * Computes integer keyframe values. A value callback, when set, may supply the value outright;
 * otherwise the start and end ints are cached on the keyframe and linearly interpolated by
 * progress.
 */
package unnamed;

import java.util.List;

public final class IntKeyframeEvaluator extends ListBackedBase {
    // not meant to be used; always throws
    public IntKeyframeEvaluator() {
        super(null);
        throw null;
    }

    public final int getIntValue(KeyframeData<Integer> keyframe, float keyframeProgress) {
        // Both ends must be set; if either is null, this throws before the callback is consulted.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        ValueCallback callback = this.valueCallback;
        Integer startValue = keyframe.startValue;
        // A non-null callback result wins, and a null result falls back to interpolation.
        if (callback != null) {
            Integer endValue = keyframe.endValue;
            getCurrentKeyframeProgress();
            Integer value = (Integer) callback.resolveValue(startValue, endValue);
            if (value != null) {
                return value;
            }
        }
        // 784923401 marks a value that is not cached yet
        if (keyframe.startIntValue == 784923401) {
            keyframe.startIntValue = startValue;
        }
        int i = keyframe.startIntValue;
        if (keyframe.endIntValue == 784923401) {
            keyframe.endIntValue = keyframe.endValue.intValue();
        }
        int end = keyframe.endIntValue;
        // The int cast truncates toward zero: start 10, end 20 and progress 0.25 give 12.5, which
        // is returned as 12.
        return (int) ((keyframeProgress * (end - i)) + i);
    }

    @Override
    public final Object getValueInternal(KeyframeData keyframe, float f) {
        return getIntValue(keyframe, f);
    }

    public IntKeyframeEvaluator(List list) {
        super(list);
    }
}
