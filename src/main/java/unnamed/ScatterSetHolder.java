package unnamed;

import androidx.collection.MutableScatterSet;

/**
 * The check listeners that NotifyCheckListenersContinuation visits once an interstitial ad has
 * loaded.
 */
public final class ScatterSetHolder {
    public interface CheckListener {
    }

    public static final MutableScatterSet<CheckListener> entries = new MutableScatterSet<>();
}
