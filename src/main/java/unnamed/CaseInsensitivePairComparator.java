/*
 * Orders app entries alphabetically by label ignoring case, and breaks ties such as "Maps" vs
 * "maps" by comparing package names, also ignoring case.
 */
package unnamed;

import java.util.Comparator;

public final class CaseInsensitivePairComparator implements Comparator<AppListFragment.AppEntry> {
    public CaseInsensitivePairComparator() {
    }
    
    @Override
    public int compare(AppListFragment.AppEntry o1, AppListFragment.AppEntry o2) {
        int res = o1.label.compareToIgnoreCase(o2.label);
        if (0 == res) {
            // tie-break on package name
            res = o1.packageName.compareToIgnoreCase(o2.packageName);
        }
        return res;
    }
}
