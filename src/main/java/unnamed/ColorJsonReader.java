/*
 * Reads one color from Lottie JSON and returns it as an ARGB int. The color is three or four
 * numbers, which may be wrapped in an array. If red, green and blue are all at most 1.0, the
 * numbers are treated as fractions and scaled to 0–255.
 */
package unnamed;

import android.graphics.Color;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public final class ColorJsonReader implements ValueGetter {
    public static final ColorJsonReader INSTANCE = new ColorJsonReader();

    @Override
    public final Object getValue(JsonReader reader, float scale) throws IOException {
        // When there is no array token, the three or four numbers are read straight from the
        // reader's current position.
        boolean isArr = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
        if (isArr) {
            reader.beginArray();
        }
        double r = reader.nextDouble();
        double g = reader.nextDouble();
        double b = reader.nextDouble();
        double a = 1.0;
        // A fourth number is optional. Without it, alpha stays 1.0, which becomes 255 below if the
        // color channels are fractions.
        if (reader.peek() == JsonReader.Token.NUMBER) {
            a = reader.nextDouble();
        }
        if (isArr) {
            reader.endArray();
        }
        // Example: [0.5, 0.25, 1] scales to 127.5, 63.75 and 255, and alpha to 255. The int casts
        // truncate these to (255, 127, 63, 255).
        if (r <= 1.0 && g <= 1.0 && b <= 1.0) {
            r *= 255;
            g *= 255;
            b *= 255;
            if (a <= 1.0) {
                a *= 255;
            }
        }

        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }
}
