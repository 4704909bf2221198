/*
 * Holds two shared PrefKey constants, built once when the class loads.
 */
package unnamed;

public final class ActionKeys {
    public static final PrefKey EF_KEY = PrefKey.of("ef");
    public static final PrefKey TY_KEY = PrefKey.of("ty", "v");

}
