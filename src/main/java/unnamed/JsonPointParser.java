package unnamed;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Reads points, floats and colors from a JsonReader. Point coordinates are multiplied by the scale
 * f; floats and colors are not.
 */
public final class JsonPointParser {
    /**
     * The order matters: index 0 must be "x" and index 1 "y", to match the nameIndex checks in
     * readPoint.
     */
    public static final JsonReader.Options axisNames = JsonReader.Options.蘠("x", "y");

    /**
     * Accepts [x, y, ...], bare x, y numbers, or {"x":..,"y":..}. For example, [2, 3] with f = 1.5
     * gives (3.0, 4.5).
     */
    public static PointF readPoint(JsonReader jsonReader, float f) {
        // Ordinals of JsonReader.Token: 0 = BEGIN_ARRAY, 2 = BEGIN_OBJECT, 6 = NUMBER
        int ordinal = jsonReader.鸀().ordinal();
        if (ordinal == 0) {
            jsonReader.蘠();
            float x = (float) jsonReader.欑();
            float y = (float) jsonReader.欑();
            // Array elements after the first two are consumed and ignored.
            while (jsonReader.鸀() != JsonReader.Token.END_ARRAY) {
                jsonReader.爢();
            }
            jsonReader.灕();
            return new PointF(x * f, y * f);
        }
        if (ordinal != 2) {
            if (ordinal == 6) {
                float x = (float) jsonReader.欑();
                float y = (float) jsonReader.欑();
                while (jsonReader.ァ()) {
                    jsonReader.爢();
                }
                return new PointF(x * f, y * f);
            }
            // Any other starting token is rejected.
            throw new IllegalArgumentException("Unknown point starts with " + jsonReader.鸀());
        }
        jsonReader.ڪ();
        // A missing "x" or "y" key leaves that coordinate at 0 before scaling.
        float x = 0.0f;
        float y = 0.0f;
        while (jsonReader.ァ()) {
            int nameIndex = jsonReader.ス(axisNames);
            if (nameIndex == 0) {
                x = readFloat(jsonReader);
            } else if (nameIndex != 1) {
                jsonReader.鼲();
                jsonReader.爢();
            } else {
                y = readFloat(jsonReader);
            }
        }
        jsonReader.纇();
        return new PointF(x * f, y * f);
    }

    /**
     * Every element of the outer array must itself be an array. The loop ends at the first token
     * that is not BEGIN_ARRAY.
     */
    public static ArrayList readPoints(JsonReader jsonReader, float f) {
        ArrayList arrayList = new ArrayList();
        jsonReader.蘠();
        while (jsonReader.鸀() == JsonReader.Token.BEGIN_ARRAY) {
            jsonReader.蘠();
            arrayList.add(readPoint(jsonReader, f));
            jsonReader.灕();
        }
        jsonReader.灕();
        return arrayList;
    }

    /**
     * Takes a number, or the first element of an array. Any other token throws.
     */
    public static float readFloat(JsonReader jsonReader) {
        JsonReader.Token token = jsonReader.鸀();
        int ordinal = token.ordinal();
        if (ordinal == 0) {
            jsonReader.蘠();
            float value = (float) jsonReader.欑();
            while (jsonReader.ァ()) {
                jsonReader.爢();
            }
            jsonReader.灕();
            return value;
        }
        if (ordinal != 6) {
            throw new IllegalArgumentException("Unknown value for token of type " + token);
        }
        return (float) jsonReader.欑();
    }

    /**
     * Components are fractions from 0 to 1, truncated to 0..255; for example, 0.5 gives 127. Alpha
     * is always 255, and a fourth element is skipped.
     */
    public static int readColor(JsonReader jsonReader) {
        jsonReader.蘠();
        int red = (int) (jsonReader.欑() * 255.0d);
        int green = (int) (jsonReader.欑() * 255.0d);
        int blue = (int) (jsonReader.欑() * 255.0d);
        while (jsonReader.ァ()) {
            jsonReader.爢();
        }
        jsonReader.灕();
        return Color.argb(255, red, green, blue);
    }
}
