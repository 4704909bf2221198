package unnamed;

import java.util.Comparator;

public final class PurchaseOrderComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        PurchaseRecord lhs = (PurchaseRecord)first;
        PurchaseRecord rhs = (PurchaseRecord)second;
        // Only the sign of the long difference is used, so large gaps are not truncated to int.
        // Equal times fall back to comparing the purchase data.
        long diff = lhs.purchase.getPurchaseTime() - rhs.purchase.getPurchaseTime();
        int ret;
        // newest purchase first
        if(diff > 0L) {
            ret = -1;
        } else if(diff < 0L) {
            ret = 1;
        } else {
            ret = lhs.getPurchaseData().compareTo(rhs.getPurchaseData());
        }

        return ret;
    }
}
