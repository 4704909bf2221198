package unnamed;

import com.lorsaza.gphone.ap.loc.Place;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.contextmanager.zzbj;
import com.google.android.gms.internal.contextmanager.zzbx;
import com.google.android.gms.internal.contextmanager.zzfd;
import com.google.android.gms.internal.contextmanager.zzfg;

import java.util.Locale;

public final class GeofenceRequest extends TypeMatcher {
    public double latitude;
    public double longitude;
    public double radius;
    public int transitionType;

    public GeofenceRequest() {
        // This constructor always fails.
        throw null;
    }

    public GeofenceRequest(int i) {
    }

    /**
     * Key format is "l:lat:lng:radius". Coordinates use six decimals in the US locale, so '.' is
     * the separator whatever the device locale is. The radius is truncated to int. Types 1, 2 and
     * 3 add ":i", ":o" and ":d"; any other type adds nothing. For example, (25.5, 121.25, 100.9,
     * 1) gives "l:25.500000:121.250000:100:i".
     */
    public static String buildKey(double c, double e, double f, int b) {
        StringBuilder sb = new StringBuilder("l:");
        Locale us = Locale.US;
        sb.append(String.format(us, "%.6f", c));
        sb.append(':');
        sb.append(String.format(us, "%.6f", e));
        sb.append(':');
        sb.append((int) f);

        switch (b) {
            case 1:
                sb.append(":i");
                break;
            case 2:
                sb.append(":o");
                break;
            case 3:
                sb.append(":d");
                break;
        }

        return sb.toString();
    }

    /**
     * Place keys always use type 3, with the place accuracy as the radius.
     */
    public static String keyForPlace(Place place) {
        return buildKey(place.latitude, place.longitude, place.accuracy, 3);
    }

    @Override
    public final String getKey() {
        return buildKey(latitude, longitude, radius, transitionType);
    }

    /**
     * Coordinates are passed as degrees times 1e7, truncated to int, so 25.0330 becomes 250330000.
     * Even 180 degrees gives 1.8e9, which fits in an int. The radius must be non-negative. Types 1
     * and 2 build entering and exiting fences. Any other type builds an "in" fence with different
     * timing arguments.
     */
    @Override
    public final zzbj toGeofence() {
        double longitude = this.longitude;
        double latitude = this.latitude;
        zzbj ji;
        final int i = transitionType;
        final long I = 3000L;
        if (i == 1) { // enter
            int r = (int) (latitude * 10000000.0d);
            int r2 = (int) (longitude * 10000000.0d);
            double d = this.radius;
            boolean z = false;
            Preconditions.ڪ((d >= 0.0d ? true : z));
            zzfg zzfg = com.google.android.gms.internal.contextmanager.zzfg.ENTERING;
            zzfd zzfd = com.google.android.gms.internal.contextmanager.zzfd.UNKNOWN_LOCATION_FENCE_GEOMETRY_TYPE;
            ji = zzbj.讎(new zzbx(zzbx.蘠(zzfg, r, r2, d, d, I, 0L)));
        } else if (i == 2) { // exit
            int iLat = (int) (latitude * 10000000.0d);
            int iLng = (int) (longitude * 10000000.0d);
            double d = this.radius;
            boolean z = false;
            Preconditions.ڪ((d >= 0.0d ? true : z));
            zzfg zzfg = com.google.android.gms.internal.contextmanager.zzfg.EXITING;
            zzfd zzfd = com.google.android.gms.internal.contextmanager.zzfd.UNKNOWN_LOCATION_FENCE_GEOMETRY_TYPE;
            ji = zzbj.讎(new zzbx(zzbx.蘠(zzfg, iLat, iLng, d, d, I, 0L)));
        } else { // in
            int iLat = (int) (latitude * 10000000.0d);
            int iLng = (int) (longitude * 10000000.0d);
            double d = this.radius;
            boolean z = false;
            Preconditions.ڪ((d >= 0.0d ? true : z));
            zzfg zzfg = com.google.android.gms.internal.contextmanager.zzfg.IN;
            zzfd zzfd = com.google.android.gms.internal.contextmanager.zzfd.UNKNOWN_LOCATION_FENCE_GEOMETRY_TYPE;
            ji = zzbj.讎(new zzbx(zzbx.蘠(zzfg, iLat, iLng, d, d, 0L, 60000L)));
        }

        return ji;
    }
}
