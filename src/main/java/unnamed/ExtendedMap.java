/*
 * A Map that is also a RangeMarker and carries one extra payload object.
 */
package unnamed;

import java.util.Map;

public interface ExtendedMap<K, V> extends Map<K, V>, RangeMarker {
    Object getPayload();
}
