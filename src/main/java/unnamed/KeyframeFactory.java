/*
 * Builds the keyframe animation chosen by type over the keyframe list held by the base class.
 */
package unnamed;

import java.util.List;

public final class KeyframeFactory extends ContentFactoryBase {
    public final int type;
    public KeyframeFactory(final List list, final int type) {
        super(list);
        this.type = type;
    }
    @Override
    public final BaseKeyframeAnimation create() {
        switch(type) {
            case 0:
                return new KeyframeListAnimation(keyframes);
            // Types 1, 3 and 4 share PathKeyframesList and differ only in the second argument, 0,
            // 1 or 2.
            case 1:
                return new PathKeyframesList(keyframes, 0);
            case 2:
                return new IntKeyframeEvaluator(keyframes);
            case 3:
                return new PathKeyframesList(keyframes, 1);
            case 4:
                return new PathKeyframesList(keyframes, 2);
            case 5:
                return new PathMorphKeyframe(keyframes);
        }
        // Any type outside 0 to 5 falls back to this adapter.
        return new ObjectKeyframeAdapter(keyframes);
    }
}
