/*
 * Applies a drop from the drag-sort list to the fragment's scheduler list, moving the item and
 * flagging the fragment modified.
 */
package unnamed;

import com.lorsaza.gphone.ap.trigger.condition.TimeSchedulerCond;
import com.mobeta.android.dslv.DragSortListView;

public final class SchedulerDropListener implements DragSortListView.DropListener {
    public final TimeSchedulerCondFrg owner;

    public SchedulerDropListener(TimeSchedulerCondFrg tscf) {
        owner = tscf;
    }

    @Override
    public final void drop(int from, int to) {
        // Dropping an item back where it started changes nothing and skips the refresh.
        if (from == to) {
            return;
        }
        TimeSchedulerCondFrg tscf = owner;
        if (tscf.adapter != null) {
            int size = tscf.schedulers.size();

            // Out-of-range indices leave the list alone, but the adapter is still refreshed.
            // Moving 0 to 2 in [A, B, C] removes A, giving [B, C], then inserts at 2, giving [B,
            // C, A].
            if (from >= 0 && from < size) {
                if (to >= 0 && to < size) {
                    if (from != to) {
                        tscf.modified = true;
                        TimeSchedulerCond.Scheduler item = tscf.schedulers
                                .remove(from);
                        tscf.schedulers.add(to, item);
                    }
                }
            }
            tscf.adapter.notifyDataSetChanged();
        }
    }
}
