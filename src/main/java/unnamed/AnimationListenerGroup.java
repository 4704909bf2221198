/*
 * Turns a shape spec into three float animations for x, y and opacity, registers each with the
 * layer and listens to all three. A change in any of them is passed on to every listener added
 * through addListener, so one subscription here covers all three values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.animation.content.Content;

public final class AnimationListenerGroup implements Content, BaseKeyframeAnimation.AnimationListener {
    public final ArrayList listeners = new ArrayList();
    public final boolean hidden;
    public final ShapeSpec.Source shapeSource;
    public final FloatKeyframeAnimation opacityKeyframes;
    public final FloatKeyframeAnimation xKeyframes;
    public final FloatKeyframeAnimation yKeyframes;

    public AnimationListenerGroup(BaseLayer layer, ShapeSpec polystar) {
        // Throws a NullPointerException at once when the spec is null, before any field is read.
        polystar.getClass();
        this.hidden = polystar.hidden;
        this.shapeSource = polystar.source;
        this.xKeyframes = (FloatKeyframeAnimation)polystar.xValue.createAnimation();
        this.yKeyframes = (FloatKeyframeAnimation)polystar.yValue.createAnimation();
        this.opacityKeyframes = (FloatKeyframeAnimation)polystar.opacityValue.createAnimation();
        layer.addAnimation(this.xKeyframes);
        layer.addAnimation(this.yKeyframes);
        layer.addAnimation(this.opacityKeyframes);
        this.xKeyframes.addUpdateListener(this);
        this.yKeyframes.addUpdateListener(this);
        this.opacityKeyframes.addUpdateListener(this);
    }

    public final void addListener(BaseKeyframeAnimation.AnimationListener animationListener) {
        this.listeners.add(animationListener);
    }

    @Override
    public final void onValueChanged() {
        // The size is read again on each pass, so a listener added during a notification is still
        // reached in the same loop.
        for (int i = 0; i < this.listeners.size(); i++) {
            ((BaseKeyframeAnimation.AnimationListener) this.listeners.get(i)).onValueChanged();
        }
    }

    @Override
    public final void setContents(List<Content> list, List<Content> list2) {
    }
}
