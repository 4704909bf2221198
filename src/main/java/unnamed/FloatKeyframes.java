/*
 * Float keyframe content that defaults to a single keyframe of 0f and builds its animation as an
 * fdy over the stored keyframes.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class FloatKeyframes extends ContentFactoryBase<Float, Float> {
    public FloatKeyframes() {
        super(Collections.singletonList(new cyj<>(0f)));
    }

    @Override
    public final bck<Float, Float> createAnimation() {
        return new fdy(keyframes);
    }

    public FloatKeyframes(List<cyj<Float>> keyframes) {
        super(keyframes);
    }
}
