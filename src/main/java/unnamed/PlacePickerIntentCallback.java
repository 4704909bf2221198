/*
 * Handles Play location client events for a PlacePickerWnd. On connect, it requests the current
 * location only when the picker has no valid place yet. It then checks location settings, provided
 * the location helper exists. A resolution intent reported with code 1 is launched for a result
 * with request code 100, and an error dialog is shown if the launch throws.
 */
package unnamed;

import android.app.PendingIntent;
import android.location.Location;

import androidx.annotation.Nullable;

import com.lorsaza.gphone.ap.loc.ui.PlacePickerWnd;
import com.lorsaza.gphone.aprofile.R;

public final class PlacePickerIntentCallback implements PlayLocationClient.PlayClientCallbacks {
    public final PlacePickerWnd picker;

    public PlacePickerIntentCallback(PlacePickerWnd placePickerWnd) {
        this.picker = placePickerWnd;
    }

    @Override
    public void onConnected() {
        PlayLocationClient locHelper = picker.locationHelper;
        if (locHelper != null) {
            if (!picker.placeValid) {
                locHelper.requestCurrentLocation(new PlayLocationClient.LocationCallback() {
                    @Override
                    public void onLocation(@Nullable Location loc) {
                        // The location is stored even when it is null or the map is not ready yet;
                        // the place is applied and the camera moved only when both are present.
                        picker.pendingLocation = loc;
                        if (loc != null && picker.googleMap != null) {
                            picker.applyPendingLocation();
                            picker.moveCameraToPlace();
                        }
                    }
                });
            }
            // This reads the picker's field again rather than the local copy.
            picker.locationHelper.checkLocationSettings(picker);
        }
    }

    @Override
    public void onPendingResult(int errCode, PendingIntent pendingIntent) {
        if (errCode == 1 && pendingIntent != null) {
            try {
                picker.startIntentSenderForResult(pendingIntent.getIntentSender(), 100, null, 0, 0, 0);
            } catch (Exception ex) {
                // Any exception from launching the intent sender ends here, for example when no
                // app can handle it.
                DialogHostFragment.show(picker, picker.getString(R.string.bl_error), picker.getString(R.string.bl_no_app_found));
            }
        }
    }
}
