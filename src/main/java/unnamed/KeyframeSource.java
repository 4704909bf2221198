/*
 * Describes a source of keyframes that can also build an animation over them; isEmpty tells
 * whether it holds any.
 */
package unnamed;

import java.util.List;

public interface KeyframeSource<K, A> {
    BaseKeyframeAnimation<K, A> createAnimation();

    List<Keyframe<K>> getKeyframes();

    boolean isEmpty();
}
