/*
 * Saved-state provider that hands bundle creation to either a FragmentActivity or a
 * FragmentManager, depending on kind.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.savedstate.SavedStateRegistry;

public final class StateProviderAdapter implements SavedStateRegistry.SavedStateProvider {
    public final int kind;
    public final Object target;

    public StateProviderAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Bundle saveState() {
        // Kind 0 requires the target to be a FragmentActivity; any other kind requires a
        // FragmentManager, otherwise the cast throws.
        switch (kind) {
            case 0:
                FragmentActivity activity = (FragmentActivity) target;
                return FragmentActivity.臡(activity);
            default:
                FragmentManager fragmentManager = (FragmentManager) target;
                return fragmentManager.襱();
        }
    }
}
