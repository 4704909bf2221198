package unnamed;

/**
 * Holds one shared preference key built by KeyReader.PrefKey.of from five strings.
 */
public final class SettingKeys {
    public static final KeyReader.PrefKey names = KeyReader.PrefKey.of("nm", "p", "s", "r", "hd");
}
