/*
 * Describes a circular location fence by its center, radius and transition type. It provides a
 * string key for the fence and a matching Google Play services Awareness LocationFence.
 */
package unnamed;

import com.lorsaza.gphone.ap.loc.Place;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.LocationFence;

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

    /**
     * The argument is ignored, and all fields start at 0.
     */
    public GeofenceRequest(int i) {
    }

    public static String buildKey(double c, double e, double f, int b) {
        StringBuilder sb = new StringBuilder("l:");
        Locale us = Locale.US;
        // Fixed US locale and six decimals keep keys identical on every device. For example
        // buildKey(1.5, -2.25, 100.9, 2) gives "l:1.500000:-2.250000:100:o".
        sb.append(String.format(us, "%.6f", c));
        sb.append(':');
        sb.append(String.format(us, "%.6f", e));
        sb.append(':');
        // The radius is truncated to an int, so radii of 100.2 and 100.9 produce the same key.
        sb.append((int) f);

        // Types other than 1, 2 and 3 add no suffix, although toFence still builds an "in" fence
        // for them.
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

    public static String keyForPlace(Place place) {
        // A place's accuracy serves as the radius, with type 3, so the key ends in ":d".
        return buildKey(place.latitude, place.longitude, place.accuracy, 3);
    }

    @Override
    public final String getKey() {
        return buildKey(latitude, longitude, radius, transitionType);
    }

    /**
     * The radius must be non-negative. Types 1 and 2 build entering and exiting fences. Any other
     * type builds an "in" fence that needs a minute inside.
     */
    @Override
    public final AwarenessFence toFence() {
        final int i = transitionType;
        if (i == 1) { // enter
            return LocationFence.entering(latitude, longitude, radius);
        } else if (i == 2) { // exit
            return LocationFence.exiting(latitude, longitude, radius);
        }
        // in
        return LocationFence.in(latitude, longitude, radius, 60000L);
    }
}
