package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

/**
 * Prebuilt Lottie JsonReader options for matching the keys nm, hd and it.
 */
public final class PrefKeys {
    public final static JsonReader.Options KEYS = JsonReader.Options.of("nm", "hd", "it");
}
