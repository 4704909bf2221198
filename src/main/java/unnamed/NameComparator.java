/*
 * Orders ShortcutCandidate objects by their name's string form, ignoring case; objects of any
 * other type cause a ClassCastException.
 */
package unnamed;

import java.util.Comparator;

public final class NameComparator implements Comparator {
    @Override
    public int compare(final Object o1, final Object o2) {
        final ShortcutCandidate c1 = (ShortcutCandidate) o1;
        final ShortcutCandidate c2 = (ShortcutCandidate) o2;
        return c1.name.toString().compareToIgnoreCase(c2.name.toString());
    }

}
