package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

public final class PropertyKeys {
    /**
     * These JSON key names are matched literally, so they must equal the keys in the data.
     */
    public static final JsonReader.PrefKey attrKeys =
            JsonReader.PrefKey.of("ch", "size", "w", "style", "fFamily", "data");
    public static final JsonReader.PrefKey shapeKeys = JsonReader.PrefKey.of("shapes");
}
