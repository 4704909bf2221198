/*
 * Keeps a paint's drop shadow in step with five animated properties: color, alpha, angle, distance
 * and blur radius. Each animator comes from a field of ProfileDeps, is registered on the layer,
 * and reports back to this object. On each report this object marks itself dirty and forwards the
 * change to its own listener, and applyShadow rebuilds the shadow only when dirty.
 */
package unnamed;

import android.graphics.Color;

public final class WifiApShadowAnimator implements KeyframeAnimator.Listener {

    /**
     * Starts true so that the first applyShadow always sets the shadow.
     */
    public boolean dirty = true;

    public final KeyframeAnimator.Listener listener;

    public final KeyframeAnimator<Integer, Integer> color;

    public final FloatAnimator alpha;

    public final FloatAnimator angle;

    public final FloatAnimator distance;

    public final FloatAnimator blurRadius;

    public WifiApShadowAnimator(KeyframeAnimator.Listener listener, AnimatedLayer layer, ProfileDeps effect){
        this.listener = listener;

        color = effect.actions.createAnimation();
        color.addUpdateListener(this);
        layer.addAnimation(color);

        alpha = (FloatAnimator) effect.icons.createAnimation();
        alpha.addUpdateListener(this);
        layer.addAnimation(alpha);

        angle = (FloatAnimator) effect.ruleStore.createAnimation();
        angle.addUpdateListener(this);
        layer.addAnimation(angle);

        distance = (FloatAnimator) effect.logger.createAnimation();
        distance.addUpdateListener(this);
        layer.addAnimation(distance);

        blurRadius = (FloatAnimator) effect.app.createAnimation();
        blurRadius.addUpdateListener(this);
        layer.addAnimation(blurRadius);
    }

   public final void setAlphaCallback(ValueCallback valueCallback) {
        // A caller's callback is wrapped so its 0..100 value becomes an alpha of 0..255, for
        // example 40 gives 102; null clears the callback.
        if (null == valueCallback)
            alpha.setValueCallback(null);
           else
            alpha.setValueCallback(new AlphaScaleCallback(valueCallback));
    }

    @Override
    public final void onValueChanged() {
        dirty = true;
        listener.onValueChanged();
    }

    public final void applyShadow(ContentPaint paint){
        // When nothing has changed the paint is left untouched, so it keeps the shadow set by an
        // earlier call.
        if(!dirty) return;
        dirty = false;
        // The angle is in degrees, with dx = sin θ·d and dy = −cos θ·d. So angle 0 with distance
        // 10 gives (0, −10), and angle 90 gives about (10, 0).
        double radianRotation = angle.getValue() * (Math.PI / 180.0F);
        float distance = this.distance.getValue();
        float dx = (float) Math.sin(radianRotation) * distance;
        float dy = (float) Math.cos(radianRotation + Math.PI) * distance;
        int baseColor = this.color.getValue();
        // The color's own alpha is replaced by the rounded value of the alpha animator.
        int shadowColor = Color.argb(Math.round(this.alpha.getValue()), Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
        paint.setShadowLayer(this.blurRadius.getValue(), dx, dy, shadowColor);
    }
}
