/*
 * Holds the shared set of short JSON key names built once by JsonKeyReader.PrefKey.of.
 */
package unnamed;

public final class ParamKeys {
    public static final JsonKeyReader.PrefKey KEYS;

    static {
        KEYS = JsonKeyReader.PrefKey.of("s", "e", "o", "nm", "m", "hd");
    }
}
