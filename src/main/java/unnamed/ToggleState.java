/*
 * A MainThreadHandler subclass built from one boolean, with a shared instance for false.
 */
package unnamed;

public final class ToggleState extends MainThreadHandler {
    public final static ToggleState DISABLED = new ToggleState(false);

    public ToggleState(boolean enabled) {
        super(enabled);
    }
}
