package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * Reads a point, as [x, y], bare x, y numbers or {"x":..,"y":..}, scaled by the multiplier.
 */
public final class ScaledValueReader implements ValueGetter {
    public static final ScaledValueReader instance = new ScaledValueReader();

    @Override
    public final Object getValue(JsonReader reader, float multiplier) throws IOException {
        return JsonPointParser.readPoint(reader, multiplier);
    }
}
