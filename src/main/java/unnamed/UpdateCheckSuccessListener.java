/*
 * Success callback for an app update check that acts only while the weakly held activity is still
 * alive. It reads the install status from the result and looks up the activity's update view
 * model. For requested type 2 it restarts the update flow with the stored request code when the
 * stored info reports availability 3. For type 1 it shows the update snackbar when the status is
 * 11. When the activity has been collected, it only logs the event.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import java.lang.ref.WeakReference;

public final class UpdateCheckSuccessListener implements OnSuccessListener {
    /**
     * Weak so a pending callback does not keep a finished activity alive.
     */
    public final WeakReference activityRef;
    public final int requestCode;

    public UpdateCheckSuccessListener(int code, WeakReference activityRef) {
        this.activityRef = activityRef;
        requestCode = code;
    }

    @Override
    public final void onSuccess(Object appUpdateInfo) {
        FragmentActivity act = (FragmentActivity) activityRef.get();
        if (act != null) {
            // A null result gives status 0, which never triggers the snackbar.
            int updateAvailability = null != appUpdateInfo ? ((AppUpdateInfo) appUpdateInfo).installStatus() : 0;
            InAppUpdateHelper.UpdateViewModel vm = InAppUpdateHelper.UpdateViewModel.getInstance(act);
            if (vm.requestedType == 2) {
                AppUpdateInfo vmAppUpdateInfo = vm.appUpdateInfo;
                // 3: an update started by the developer is still in progress
                if (vmAppUpdateInfo != null &&
                        vmAppUpdateInfo.updateAvailability() == 3) {
                    vm.startUpdateFlow(act, requestCode);
                }
            } else {
                // 11: the update has been downloaded
                if (vm.requestedType == 1 &&
                        updateAvailability == 11) {
                    InAppUpdateHelper.showUpdateSnackbar(act);
                }
            }
        } else {
            RunLogHelper.logEvent(BaseApp.getInstance(), "onResume(): abort due to act is null");
        }
    }
}
