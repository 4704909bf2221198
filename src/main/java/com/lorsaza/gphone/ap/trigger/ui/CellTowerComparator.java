/*
 * Compares two PickCellTowerWnd.AddressState entries as a two-argument function that returns a
 * boxed int. Entries marked current sort before all others. Ties are then broken by distance and
 * last-seen time, in an order chosen by ascending.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import kotlin.jvm.functions.Function2;

import unnamed.AppUtils;
import unnamed.Lambda;

public final class CellTowerComparator extends Lambda implements Function2 {
    public final boolean ascending;

    public CellTowerComparator(final boolean ascending) {
        super(2);
        this.ascending = ascending;
    }

    @Override
    public Object invoke(Object o1, Object o2) {
        PickCellTowerWnd.AddressState s1 = (PickCellTowerWnd.AddressState) o1;
        PickCellTowerWnd.AddressState s2 = (PickCellTowerWnd.AddressState) o2;
        int delta;
        if (s1.current != s2.current) {
            // A current s1 against a non-current s2 gives -1, so s1 comes first; the reverse case
            // gives 1.
            delta = s1.current ? -1 : 1;
        } else {
            long a1 = s1.lastSeen, a2 = s2.lastSeen;
            if (ascending) {
                // Distance comes first here, so 1.5 against 3.0 gives -1 and the nearer tower
                // sorts first.
                delta = Float.compare(s1.distance, s2.distance);
                if (0 == delta) {
                    // lastSeen is compared with the arguments swapped (a2, a1), which reverses the
                    // order the distance comparison uses.
                    delta = AppUtils.compareLongs(a2, a1);
                }
            } else {
                // Without ascending, last-seen time decides first and distance only breaks ties.
                delta = AppUtils.compareLongs(a2, a1);
                if (0 == delta) {
                    delta = Float.compare(s1.distance, s2.distance);
                }
            }
        }
        return delta;
    }
}
