/*
 * Sorts Subscription objects so the latest purchase time comes first. When two purchase times are
 * equal, it orders them by comparing their purchase data.
 */
package unnamed;

import java.util.Comparator;

public final class AlarmTimeComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        Subscription s1 = (Subscription) o;
        Subscription s2 = (Subscription) o1;
        long al1 = s1.purchase.getTime();
        long al2 = s2.purchase.getTime();
        if (al1 - al2 > 0) {
            return -1;
        } else if (al1 - al2 < 0) {
            return 1;
        } else {
            return s1.getPurchaseData().compareTo(s2.getPurchaseData());
        }
    }
}
