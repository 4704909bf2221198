/*
 * Moves an entry in the owning fragment's parallel package-name and title lists when a
 * DragSortListView drop happens, then refreshes the title adapter.
 */
package unnamed;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public final class DragDropListener implements DragSortListView.DropListener {
    public final ActionAppListFrg owner;

    @Override
    public final void drop(int from, int to) {
        if (from == to) {
            return;
        }

        if (this.owner.titleAdapter == null) {
            return;
        }

        // Both lists get the same remove and insert so that entries stay paired by index, e.g.
        // from 0 to 2 turns [a,b,c] into [b,c,a].
        final ArrayList<String> packages = this.owner.packageNameList;
        final int size = packages.size();
        // Out-of-range positions leave both lists untouched, but the adapter is still notified.
        if (from >= 0 && from < size && to >= 0 && to < size && from != to) {
            final String package1 = packages.remove(from);
            packages.add(to, package1);

            final ArrayList<String> titles = this.owner.titleList;
            final String title = titles.remove(from);
            titles.add(to, title);
        }

        this.owner.titleAdapter.notifyDataSetChanged();
    }

    public DragDropListener(final ActionAppListFrg owner) {
        this.owner = owner;
    }
}
