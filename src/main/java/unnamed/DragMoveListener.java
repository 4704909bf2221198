/*
 * Handles a drop in a drag-sortable list by moving one event in the owning fragment's list from
 * the source index to the target index. It marks the fragment dirty and refreshes its adapter.
 */
package unnamed;

import com.lorsaza.gphone.ap.trigger.condition.TimeEventCond;
import com.mobeta.android.dslv.DragSortListView;

public final class DragMoveListener implements DragSortListView.DropListener {
    public final TimeEventListFragment owner;

    public DragMoveListener(TimeEventListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void drop(int from, int to) {
        if (from == to) {
            return;
        }

        if (owner.adapter != null) {
            final int count = owner.events.size();
            // If either index is out of range, the list is left unchanged but the adapter is still
            // refreshed. For example, with three events, from 1 to 3 does nothing.
            if (from >= 0 && from < count && to >= 0 && to < count && from != to) {
                owner.dirty = true;
                final TimeEventCond.Event item = owner.events.remove(from);
                owner.events.add(to, item);
            }
            owner.adapter.notifyDataSetChanged();
        }
    }
}
