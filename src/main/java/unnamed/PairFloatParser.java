/*
 * Reads a two-number value, either bare or wrapped in an array, divides each number by 100 and
 * scales it by parseDimen. For example, [50, 200] with parseDimen 2 gives (1.0, 4.0).
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

public final class PairFloatParser implements ValueGetter {
    public static final PairFloatParser INSTANCE = new PairFloatParser();

    @Override
    public final Object getValue(JsonReader reader, float parseDimen) {
        boolean hasArray = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
        if (hasArray) {
            reader.beginArray();
        }
        float x = (float) reader.nextDouble() / 100.0f;
        float y = (float) reader.nextDouble() / 100.0f;
        // Elements past the first two are skipped, so the reader ends at the array's close.
        while (reader.hasNext()) {
            reader.skipValue();
        }
        if (hasArray) {
            reader.endArray();
        }
        return new ScaleValue(x * parseDimen, y * parseDimen);
    }
}
