/*
 * Keeps a Lottie layer's visible flag in step with its animation. On every value change the layer
 * becomes visible only when progress is exactly 1.0.
 */
package unnamed;

import com.airbnb.lottie.model.layer.BaseLayer;

public final class AnimationEndListener2 implements BaseKeyframeAnimation.AnimationListener {
    public final BaseLayer drawable;

    public AnimationEndListener2(BaseLayer baseLayer) {
        this.drawable = baseLayer;
    }

    @Override
    public final void onValueChanged() {
        boolean z = true;
        if (this.drawable.animation.getProgress() != 1.0f) {
            z = false;
        }
        BaseLayer baseLayer = this.drawable;
        // Invalidates only when the flag flips, not on every progress change.
        if (z != baseLayer.visible) {
            baseLayer.visible = z;
            baseLayer.drawable.invalidateSelf();
        }
    }
}
