/*
 * Holds an ordered list of keyframe segments. It reports whether the list is a single static
 * value, snapshots the list into a keyframe animation, and applies trim values from the visible
 * segments to a Path.
 */
package unnamed;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public final class PathSegments implements SegmentSource {
    public List segments;

    public PathSegments() {
        this.segments = new ArrayList();
    }

    @Override
    public final List getItems() {
        return this.segments;
    }

    @Override
    public final boolean isLoaded() {
        return this.segments.size() == 1 && ((KeyframeEntry) this.segments.get(0)).isStaticValue();
    }

    public final void addToPath(Path path) {
        // Segments are applied from last to first, and null or hidden entries are skipped.
        for (int i = this.segments.size() - 1; i >= 0; i--) {
            AnimationListenerGroup segment = (AnimationListenerGroup) this.segments.get(i);
            if (segment != null && !segment.hidden) {
                // The first two values are divided by 100 and the third by 360: 50 becomes 0.5,
                // and 90 becomes 0.25.
                PathUtils.trimPath(path, segment.xKeyframes.getValue() / 100.0f, segment.yKeyframes.getValue() / 100.0f, segment.opacityKeyframes.getValue() / 360.0f);
            }
        }
    }

    @Override
    public final KeyframeAnimationBase snapshot() {
        // Reads element 0 without a size check, so at least one segment is required.
        if (((KeyframeEntry) this.segments.get(0)).isStaticValue()) {
            return new PathKeyframesList(this.segments, 1);
        }
        return new PathKeyframes(this.segments);
    }

    public PathSegments(int i) {
    }
}
