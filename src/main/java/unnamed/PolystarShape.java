/*
 * Holds the parsed, immutable description of an animated polystar shape and builds the matching
 * Lottie drawing content for a layer. Point count, rotation, radii and roundness are kept as
 * keyframes and the position as an animatable point, so each can change over time. The integer
 * type and the hidden flag are fixed values taken from the parsed data.
 */
package unnamed;

import android.graphics.PointF;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.animation.content.PolystarContent;
import com.airbnb.lottie.model.animatable.AnimatablePointValue;

public final class PolystarShape implements ActionFactory {
    public final String name;
    public final int type;
    public final FloatKeyframes points;
    public final AnimatablePointValue<PointF, PointF> position;
    public final FloatKeyframes rotation;
    public final FloatKeyframes innerRadius;
    public final FloatKeyframes outerRadius;
    public final FloatKeyframes innerRoundness;
    public final FloatKeyframes outerRoundness;
    public final boolean hidden;

    public PolystarShape(String name, int type, FloatKeyframes points, AnimatablePointValue<PointF, PointF> position,
                  FloatKeyframes rotation, FloatKeyframes innerRadius, FloatKeyframes outerRadius,
                  FloatKeyframes innerRoundness, FloatKeyframes outerRoundness, boolean hidden) {
        this.name = name;
        this.type = type;
        this.points = points;
        this.position = position;
        this.rotation = rotation;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.innerRoundness = innerRoundness;
        this.outerRoundness = outerRoundness;
        this.hidden = hidden;
    }

    @Override
    public final Content create(LottieDrawable drawable, BaseLayer layer) {
        // Each call builds new content and passes this shape to it; nothing is cached between
        // calls.
        return new PolystarContent(drawable, layer, this);
    }
}
