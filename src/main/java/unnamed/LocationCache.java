/*
 * Picks one last-known device location from the GPS and network providers plus a stored last
 * location. findBestLocation fills four index-aligned lists in the shared singleton, calls
 * selectBestLocation to set bestIndex, and reads the chosen entry. It then clears every list and
 * resets bestIndex to -1, so no entries remain between calls. selectBestLocation prefers the fix
 * with the smallest accuracy radius under 8000. If that fix is over ten minutes old, it takes the
 * newest qualifying fix instead.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgPlaySrvc;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class LocationCache {

    /**
     * The four lists are index-aligned: entry i of each describes the same provider or stored
     * location.
     */
    public final ArrayList<String> providerNames;

    public final ArrayList<Boolean> providerUsable;

    public final ArrayList<Boolean> providerEnabled;

    public final ArrayList<Location> locations;

    /**
     * Index into the lists of the chosen location, or -1 when none is chosen.
     */
    public int bestIndex;

    public LocationCache() {
        providerNames = new ArrayList<>(3);
        providerUsable = new ArrayList<>(3);
        providerEnabled = new ArrayList<>(3);
        locations = new ArrayList<>(3);

        bestIndex = -1;
    }

    /**
     * Find a best location from the enabled providers.
     *
     * @return null if no location permission is granted or no location is found.
     */
    public static Location findBestLocation() {
        // Any nonzero count of granted coarse or fine permissions lets the lookup go on; with
        // none, the method returns null without touching the lists.
        boolean hasPermission = PermissionUtils.countGranted((CoreApp) BaseApp.getInstance(),
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION") != 0;

        if (!hasPermission) {
            return null;
        }

        LocationCache provider = LocationCache.InstanceHolder.instance;
        ArrayList<String> providerNames = provider.providerNames;
        ArrayList<Boolean> providerEnabled = provider.providerEnabled;
        ArrayList<Boolean> providerUsable = provider.providerUsable;
        ArrayList<Location> locations = provider.locations;

        try {
            CoreApp app = (CoreApp) BaseApp.getInstance();
            LocationManager locationMgr = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

            if (locationMgr != null) {
                for (String provName : locationMgr.getAllProviders()) {
                    // Only the GPS and network providers are considered; every other provider name
                    // is skipped.
                    if (!(provName.equals(LocationManager.GPS_PROVIDER) || provName.equals(LocationManager.NETWORK_PROVIDER))) {
                        continue;
                    }

                    // Without fine permission the GPS provider is skipped, so coarse-only access
                    // reads just the network provider.
                    if (!PermissionUtils.allGranted(app, "android.permission.ACCESS_FINE_LOCATION")
                            && provName.equals(LocationManager.GPS_PROVIDER)) {
                        continue;
                    }

                    boolean enabled = locationMgr.isProviderEnabled(provName);
                    Location loc = locationMgr.getLastKnownLocation(provName);
                    providerNames.add(provName);
                    providerEnabled.add(enabled);
                    providerUsable.add(Boolean.TRUE);
                    // new Location copies the fix, so the list holds its own object.
                    locations.add((loc == null) ? null : new Location(loc));
                }

                // The stored last location is added as enabled and usable, and takes part in
                // selection like a provider's fix.
                Location lastLoc = BgPlaySrvc.loadLastLocation(app);
                if (lastLoc != null) {
                    providerNames.add(lastLoc.getProvider());
                    providerEnabled.add(Boolean.TRUE);
                    providerUsable.add(Boolean.TRUE);
                    locations.add(lastLoc);
                }

                provider.selectBestLocation();
            }
        } catch (Exception e) {
            // Any exception while querying clears the selection, so the method returns null; lists
            // are still cleared below.
            provider.bestIndex = -1;
        }

        Location bestLocation;
        if (provider.bestIndex >= 0 && provider.bestIndex >= 0) {
            bestLocation = locations.get(provider.bestIndex);
        } else {
            bestLocation = null;
        }

        // Clearing after the read leaves the singleton empty, so the next call starts from
        // nothing.
        providerNames.clear();
        providerUsable.clear();
        providerEnabled.clear();
        locations.clear();
        provider.bestIndex = -1;

        return bestLocation;
    }

    public final void selectBestLocation() {
        Location loc = null;
        int prevIndex = bestIndex;

        if (prevIndex >= 0) {
            providerUsable.get(prevIndex).booleanValue();
        }

        int foundIndex = -1;
        int count = providerNames.size();
        Location foundLocation = null;

        // Pick the most accurate location.
        for (int i = 0; i < count; ++i) {
            if (providerEnabled.get(i) && providerUsable.get(i) && (foundLocation = locations.get(i)) != null) {
                // Only fixes that report an accuracy below 8000 become candidates. Example:
                // network at 50 and gps at 12 gives gps, since 12 is smaller.
                if (foundLocation.hasAccuracy() && !(foundLocation.getAccuracy() >= 8000.0F)) {
                    // loc is non-null whenever foundIndex is not -1, so the short-circuit guards
                    // the dereference.
                    if (foundIndex == -1 || loc.getAccuracy() > foundLocation.getAccuracy()) {
                        foundIndex = i;
                        loc = foundLocation;
                    }
                } else {
                    String provName = providerNames.get(i);
                    foundLocation.getAccuracy();
                }
            }
        }

        // If it is too old, pick the newest accurate location instead.
        long thresholdTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10L);
        // Example: if the most accurate fix is 15 minutes old, the loop below picks the qualifying
        // fix with the latest timestamp, even if it is less accurate.
        if (loc != null && loc.getTime() < thresholdTime) {
            int newestIndex = -1;
            Location newest = null;

            for (int j = 0; j < count; ++j) {
                if (providerEnabled.get(j) && providerUsable.get(j) && (foundLocation = locations.get(j)) != null) {
                    if (foundLocation.hasAccuracy() && !(foundLocation.getAccuracy() >= 8000.0F)) {
                        if (newestIndex == -1 || newest.getTime() < foundLocation.getTime()) {
                            newestIndex = j;
                            newest = foundLocation;
                        }
                    } else {
                        String provName = providerNames.get(j);
                        foundLocation.getAccuracy();
                    }
                }
            }

            // The second loop uses the same filter as the first, so once loc is set it finds at
            // least that candidate.
            if (newestIndex >= 0) {
                foundIndex = newestIndex;
            }
        }

        bestIndex = foundIndex;
        if (prevIndex == foundIndex && foundIndex >= 0) {
            providerUsable.get(foundIndex).booleanValue();
        }
    }

    /**
     * The instance is created when this holder class is first used and is shared by every
     * findBestLocation call.
     */
    public static final class InstanceHolder {
        public static final LocationCache instance = new LocationCache();
    }
}
