/*
 * Orders raw Long place ids by the name of the Place each id maps to in placeSource.places, so
 * sorting ids gives place-name order.
 */
package unnamed;

import com.lorsaza.gphone.ap.loc.Place;

import java.util.Comparator;

public final class PlaceComparator implements Comparator {
    public final PlaceManager placeSource;

    public PlaceComparator(PlaceManager placeSource) {
        this.placeSource = placeSource;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        final Place lp = placeSource.places.get((Long) lhs);
        final Place rp = placeSource.places.get((Long) rhs);

        // String.compareTo compares char by char, so the order is case-sensitive.
        return lp.name.compareTo(rp.name);
    }
}
