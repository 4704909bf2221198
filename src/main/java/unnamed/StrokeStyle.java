/*
 * Holds an anti-aliased, round-capped Paint with the given color and stroke width, and stores the
 * width argument separately as strokeSize.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;

public final class StrokeStyle {

    public final float strokeSize;
    public final Paint paint;

    public StrokeStyle(Context context, float width, float strokeWidth, int color) {
        context.getResources();
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        strokeSize = width;
    }
}
