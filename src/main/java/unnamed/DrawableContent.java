package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Interface for a piece of drawable content.
 */
public interface DrawableContent extends ContentItem {
    /**
     * Draws this content onto the canvas.
     */
    void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha);

    /**
     * Adds the bounds of this content to outBounds.
     */
    void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents);
}
