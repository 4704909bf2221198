/*
 * Handles drag-sort drops by moving the dropped tag within the owner's tag list, marking the
 * fragment dirty and refreshing its adapter.
 */
package unnamed;

import com.mobeta.android.dslv.DragSortListView;

public final class ReorderListener implements DragSortListView.DropListener {
    public final NfcTagListFragment owner;

    public ReorderListener(NfcTagListFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void drop(int from, int to) {
        if (from == to) {
            return;
        }

        NfcTagListFragment f = owner;
        if (f.adapter != null) {
            int num = f.tags.size();
            if (from >= 0 && from < num
                    && to >= 0 && to < num
                    && from != to) {
                f.dirty = true;
                // Removing first shifts later items down, so inserting at to leaves the item at
                // final index to: [A,B,C,D] with 0 to 2 becomes [B,C,A,D].
                NfcHelper.NfcTag item = f.tags.remove(from);
                f.tags.add(to, item);
            }
            // Runs for any non-null adapter, even when out-of-range indices left the list
            // unchanged.
            f.adapter.notifyDataSetChanged();
        }
    }
}
