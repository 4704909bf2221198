package unnamed;

/**
 * A named flag with an enabled state; all behaviour lives in BaseFlag.
 */
public final class NamedFlag extends BaseFlag {
    public NamedFlag(String flag, boolean enabled) {
        super(flag, enabled);
    }
}
