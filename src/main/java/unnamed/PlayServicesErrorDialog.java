/*
 * Dialog fragment that shows the Google Play services error dialog for the host activity's status
 * code, and finishes the host when it is dismissed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailability;

public final class PlayServicesErrorDialog extends DialogHelper {
    public static final int REQUEST_NONE = 0;
    public PlayServicesErrorDialog() {
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Activity hostActivity = getHostActivity();
        if (hostActivity != null) {
            hostActivity.finish();
        }
        super.onDismiss(dialogInterface);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity hostActivity = getHostActivity();
        int playServicesErrorCode = LocationUtil.getPlayServicesStatus(hostActivity);
        // A status of 0 is taken as no error and null is returned instead of a dialog; otherwise
        // -1 is passed as the request code.
        if (playServicesErrorCode != 0) {
            return GoogleApiAvailability.getInstance().getErrorDialog(hostActivity, playServicesErrorCode, -1, null);
        }
        return null;
    }
}
