/*
 * Holds two preference key descriptors, one with a single name and one with four.
 */
package unnamed;

public final class FieldKeys {

    public static final KeyReader.PrefKey SINGLE_KEY = KeyReader.PrefKey.of("a");
    public static final KeyReader.PrefKey MULTI_KEYS = KeyReader.PrefKey.of("fc", "sc", "sw", "t");
}
