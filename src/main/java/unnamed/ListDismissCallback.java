/*
 * Swipe-to-dismiss callback for the battery-level list screen. It removes dismissed rows from the
 * fragment's ranges, marks the list dirty and refreshes the adapter, and it refuses dismissal
 * while drag sorting has pending work.
 */
package unnamed;

public final class ListDismissCallback implements SwipeDismissTouchListener.DismissCallback {
    public final BatteryLevelListFrg adapter;

    public ListDismissCallback(BatteryLevelListFrg batteryLevelListFrg) {
        this.adapter = batteryLevelListFrg;
    }

    @Override
    public final void onDismiss(int[] iArr) {
        if (iArr.length > 0) {
            // Indices are removed in the given order, so each later index refers to the list as it
            // stands after earlier removals. E.g. [1, 1] on three ranges removes the items first
            // at 1 and 2. Out-of-range indices are skipped.
            for (int i : iArr) {
                BatteryLevelListFrg batteryLevelListFrg = this.adapter;
                int size = batteryLevelListFrg.ranges.size();
                if (i >= 0 && i < size) {
                    batteryLevelListFrg.dirty = true;
                    batteryLevelListFrg.ranges.remove(i);
                }
            }
            // One refresh after all removals, even if every index was skipped.
            this.adapter.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean canDismiss(int i) {
        BatteryLevelListFrg batteryLevelListFrg = this.adapter;
        // Also rejects positions at or past the adapter's current count.
        return batteryLevelListFrg.dragSorter.pendingCount <= 0 && i < batteryLevelListFrg.adapter.getCount();
    }
}
