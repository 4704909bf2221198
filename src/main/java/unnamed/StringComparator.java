/*
 * Raw comparator ordering Strings lexicographically; non-String or null arguments throw.
 */
package unnamed;

import java.util.Comparator;

public final class StringComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((String) obj).compareTo((String) obj2);
    }
}
