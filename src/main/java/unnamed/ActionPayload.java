package unnamed;

import android.os.Bundle;

/**
 * Pairs an action string with its extras; the Bundle itself stays mutable.
 */
public final class ActionPayload {
    public final String action;
    public final Bundle extras;

    public ActionPayload(final String action, final Bundle extras) {
        this.action = action;
        this.extras = extras;
    }
}
