/*
 * Combines two float keyframe animations into one animated PointF. setProgress drives both with
 * the same progress, stores their current values in startPoint and notifies listeners. getValueAt
 * then takes each coordinate from its value callback (xAnimation, yAnimation) when one is set and
 * that animation has a current keyframe, and from startPoint otherwise.
 */
package unnamed;

import android.graphics.PointF;

import java.util.Collections;

public final class PointAnimatedValue extends BaseKeyframeAnimation {
    public final BaseKeyframeAnimation<Float, Float> xKeyframes;
    public final BaseKeyframeAnimation<Float, Float> yKeyframes;
    public final PointF startPoint;
    public final PointF resultPoint;
    public ValueHolder3 yAnimation;
    public ValueHolder3 xAnimation;

    /**
     * Returns the shared resultPoint, so each call overwrites the point a previous caller got
     * back. Example: startPoint (3, 4), an x callback yielding 10 and no y callback give (10, 4).
     */
    public final PointF getValueAt(float f) {
        Float x = null;
        if (this.xAnimation != null) {
            BaseKeyframeAnimation<Float, Float> keyframes = this.xKeyframes;
            Keyframe<Float> keyframe = keyframes.getCurrentKeyframe();
            if (keyframe != null) {
                keyframes.纇();
                x = (Float) this.xAnimation.evaluate(keyframe.ڪ, keyframe.灕);
            }
        }
        Float y = null;
        if (this.yAnimation != null) {
            BaseKeyframeAnimation<Float, Float> keyframes = this.yKeyframes;
            Keyframe<Float> keyframe = keyframes.getCurrentKeyframe();
            if (keyframe != null) {
                keyframes.纇();
                y = (Float) this.yAnimation.evaluate(keyframe.ڪ, keyframe.灕);
            }
        }
        if (x == null) {
            this.resultPoint.set(this.startPoint.x, 0.0f);
        } else {
            this.resultPoint.set(x.floatValue(), 0.0f);
        }
        if (y == null) {
            this.resultPoint.set(this.resultPoint.x, this.startPoint.y);
        } else {
            this.resultPoint.set(this.resultPoint.x, y.floatValue());
        }
        return this.resultPoint;
    }

    public PointAnimatedValue(FloatKeyframeAnimation floatKeyframeAnimation, FloatKeyframeAnimation floatKeyframeAnimation2) {
        super(Collections.emptyList());
        this.startPoint = new PointF();
        this.resultPoint = new PointF();
        this.xKeyframes = floatKeyframeAnimation;
        this.yKeyframes = floatKeyframeAnimation2;
        // Runs only after both animations and both points are assigned, since setProgress reads
        // all of them; it seeds startPoint from the inherited progress.
        setProgress(this.progress);
    }

    @Override
    public final Object getValue() {
        return getValueAt(0.0f);
    }

    @Override
    public final Object getValue(Keyframe k, float f) {
        return getValueAt(f);
    }

    @Override
    public final void setProgress(float f) {
        this.xKeyframes.setProgress(f);
        this.yKeyframes.setProgress(f);
        float floatValue = this.xKeyframes.getValue().floatValue();
        float floatValue2 = this.yKeyframes.getValue().floatValue();
        this.startPoint.set(floatValue, floatValue2);
        // Listeners are notified on every progress change, even when the point stays the same.
        for (int i = 0; i < this.listeners.size(); i++) {
            ((BaseKeyframeAnimation.AnimationListener) this.listeners.get(i)).onValueChanged();
        }
    }
}
