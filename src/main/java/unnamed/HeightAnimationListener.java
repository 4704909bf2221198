/*
 * Animates a view's height: each animator frame writes the value into the shared layout params and
 * reassigns them to the view.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class HeightAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final ViewGroup.LayoutParams params;
    public final View view;

    public HeightAnimationListener(ViewGroup.LayoutParams params, View view) {
        this.params = params;
        this.view = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(final ValueAnimator animation) {
        // Needs an integer animator such as ValueAnimator.ofInt; other value types fail this cast.
        int height = (Integer) animation.getAnimatedValue();
        params.height = height;
        view.setLayoutParams(params);
    }
}
