package unnamed;

import java.util.List;
import com.airbnb.lottie.model.animatable.AnimatableValue;

public final class ObjectKeyframeAdapter extends ListBackedBase<AnimatableValue, AnimatableValue> {

    public ObjectKeyframeAdapter(List<Keyframe<AnimatableValue>> keyframes) {
        super(keyframes);
    }

    /**
     * No interpolation: startValue is used until progress is exactly 1, then endValue if it is
     * set.
     */
    @Override
    public final AnimatableValue getValueInternal(Keyframe<AnimatableValue> keyframe, float keyframeProgress) {
        if (keyframeProgress == 1f && keyframe.endValue != null) {
            return keyframe.endValue;
        }
        return keyframe.startValue;
    }
}
