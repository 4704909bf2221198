/*
 * Places dotCount dots evenly from left to left+width on a horizontal line at centerY. It draws
 * them with the normal paint and maps a badge's centerX to the nearest dot index. The constructor
 * precomputes the spacing and both anti-aliased paints.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class DotIndicator {
    public final float left, right, centerY;
    public final int gapCount;
    public final float step, radius;
    public final Paint selectedPaint, normalPaint;

    public DotIndicator(float left, float centerY, float width, int dotCount, float radius, int normalColor, float normalStrokeWidth, int selectedColor) {
        this.left = left;
        this.right = left + width;
        this.centerY = centerY;
        this.gapCount = dotCount - 1;
        // Spacing between neighbouring dots: for example, width 90 and 4 dots give 3 gaps of 30.
        this.step = width / gapCount;
        this.radius = radius;

        selectedPaint = new Paint();
        selectedPaint.setColor(selectedColor);
        selectedPaint.setStrokeWidth(normalStrokeWidth);
        selectedPaint.setAntiAlias(true);

        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
        normalPaint.setStrokeWidth(normalStrokeWidth);
        normalPaint.setAntiAlias(true);
    }

    public final int getIndexAt(CircleBadgeView badge) {
        // Adding 0.5 before truncating rounds to the nearest dot: with left 0 and step 30, centerX
        // 44 gives 1.97, so the index is 1.
        int index = (int) ((badge.centerX - this.left) / this.step + 0.5f);
        return index;
    }

    public final void drawDots(Canvas canvas) {
        for (int i = 0; i < gapCount; i++) {
            canvas.drawCircle(left + i * step, centerY, radius, normalPaint);
        }
        // The last dot is placed at right itself, making gapCount+1 dots in all.
        canvas.drawCircle(right, centerY, radius, normalPaint);
    }
}
