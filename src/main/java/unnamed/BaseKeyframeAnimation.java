/*
 * Maps an animation progress value to a value of type A by choosing the keyframe that covers that
 * progress and interpolating within it. The constructor picks a wrapper by list size, and the
 * wrapper hides how the current keyframe is found and how repeat evaluations are detected.
 * setProgress clamps progress to the wrapper's range, moves the current keyframe and notifies
 * listeners. getValue then reads the current keyframe, applies its interpolators and calls the
 * subclass's getValueInternal or getSplitValue, caching the result. Start and end progress are
 * read lazily, with -1 marking "not yet read".
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseKeyframeAnimation<K, A> {

    public final KeyframesWrapper<K> keyframesWrapper;
    /**
     * Listeners are notified in insertion order each time setProgress reports a keyframe change.
     */
    public final ArrayList<AnimationListener> listeners = new ArrayList<>(1);
    /**
     * While set, getValue skips the cached-value shortcut; setValueCallback keeps the callback's
     * back-reference to this animation in step.
     */
    public ValueHolder3 valueCallback;
    /**
     * When true, the interpolated keyframe progress is always 0, so every keyframe is evaluated at
     * its start position.
     */
    public boolean isDiscrete = false;
    public float progress = 0f;
    public A cachedValue = null;
    /**
     * A value of -1 marks a bound not yet read from the wrapper; if the wrapper itself returns -1,
     * it is read again on the next call.
     */
    public float startProgress = -1f;
    public float endProgress = -1f;

    public BaseKeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
        // Example: zero keyframes give EmptyKeyframeWrapper, one gives SingleKeyframeWrapper, and
        // three give MultiKeyframesWrapper.
        keyframesWrapper = keyframes.isEmpty() ? new EmptyKeyframeWrapper<>()
                : keyframes.size() == 1 ? new SingleKeyframeWrapper<>(keyframes) : new MultiKeyframesWrapper<>(keyframes);
    }

    public final Keyframe<K> getCurrentKeyframe() {
        Keyframe<K> keyframe = keyframesWrapper.getCurrentKeyframe();
        DbHolder.release();
        return keyframe;
    }

    /**
     * getValue calls this whenever a keyframe has both x and y interpolators, so an animation that
     * does not override it throws for such keyframes.
     */
    public A getSplitValue(Keyframe<K> keyframe, float keyframeProgress,
        float distance, float current) {
        throw new UnsupportedOperationException("This animation does not support split dimensions!");
    }

    public float getEndProgress() {
        // Computed once; for the multi wrapper it would otherwise read the last keyframe on every
        // clamp.
        if (endProgress == -1f) {
            endProgress = keyframesWrapper.getEndProgress();
        }

        return endProgress;
    }

    /**
     * Applies the keyframe's interpolator to the linear 0 to 1 position; a static keyframe returns
     * 0 without interpolating.
     */
    public final float getLinearCurrentKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isStaticValue()) {
            return 0f;
        }
        return keyframe.interpolator.getInterpolation(getInterpolatedCurrentKeyframeProgress());
    }

    public final void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /**
     * Detaches the previous callback's back-reference before attaching the new one, so only the
     * current callback points at this animation; passing null just clears it.
     */
    public final void setValueCallback(ValueHolder3 valueCallback) {
        if (this.valueCallback != null) {
            this.valueCallback.animation = null;
        }
        this.valueCallback = valueCallback;
        if (valueCallback != null) {
            valueCallback.animation = this;
        }
    }

    public void setProgress(float progress) {
        KeyframesWrapper<K> wrapper = keyframesWrapper;
        // With no keyframes, progress is left unchanged and nothing is notified.
        if (wrapper.isEmpty()) {
            return;
        }
        if (startProgress == -1f) {
            startProgress = wrapper.getStartProgress();
        }
        // Clamps to the start and end range: with start 0.2 and end 0.8, 0.1 becomes 0.2 and 0.9
        // becomes 0.8.
        if (progress < startProgress) {
            if (startProgress == -1f) {
                startProgress = wrapper.getStartProgress();
            }
            progress = startProgress;
        } else if (progress > getEndProgress()) {
            progress = getEndProgress();
        }
        // An unchanged progress returns early, so listeners are not notified twice for the same
        // value.
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        // Listeners fire only when the wrapper reports a possible change, meaning a new keyframe
        // or a non-static current one.
        if (wrapper.updateKeyframe(progress)) {
            notifyListeners();
        }
    }

    public A getValue() {
        float linearCurrentKeyframeProgress = getInterpolatedCurrentKeyframeProgress();
        // getValue must not be called with no keyframes, because the empty wrapper throws
        // IllegalStateException on this path. isCachedKeyframe also records the keyframe and
        // progress, so a repeat call with both unchanged returns cachedValue without recomputing.
        if (valueCallback == null && keyframesWrapper.isCachedKeyframe(linearCurrentKeyframeProgress)) {
            return cachedValue;
        }
        Keyframe<K> keyframe = getCurrentKeyframe();
        A value;
        // With both axis interpolators, each axis gets its own eased progress and getSplitValue
        // combines them; otherwise one interpolated progress goes to getValueInternal.
        if (keyframe.xInterpolator != null && keyframe.yInterpolator != null) {
            float progressX = keyframe.xInterpolator.getInterpolation(linearCurrentKeyframeProgress);
            float progressY = keyframe.yInterpolator.getInterpolation(linearCurrentKeyframeProgress);
            value = getSplitValue(keyframe, linearCurrentKeyframeProgress, progressX, progressY);
        } else {
            value = getValueInternal(keyframe, getLinearCurrentKeyframeProgress());
        }

        cachedValue = value;
        return value;
    }

    public void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    public abstract A getValueInternal(Keyframe<K> keyframe, float keyframeProgress);

    /**
     * Linear position of progress inside the current keyframe: for a keyframe from 0.2 to 0.6 at
     * progress 0.3, (0.3-0.2)/(0.6-0.2) = 0.25. Discrete animations and static keyframes yield 0.
     */
    public final float getInterpolatedCurrentKeyframeProgress() {
        if (isDiscrete) {
            return 0f;
        }

        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isStaticValue()) {
            return 0f;
        }
        return (progress - keyframe.getStartProgress()) / (keyframe.getEndProgress() - keyframe.getStartProgress());
    }

    public interface AnimationListener {

        void onValueChanged();
    }

    /**
     * Strategy that locates the current keyframe; updateKeyframe's result decides whether
     * setProgress notifies listeners.
     */
    public interface KeyframesWrapper<T> {

        boolean isEmpty();

        boolean isCachedKeyframe(float progress);

        float getStartProgress();

        float getEndProgress();

        boolean updateKeyframe(float progress);

        Keyframe<T> getCurrentKeyframe();
    }

    /**
     * Used for an empty keyframe list: its range is 0 to 1, it never reports a change, and both
     * keyframe-reading methods throw.
     */
    public static final class EmptyKeyframeWrapper<T> implements KeyframesWrapper<T> {

        @Override
        public final boolean isEmpty() {
            return true;
        }

        @Override
        public final boolean isCachedKeyframe(float progress) {
            throw new IllegalStateException("not implemented");
        }

        @Override
        public final float getStartProgress() {
            return 0f;
        }

        @Override
        public final float getEndProgress() {
            return 1f;
        }

        @Override
        public final boolean updateKeyframe(float progress) {
            return false;
        }

        @Override
        public final Keyframe<T> getCurrentKeyframe() {
            throw new IllegalStateException("not implemented");
        }
    }

    public static final class SingleKeyframeWrapper<T> implements KeyframesWrapper<T> {

        public final Keyframe<T> keyframe;
        /**
         * Progress of the last getValue; -1 means none yet, and a match means the single
         * keyframe's value is already cached.
         */
        public float cachedProgress = -1f;

        public SingleKeyframeWrapper(List<? extends Keyframe<T>> keyframes) {
            keyframe = keyframes.get(0);
        }

        @Override
        public final boolean isEmpty() {
            return false;
        }

        @Override
        public final boolean isCachedKeyframe(float progress) {
            if (cachedProgress == progress) {
                return true;
            }
            cachedProgress = progress;
            return false;
        }

        @Override
        public final float getStartProgress() {
            return keyframe.getStartProgress();
        }

        @Override
        public final float getEndProgress() {
            return keyframe.getEndProgress();
        }

        @Override
        public final boolean updateKeyframe(float progress) {
            // Progress is ignored: a non-static keyframe may change value at any progress, so a
            // change is always reported, while a static one never changes.
            return !keyframe.isStaticValue();
        }

        @Override
        public final Keyframe<T> getCurrentKeyframe() {
            return keyframe;
        }
    }

    public static final class MultiKeyframesWrapper<T> implements KeyframesWrapper<T> {

        public final List<? extends Keyframe<T>> keyframes;

        /**
         * currentKeyframe and currentProgress record what getValue last evaluated; currentSegment
         * is the keyframe covering the latest progress.
         */
        public Keyframe<T> currentKeyframe = null;
        public Keyframe<T> currentSegment;
        public float currentProgress = -1f;

        public MultiKeyframesWrapper(List<? extends Keyframe<T>> keyframes) {
            this.keyframes = keyframes;
            // Starts at the keyframe containing progress 0, falling back to the first keyframe.
            this.currentSegment = findKeyframe(0f);
        }

        @Override
        public final boolean isEmpty() {
            return false;
        }

        @Override
        public final boolean isCachedKeyframe(float progress) {
            // Counts as cached only if both the segment and the progress match the last
            // evaluation; otherwise both are recorded for the next call.
            if (currentKeyframe == currentSegment && currentProgress == progress) {
                return true;
            }
            currentKeyframe = currentSegment;
            currentProgress = progress;
            return false;
        }

        @Override
        public final float getStartProgress() {
            return keyframes.get(0).getStartProgress();
        }

        @Override
        public final float getEndProgress() {
            return keyframes.get(keyframes.size() - 1).getEndProgress();
        }

        @Override
        public final Keyframe<T> getCurrentKeyframe() {
            return currentSegment;
        }

        /**
         * A progress at or past the last keyframe's start picks the last keyframe; the middle
         * keyframes are then scanned from the end, and anything else falls back to the first.
         * Example with [0,0.5), [0.5,0.8), [0.8,1]: 0.9 gives the last, 0.6 the middle, 0.1 the
         * first.
         */
        public final Keyframe<T> findKeyframe(float progress) {
            Keyframe<T> lastKeyframe = keyframes.get(keyframes.size() - 1);
            if (progress >= lastKeyframe.getStartProgress()) {
                return lastKeyframe;
            }

            for (int i = keyframes.size() - 2; i >= 1; i--) {
                Keyframe<T> keyframe = keyframes.get(i);
                // The current segment is skipped because updateKeyframe calls this only after
                // progress has left it.
                if (currentSegment == keyframe) {
                    continue;
                }
                if (progress >= keyframe.getStartProgress() && progress < keyframe.getEndProgress()) {
                    return keyframe;
                }
            }

            return keyframes.get(0);
        }

        @Override
        public final boolean updateKeyframe(float progress) {
            // Inside the current segment no search is needed, and a change is reported unless the
            // segment is static. Leaving the segment always reports a change.
            if (progress >= currentSegment.getStartProgress() && progress < currentSegment.getEndProgress()) {
                // current segment
                return !currentSegment.isStaticValue();
            } else {
                currentSegment = findKeyframe(progress);
                return true;
            }
        }
    }

}
