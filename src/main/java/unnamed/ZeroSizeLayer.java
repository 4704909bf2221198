/*
 * Lottie layer that draws nothing and reports empty bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

public final class ZeroSizeLayer extends BaseLayer {
    public ZeroSizeLayer(LottieDrawable lottieDrawable, ShapeStyle shapeStyle) {
        super(lottieDrawable, shapeStyle);
    }

    @Override
    public final void transformBounds(RectF outBounds, Matrix matrix, boolean applyParents) {
        super.transformBounds(outBounds, matrix, applyParents);
        // The superclass runs first, then its result is overwritten with an empty rectangle, so
        // bounds calculations get no area from this layer.
        outBounds.set(0, 0, 0, 0);
    }

    @Override
    public final void draw(Canvas canvas, Matrix matrix, int alpha) {
        // no-op
    }
}
