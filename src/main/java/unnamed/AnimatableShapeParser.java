/*
 * Reads a JSON object that describes an animated position and returns either a keyframed path
 * animation or a split value built from separate x and y animations. parseAnimatableValue walks
 * the object's keys through propertyNames. The "k" key is handed to parseKeyframes, while "x" and
 * "y" are parsed on their own. A string under "x" or "y" is skipped as an expression and reported
 * once as a warning on the composition. When "k" was present, its result is returned and any x or
 * y result is discarded.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import com.airbnb.lottie.model.animatable.AnimatableValue;

public final class AnimatableShapeParser {
    /**
     * The key order fixes the indices selectName returns: 0 for "k", 1 for "x", 2 for "y",
     * matching the switch cases below.
     */
    public static final JsonReaderBase.PrefKey propertyNames = JsonReaderBase.PrefKey.of("k", "x", "y");

    public static AnimatableValue parseAnimatableValue(
            RequestTarget reader, LottieComposition composition) {
        PathSegments pathAnimation = null;

        SKPoint xAnimation = null;
        SKPoint yAnimation = null;

        boolean hasExpression = false;
        reader.beginObject();
        while (reader.peek() != JsonReaderBase.JsonToken.END_OBJECT) {
            switch (reader.selectName(propertyNames)) {
                case 0 -> pathAnimation = parseKeyframes(reader, composition);
                case 1 -> {
                    if (reader.peek() == JsonReaderBase.JsonToken.STRING) {
                        reader.skipValue();
                        hasExpression = true;
                    } else {
                        xAnimation = ValueParsers.newImageRequest(reader, composition, true);
                    }
                }
                case 2 -> {
                    if (reader.peek() == JsonReaderBase.JsonToken.STRING) {
                        reader.skipValue();
                        hasExpression = true;
                    } else {
                        yAnimation = ValueParsers.newImageRequest(reader, composition, true);
                    }
                }
                // Unknown keys must skip both the name and its value, or the reader would be left
                // in the middle of the object.
                default -> {
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        // The warning is added at most once, however many expression strings were skipped.
        if (hasExpression) {
            composition.addWarning("Lottie doesn't support expressions.");
        }

        if (pathAnimation != null) {
            return pathAnimation;
        }

        // Either animation may be null here if its key was absent or held an expression string.
        return new AnimatableSplitPathValue(xAnimation, yAnimation);
    }

    public static PathSegments parseKeyframes(
            RequestTarget reader, LottieComposition composition) {
        ArrayList keyframes = new ArrayList<>();

        if (reader.peek() == JsonReaderBase.JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                // An element that is an object is parsed as a multi-dimensional keyframe; any
                // other element is passed with the flag false.
                boolean multiDimensional = reader.peek() == JsonReaderBase.JsonToken.BEGIN_OBJECT;
                Keyframe<PointF> keyframe = KeyframeParsers.parseKeyframe(reader,
                        composition,
                        ScreenUtils.density(),
                        DeviceUtils.INSTANCE,
                        multiDimensional,
                        false);
                keyframes.add(new CubicPathSegment(composition, keyframe));
            }
            reader.endArray();
            // Called once, only after the whole array has been read; the single-value branch below
            // never calls it.
            KeyframeUtils.setupKeyframes(keyframes);
        } else {
            // A "k" value that is not an array is one static point, scaled by screen density and
            // wrapped in a single keyframe.
            keyframes.add(new Keyframe<>(JsonPoints.readPoint(reader, ScreenUtils.density())));
        }

        PathSegments segments = new PathSegments(0);
        segments.segments = keyframes;
        return segments;
    }
}
