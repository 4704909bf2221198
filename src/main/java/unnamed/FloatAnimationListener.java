package unnamed;

import android.animation.ValueAnimator;

/**
 * Forwards each update of a ValueAnimator to a float callback; getAnimatedValue is cast to float,
 * so the animator must produce Float values.
 */
public final class FloatAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final AnimationHelper.FloatCallback callback;

    public FloatAnimationListener(final AnimationHelper.FloatCallback onValue) {
        this.callback = onValue;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        callback.onValue((float) animator.getAnimatedValue());
    }
}
