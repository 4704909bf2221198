package unnamed;

import java.util.Iterator;
import java.util.List;

/**
 * List helpers.
 */
public final class ListUtils {
    /**
     * Removes every element for which predicate returns TRUE, calling it once per element in
     * order. Returns whether anything was removed.
     */
    public static boolean removeMatching(List list, Transform predicate) {
        boolean removed = false;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            if (Boolean.TRUE.equals(predicate.apply(it.next()))) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
