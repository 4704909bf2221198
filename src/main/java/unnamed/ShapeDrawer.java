/*
 * A Lottie layer that draws the ShapeStyle's width-by-height rectangle as one filled path in
 * shape.color. The constructor sets up the paint, and getBounds maps the same rectangle through
 * boundsMatrix for layout. On each frame, 欑 maps the four corners through the parent matrix,
 * scales alpha by the layer opacity and the parent alpha, and draws. 齯 installs or clears a
 * color-filter callback that 欑 applies to the paint. bounds, paint, points and path are reused
 * across frames rather than allocated on each draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.LottieProperty;

/**
 * Layer that fills its rectangle with a single solid color.
 */
final public class ShapeDrawer extends BaseLayer {
    public final ShapeStyle shape;
    public final RectF bounds = new RectF();
    public final ContentPaint paint = new ContentPaint();
    public final float[] points = new float[8];
    public final Path path = new Path();

    public ValueCallbackKeyframeAnimation colorFilter;

    public ShapeDrawer(LottieDrawable drawable, ShapeStyle shape) {
        super(drawable, shape);
        this.shape = shape;
        // The starting alpha of 0 matters only until the first draw, because 欑 sets the real alpha
        // before drawing.
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shape.color);
    }

    @Override
    public final void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        // The local rectangle runs from the origin to width by height. super fills outBounds
        // first, and it is then overwritten with this rectangle mapped through boundsMatrix.
        bounds.set(0, 0, shape.width, shape.height);
        boundsMatrix.mapRect(bounds);
        outBounds.set(bounds);
    }

    @Override
    public final void 欑(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        ShapeStyle shape = this.shape;
        int alpha = Color.alpha(shape.color);
        // A fully transparent color skips all work, including the color filter update.
        if (alpha == 0) {
            return;
        }

        BaseKeyframeAnimation<Integer, Integer> opacityAnimation = transform.opacity;
        // Opacity is a 0 to 100 percentage that defaults to 100 when there is no animation.
        // Example: color alpha 255, opacity 50 and parentAlpha 255 give 1 × 0.5 × 1 × 255 = 127.5,
        // cast down to 127.
        int opacity = opacityAnimation == null ? 100 : opacityAnimation.getValue();
        final int finalAlpha = (int)(alpha / 255f * opacity / 100f * (parentAlpha / 255f) * 255);
        paint.setAlpha(finalAlpha);
        // The filter is refreshed from the callback on every frame. When no callback is set, the
        // paint keeps whatever filter it already has.
        if (colorFilter != null) {
            paint.setColorFilter((ColorFilter)colorFilter.getValue());
        }

        // Checked after the paint is updated, so a zero result still stores the new alpha but
        // draws nothing.
        if (finalAlpha <= 0) {
            return;
        }

        // Corners go top-left, top-right, bottom-right, bottom-left, packed as x,y pairs. Mapping
        // the points rather than a RectF keeps rotation and skew from parentMatrix in the drawn
        // shape.
        points[0] = points[1] = 0f;
        points[2] = shape.width;
        points[3] = 0f;
        points[4] = shape.width;
        points[5] = shape.height;
        points[6] = 0f;
        points[7] = shape.height;
        parentMatrix.mapPoints(points);

        Paint paint = this.paint;
        float[] pts = points;

        Path path = this.path;
        path.reset();
        path.moveTo(pts[0], pts[1]);
        path.lineTo(pts[2], pts[3]);
        path.lineTo(pts[4], pts[5]);
        path.lineTo(pts[6], pts[7]);
        path.lineTo(pts[0], pts[1]);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public final void 齯(LottieValueCallback callback, Object property) {
        super.齯(callback, property);
        if (property == LottieProperty.COLOR_FILTER) {
            if (callback == null) {
                colorFilter = null;
                paint.setColorFilter(null);
            } else {
                // Any property is passed to super first; only COLOR_FILTER is handled here. A null
                // callback clears both the stored animation and the paint's filter, so no stale
                // filter stays on the paint.
                colorFilter = new ValueCallbackKeyframeAnimation<>(callback, null);
            }
        }
    }
}
