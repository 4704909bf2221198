/*
 * Option set for the JSON keys fFamily, fName, fStyle and ascent.
 */
package unnamed;

public final class FontMetricsKeys {
    public static final JsonReader.Options KEYS = JsonReader.Options.of("fFamily", "fName", "fStyle", "ascent");
}
