/*
 * Supplies one reusable PathMeasure per thread, created on first get.
 */
package unnamed;

import android.graphics.PathMeasure;

public final class PathMeasureHolder extends ThreadLocal<PathMeasure> {

    @Override
    public PathMeasure initialValue() {
        return new PathMeasure();
    }
}
