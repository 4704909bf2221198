package unnamed;

import java.util.ArrayList;

public final class KeyframesParser {
    public static final JsonReader.Options KEY = JsonReader.Options.of("k");

    /**
     * An empty list, as parsed from an empty keyframe array or an object without one, is left as it is.
     */
    public static void setupKeyframes(ArrayList keyframes) {
        // Each keyframe ends where the next one starts; a missing end value
        // is taken from the next keyframe's start value.
        int keyframesSize = keyframes.size();
        if (keyframesSize == 0) {
            return;
        }
        for (int i = 0; i < keyframesSize - 1; i++) {
            Keyframe keyframe = (Keyframe) keyframes.get(i);
            Keyframe nextKeyframe = (Keyframe) keyframes.get(i + 1);
            // Starts of 0, 10 and 25 give end frames 10 and 25; the last keeps its own.
            keyframe.endFrame = nextKeyframe.startFrame;

            if (keyframe.endValue == null && nextKeyframe.startValue != null) {
                keyframe.endValue = nextKeyframe.startValue;
                // A path segment's shape depends on its end value, so it is rebuilt after the end
                // value is filled.
                if (keyframe instanceof CubicPathSegment) {
                    ((CubicPathSegment) keyframe).updatePath();
                }
            }
        }

        // Drop an incomplete last keyframe unless it is the only one.
        Keyframe lastKeyframe = (Keyframe) keyframes.get(keyframesSize - 1);
        // A single keyframe is kept even when incomplete, so a static value still has one entry.
        if ((lastKeyframe.startValue == null || lastKeyframe.endValue == null)
                && keyframes.size() > 1) {
            keyframes.remove(lastKeyframe);
        }
    }

    public static <T> ArrayList<Keyframe<T>> parseKeyframes(
            JsonReader reader, LottieComposition composition, float scale, ValueGetter<T> valueGetter,
            boolean multiDimensional) {
        ArrayList<Keyframe<T>> keyframes = new ArrayList<>();

        // A string instead of an object is an expression; only a warning is added and the list
        // stays empty.
        if (reader.peek() == JsonReader.Token.STRING) {
            composition.addWarning("Lottie doesn't support expressions.");
            return keyframes;
        }

        reader.beginObject();

        while (reader.hasNext()) {
            // Only the "k" key is read; every other key is skipped.
            if (reader.selectName(KEY) != 0) {
                reader.skipValue();
                continue;
            }
            if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                reader.beginArray();
                // A number as first element means the whole array is one value, parsed as a single
                // keyframe.
                if (reader.peek() == JsonReader.Token.NUMBER) {
                    // The keyframe data is a plain number array rather than a list of objects.
                    keyframes.add(KeyframeParser.parseKeyframe(
                            reader, composition, scale, valueGetter, false, multiDimensional));
                } else {
                    while (reader.hasNext()) {
                        keyframes.add(KeyframeParser.parseKeyframe(
                                reader, composition, scale, valueGetter, true, multiDimensional));
                    }
                }
                reader.endArray();
            } else {
                keyframes.add(KeyframeParser.parseKeyframe(
                        reader, composition, scale, valueGetter, false, multiDimensional));
            }
        }

        reader.endObject();

        // Runs after parsing so each keyframe can take its end from the next one.
        setupKeyframes(keyframes);
        return keyframes;
    }
}
