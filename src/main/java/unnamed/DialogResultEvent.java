package unnamed;

import android.os.Bundle;

/**
 * A dialog's result in extras, for the field or item whose key equals action; the Bundle itself
 * stays mutable.
 */
public final class DialogResultEvent {
    public final String action;
    public final Bundle extras;

    public DialogResultEvent(final String action, final Bundle extras) {
        this.action = action;
        this.extras = extras;
    }
}
