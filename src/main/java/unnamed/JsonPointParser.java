/*
 * Reads points, floats and colours from a Lottie JsonReader stream. readPoint accepts an [x, y,
 * ...] array, two bare numbers inside an array the caller has opened, or an object with "x" and
 * "y", and scales the result by f. readPoints applies it to an array of arrays, and readFloat lets
 * object fields be a number or a one-element array.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

public final class JsonPointParser {
    public static final JsonReader.Options axisNames = JsonReader.Options.of("x", "y");

    public static PointF readPoint(JsonReader jsonReader, float f) throws IOException {
        // Ordinals of JsonReader.Token: 0 = BEGIN_ARRAY, 2 = BEGIN_OBJECT, 6 = NUMBER
        int ordinal = jsonReader.peek().ordinal();
        if (ordinal == 0) {
            jsonReader.beginArray();
            // Extra elements such as a third coordinate are skipped, so [1, 2, 3] with f 2 gives
            // (2, 4).
            float x = (float) jsonReader.nextDouble();
            float y = (float) jsonReader.nextDouble();
            while (jsonReader.peek() != JsonReader.Token.END_ARRAY) {
                jsonReader.skipValue();
            }
            jsonReader.endArray();
            return new PointF(x * f, y * f);
        }
        if (ordinal != 2) {
            // Reads from an array the caller already opened and leaves its END_ARRAY unconsumed,
            // so readPoints closes it: for [[1, 2], [3, 4]] each inner array is opened there and
            // this branch reads its two numbers.
            if (ordinal == 6) {
                float x = (float) jsonReader.nextDouble();
                float y = (float) jsonReader.nextDouble();
                while (jsonReader.hasNext()) {
                    jsonReader.skipValue();
                }
                return new PointF(x * f, y * f);
            }
            throw new IllegalArgumentException("Unknown point starts with " + jsonReader.peek());
        }
        jsonReader.beginObject();
        // A missing key leaves that coordinate at 0, and unknown names are skipped, so {"x": [5],
        // "z": 1} with f 1 gives (5, 0).
        float x = 0.0f;
        float y = 0.0f;
        while (jsonReader.hasNext()) {
            int nameIndex = jsonReader.selectName(axisNames);
            if (nameIndex == 0) {
                x = readFloat(jsonReader);
            } else if (nameIndex != 1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            } else {
                y = readFloat(jsonReader);
            }
        }
        jsonReader.endObject();
        return new PointF(x * f, y * f);
    }

    public static ArrayList readPoints(JsonReader jsonReader, float f) throws IOException {
        ArrayList arrayList = new ArrayList();
        jsonReader.beginArray();
        // Stops at the first element that is not an array, then expects the outer array to close.
        while (jsonReader.peek() == JsonReader.Token.BEGIN_ARRAY) {
            jsonReader.beginArray();
            arrayList.add(readPoint(jsonReader, f));
            jsonReader.endArray();
        }
        jsonReader.endArray();
        return arrayList;
    }

    public static float readFloat(JsonReader jsonReader) throws IOException {
        JsonReader.Token token = jsonReader.peek();
        int ordinal = token.ordinal();
        if (ordinal == 0) {
            jsonReader.beginArray();
            float value = (float) jsonReader.nextDouble();
            while (jsonReader.hasNext()) {
                jsonReader.skipValue();
            }
            jsonReader.endArray();
            return value;
        }
        if (ordinal != 6) {
            throw new IllegalArgumentException("Unknown value for token of type " + token);
        }
        return (float) jsonReader.nextDouble();
    }

    public static int readColor(JsonReader jsonReader) throws IOException {
        jsonReader.beginArray();
        // Components are fractions multiplied by 255 and truncated, so 0.5 gives 127; any fourth
        // value is skipped and alpha is always 255.
        int red = (int) (jsonReader.nextDouble() * 255.0d);
        int green = (int) (jsonReader.nextDouble() * 255.0d);
        int blue = (int) (jsonReader.nextDouble() * 255.0d);
        while (jsonReader.hasNext()) {
            jsonReader.skipValue();
        }
        jsonReader.endArray();
        return Color.argb(255, red, green, blue);
    }
}
