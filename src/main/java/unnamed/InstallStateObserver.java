/*
 * Observes install state updates and, for each non-null state whose installStatus() is 11, passes
 * the activity to AppUpdateHelper.showUpdateSnackbar if it is still reachable; any other state
 * does nothing.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.google.android.play.core.install.InstallState;

import java.lang.ref.WeakReference;

// Hands the activity to the update helper once the install status is 11.
public final class InstallStateObserver implements Observer {
    /**
     * Held weakly so this observer does not keep the activity alive; once the reference is
     * cleared, matching states are ignored.
     */
    public final WeakReference<FragmentActivity> reference;

    public InstallStateObserver(WeakReference<FragmentActivity> reference) {
        this.reference = reference;
    }

    @Override
    public final void onChanged(Object t) {
        InstallState state = (InstallState) t;
        if (state != null && state.installStatus() == 11) {
            FragmentActivity activity = reference.get();
            if (activity == null) return;

            AppUpdateHelper.showUpdateSnackbar(activity);
        }
    }
}
