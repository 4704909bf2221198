/*
 * Gives a view a circular outline built from the shape's center and radius, with alpha scaled from
 * 0 to 255 down to 0 to 1 and the outline shifted down by yOffset. Without a center the outline is
 * left untouched.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class ShapeOutlineProvider extends ViewOutlineProvider {
    public final ShapeSpec shape;

    public ShapeOutlineProvider(ShapeSpec shapeSpec) {
        this.shape = shapeSpec;
    }

    @Override
    @TargetApi(21)
    public final void getOutline(View view, Outline outline) {
        ShapeSpec shapeSpec = this.shape;
        int[] center = shapeSpec.center;
        if (center == null) {
            return;
        }
        int x = center[0];
        float radius = shapeSpec.radius;
        int y = center[1];
        // Example: center (50, 40) with radius 10.5 gives bounds 39, 29, 60, 50, because each int
        // cast truncates.
        outline.setOval((int) (((float) x) - radius), (int) (((float) y) - radius), (int) (((float) x) + radius), (int) (((float) y) + radius));
        outline.setAlpha(((float) shapeSpec.alpha) / 255.0f);
        outline.offset(0, shapeSpec.yOffset);
    }
}
