/*
 * Drop handler that moves a volume range within the owner fragment's list after a drag, then
 * refreshes the adapter.
 */
package unnamed;

import com.lorsaza.gphone.ap.trigger.condition.VolumeChangedCond;
import com.mobeta.android.dslv.DragSortListView;

public final class RangeDragListener implements DragSortListView.DropListener {
    public final VolumeChangedCondFragment owner;

    public RangeDragListener(VolumeChangedCondFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void drop(int from, int to) {
        if (from == to) {
            return;
        }
        VolumeChangedCondFragment fragment = this.owner;
        if (fragment.adapter != null) {
            int size = fragment.ranges.size();
            // Out-of-range indices leave the list and the dirty flag alone, but the adapter is
            // still refreshed. For example, moving 0 to 2 in [A,B,C] gives [B,C,A].
            if (from >= 0 && from < size && to >= 0 && to < size && from != to) {
                fragment.dirty = true;
                VolumeChangedCond.Range range = fragment.ranges.remove(from);
                fragment.ranges.add(to, range);
            }
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
