/*
 * Reverse-geocodes coordinates into address labels through a 16-entry LRU cache keyed by
 * coordinates truncated to four decimals. The lookup, the geocoding on a miss and the cache update
 * all run under the class lock, so concurrent callers wait for each other. The shared Geocoder is
 * created on first use; clearCache drops it and evicts every entry.
 */
package unnamed;

import android.location.Geocoder;

import androidx.collection.LruCache;
import androidx.core.util.Pair;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.main.CoreApp;

public final class GeocoderCache {
    public static Geocoder geocoder = null;
    public static final GeocoderCache INSTANCE = new GeocoderCache();
    public static final boolean geocoderPresent = Geocoder.isPresent();
    public static final LruCache<VarLocation, VarAddress> cache = new LruCache<>(16);

    public static void clearCache() {
        synchronized (GeocoderCache.class) {
            geocoder = null;
            // A target size of -1 evicts every entry.
            cache.trimToSize(-1);
        }
    }

    public static Geocoder getGeocoder() {
        Geocoder geocoder;
        synchronized (GeocoderCache.class) {
            if (GeocoderCache.geocoder == null) {
                GeocoderCache.geocoder = new Geocoder((CoreApp) BaseApp.getInstance());
            }
            geocoder = GeocoderCache.geocoder;
        }
        return geocoder;
    }

    public static VarAddress lookupPlace(double d, double d2) {
        VarAddress cachedValue;
        // Coordinates are truncated to four decimals so nearby points share a cache entry
        double d3 = ((int) (d * 10000.0d)) / 10000.0d;
        // Example: 51.50079 becomes 515007.9, then 515007, then 51.5007; the int cast truncates
        // toward zero, so -0.12345 becomes -0.1234.
        double d4 = ((int) (d2 * 10000.0d)) / 10000.0d;
        VarLocation varLocation = new VarLocation(d3, d4);
        synchronized (GeocoderCache.class) {
            cachedValue = cache.get(varLocation);
            if (cachedValue == null) {
                Geocoder geocoder2 = getGeocoder();
                // The query point is shifted by 5.5E-5 degrees on both axes from the truncated key
                // coordinates.
                Pair reverseGeocodeLabels = Place.reverseGeocodeLabels(geocoder2, d3 + 5.5E-5d, d4 + 5.5E-5d);
                VarAddress varAddress = new VarAddress((String) reverseGeocodeLabels.first, (String) reverseGeocodeLabels.second);
                cache.put(varLocation, varAddress);
                cachedValue = varAddress;
            }
        }
        return cachedValue;
    }
}
