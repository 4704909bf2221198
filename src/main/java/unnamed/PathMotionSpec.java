/*
 * Holds nine animation tracks in final fields: colour path segments, a position keyframe value,
 * and opacity, rotation, scale, anchor, skew, shadow and offset keyframes. The no-argument
 * constructor sets every track to null, so readers must treat each one as optional.
 */
package unnamed;

import android.graphics.PointF;

public final class PathMotionSpec implements ActionFactory {

    public final PathSegments color;
    public final KeyframeValue<PointF, PointF> position;
    public final ScaleKeyframes opacity;
    public final FloatKeyframes rotation;
    public final ScaleKeyframes scale;
    public final FloatKeyframes anchor;
    public final FloatKeyframes skew;
    public final FloatKeyframes shadow;

    public final FloatKeyframes offset;

     public PathMotionSpec() {
         this(null, null, null, null, null, null, null, null, null);
     }


    /**
     * Stores each reference exactly as given, with no null checks or copying.
     */
    public PathMotionSpec(PathSegments color, KeyframeValue<PointF, PointF> position, ScaleKeyframes opacity, FloatKeyframes rotation, ScaleKeyframes scale, FloatKeyframes anchor, FloatKeyframes skew, FloatKeyframes shadow, FloatKeyframes offset) {
        this.color = color;
        this.position = position;
        this.opacity = opacity;
        this.rotation = rotation;
        this.scale = scale;
        this.anchor = anchor;
        this.skew = skew;
        this.shadow = shadow;
        this.offset = offset;
    }

    @Override
    public ccd create(bho drawable, hbl layer) {
        return null;
    }
}
