package unnamed;

/**
 * A named flag with an enabled state; all behaviour lives in PrefBase.
 */
public final class NamedFlag extends PrefBase {
    public NamedFlag(String flag, boolean enabled) {
        super(flag, enabled);
    }
}
