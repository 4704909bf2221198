/*
 * Precomputed JSON reader key sets for matching property names while parsing: one with six
 * attribute keys, and one with shapes alone.
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

public final class PropertyKeys {
    public static final JsonReader.Options attrKeys =
            JsonReader.Options.of("ch", "size", "w", "style", "fFamily", "data");
    public static final JsonReader.Options shapeKeys = JsonReader.Options.of("shapes");
}
