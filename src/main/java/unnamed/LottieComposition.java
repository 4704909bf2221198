/*
 * Holds a parsed animation's layers, lookup maps, frame range, assets, fonts and markers as public
 * fields set elsewhere, together with a performance tracker and a warning set. addWarning records
 * each warning both in SeenTagRegistry and in the local set, where a repeated warning is kept
 * once. getDuration turns the frame range into milliseconds. getMarker finds a marker by name, and
 * toString describes each layer.
 */
package unnamed;

import android.graphics.Rect;

import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import com.airbnb.lottie.PerformanceTracker;

// Container for an animation's layers, markers, assets and timing.
public final class LottieComposition {

    public final PerformanceTracker performanceTracker = new PerformanceTracker();
    public final HashSet<String> warnings = new HashSet<>();
    public boolean debugEnabled;
    public int depth = 0;

    public Map<String, List<ShapeStyle>> layersByName;
    public List<ShapeStyle> layers;
    public LongSparseArray<ShapeStyle> layerMap;
    public Rect bounds;
    public float startFrame;
    public float endFrame;
    public float frameRate;
    public Map<String, DrawableText> images;
    public List<TextMetrics> markers;
    public SparseArrayCompat<CompositeKey> fonts;
    public Map<String, ImageAsset> imageAssets;

    public final void addWarning(String warning) {
        SeenTagRegistry.markSeen(warning);
        warnings.add(warning);
    }

    /** Get the duration in milliseconds, truncated to a whole number. */
    public final float getDuration() {
        // For example, frames 0 to 100 at 30 fps give 3333.33 ms, which the cast to long truncates
        // to 3333 before it returns as a float.
        long frameDuration = (long) ((endFrame - startFrame) / frameRate * 1000);
        return frameDuration;
    }

    /**
     * Returns the marker with the specified name. Returns null if there is no matching marker.
     */
    public final TextMetrics getMarker(String markerName) {
        // Matching ignores case and also accepts a stored name with one trailing carriage return,
        // so a marker named intro plus a carriage return matches INTRO. markers must be set before
        // calling.
        for (int i = 0, markersSize = markers.size(); i < markersSize; i++) {
            TextMetrics marker = markers.get(i);
            if (marker.text.equalsIgnoreCase(markerName) ||
                    (marker.text.endsWith("\r") && marker.text.substring(0, marker.text.length() - 1)
                            .equalsIgnoreCase(markerName))) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LottieComposition:\n");
        // layers must be set before calling; each layer describes itself with a tab as its indent.
        for (ShapeStyle layer : layers) {
            sb.append(layer.describe("\t"));
        }
        return sb.toString();
    }
}
