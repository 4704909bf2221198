/*
 * Immutable record of a place with its coordinates, radius and time, serialized to JSON with
 * one-letter keys.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoFenceEntry {
    public final LogEventKey place;
    public final double longitude;
    public final double latitude;
    public final int radius;
    public final long time;

    public GeoFenceEntry(LogEventKey place, double latitude, double longtitude, int desiredRadius, long time) {
        this.place = place;
        this.latitude = latitude;
        longitude = longtitude;
        radius = desiredRadius;
        this.time = time;
    }

    /**
     * equals and hashCode look only at place, so entries for the same place with different
     * coordinates, radius or time are equal and collide in hash sets.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else if (obj instanceof GeoFenceEntry) {
            LogEventKey place = ((GeoFenceEntry) obj).place;
            result = ObjectUtils.equal(this.place, place);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return place.hashCode();
    }

    public final JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("c", place.toJson());
            obj.put("a", latitude);
            obj.put("n", longitude);
            obj.put("r", radius);
            obj.put("u", time);
            return obj;
        } catch (JSONException e) {
            // The JSONException leaves this method unchanged but unchecked. The throw keyword only
            // ends the method without a return, because sneakyThrow never returns normally.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and erased at run time, so the cast
        // does nothing and the original checked exception propagates.
        throw (T) thrown;
    }
}
