/*
 * Reorders owner.places after a drag-and-drop and refreshes the owner's adapter, marking the owner
 * modified only when an item actually moves.
 */
package unnamed;

import com.lorsaza.gphone.ap.loc.Place;
import com.mobeta.android.dslv.DragSortListView;

/** move callback listener for DragSortListView. */
public final class PlaceMoveListener implements DragSortListView.DropListener
{
	public final LocationCondFragment owner;

	public PlaceMoveListener(LocationCondFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void drop(int from, int to) {
		if (from == to) {
			return;
		}
		if (owner.adapter == null) {
			return;
		}
		final int count = owner.places.size();
		if (from < 0 || from >= count || to < 0 || to >= count) {
			owner.adapter.notifyDataSetChanged();
			return;
		}
		if (from != to) {
			owner.modified = true;
			final Place item = owner.places.remove(from);
			// The item is removed and then inserted: moving 0 to 2 in [A, B, C, D] gives [B, C, A,
			// D].
			owner.places.add(to, item);
		}
		owner.adapter.notifyDataSetChanged();
	}
}
