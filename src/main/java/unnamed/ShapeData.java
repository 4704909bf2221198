/*
 * Mutable shape record: a start point, a closed flag and a list of curve entries.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class ShapeData {
    public final ArrayList curves;
    public PointF startPoint;
    public boolean closed;

    public ShapeData() {
        this.curves = new ArrayList();
    }

    public ShapeData(PointF startPoint, boolean closed, List<PointTriple> list) {
        this.startPoint = startPoint;
        this.closed = closed;
        // Copies the given list, so later changes to the caller's list don't reach this shape; a
        // null list throws NullPointerException.
        this.curves = new ArrayList(list);
    }

    @Override
    public final String toString() {
        // No separator comes before closed, e.g. ShapeData{numCurves=3closed=true}.
        return "ShapeData{numCurves=" + this.curves.size() + "closed=" + this.closed + '}';
    }
}
