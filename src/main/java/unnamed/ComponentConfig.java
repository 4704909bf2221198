/*
 * Describes a Lottie gradient stroke as a content model. When a layer asks for drawable content,
 * the stored values are passed positionally into the library's GradientStroke, and that model is
 * wrapped in a GradientStrokeContent bound to the drawable and layer. The field names do not
 * decide how the values are used: each value's position in the GradientStroke constructor decides
 * how the library reads it. All fields are final and are set once by the constructor.
 */
package unnamed;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.content.GradientStrokeContent;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableGradientColorValue;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.animatable.AnimatablePointValue;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.model.content.ContentModel;
import com.airbnb.lottie.model.content.GradientStroke;
import com.airbnb.lottie.model.content.GradientType;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public final class ComponentConfig implements ContentModel {
    public final AnimatableValue anchor1;
    public final AnimatableValue anchor2;
    public final AnimatableValue anchor3;
    public final AnimatableValue anchor4;
    public final ShapeStroke.LineCapType dashStyle;
    public final AnimatableFloatValue fallbackStyle;
    public final AnimatableFloatValue labelStyle;
    public final GradientType metadata;
    public final float opacity;
    public final ShapeStroke.LineJoinType strokeStyle;
    public final List<AnimatableFloatValue> styles;
    public final boolean visible;
    public final String id;

    /**
     * Every argument is stored as given. The styles list is kept by reference, so later changes by
     * the caller show up in each stroke built afterwards.
     */
    public ComponentConfig(String id, GradientType metadata, AnimatableValue anchor1, AnimatableValue anchor2, AnimatableValue anchor3, AnimatableValue anchor4, AnimatableFloatValue labelStyle, ShapeStroke.LineCapType dashStyle, ShapeStroke.LineJoinType strokeStyle, float opacity, ArrayList styles, AnimatableFloatValue fallbackStyle, boolean visible) {
        this.id = id;
        this.metadata = metadata;
        this.anchor1 = anchor1;
        this.anchor2 = anchor2;
        this.anchor3 = anchor3;
        this.anchor4 = anchor4;
        this.labelStyle = labelStyle;
        this.dashStyle = dashStyle;
        this.strokeStyle = strokeStyle;
        this.opacity = opacity;
        this.styles = styles;
        this.fallbackStyle = fallbackStyle;
        this.visible = visible;
    }

    /**
     * Builds a new GradientStroke on every call. The casts throw ClassCastException unless anchor1
     * holds a gradient color value, anchor2 an integer value and anchor3 and anchor4 point values.
     * The composition argument is not read.
     */
    @Override
    public final Content toContent(LottieDrawable lottieDrawable, LottieComposition composition, BaseLayer baseLayer) {
        // The library's stroke content reads these settings from its own GradientStroke model.
        return new GradientStrokeContent(lottieDrawable, baseLayer, new GradientStroke(id, metadata,
                (AnimatableGradientColorValue) anchor1, (AnimatableIntegerValue) anchor2, (AnimatablePointValue) anchor3,
                (AnimatablePointValue) anchor4, labelStyle, dashStyle, strokeStyle, opacity, styles, fallbackStyle, visible));
    }
}
