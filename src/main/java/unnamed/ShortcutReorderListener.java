/*
 * Handles drops from the drag-sort list of ShortcutListFragment by moving the dragged shortcut
 * inside the fragment's list and refreshing its adapter. Nothing happens when the adapter is
 * missing.
 */
package unnamed;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Moves a shortcut to the row where it is dropped after a drag.
 */
public final class ShortcutReorderListener implements DragSortListView.DropListener {

	public final ShortcutListFragment owner;

	public ShortcutReorderListener(ShortcutListFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void drop(int fromPosition, int toPosition) {
		if (fromPosition == toPosition)
			return;

		ShortcutListFragment fragment = owner;
		if (null != fragment.adapter) {
			ArrayList<AppShortcut> shortcuts = fragment.shortcuts;
			int size = shortcuts.size();

			if (fromPosition >= 0 && fromPosition < size && toPosition >= 0 && toPosition < size
					&& fromPosition != toPosition) {
				// Removes, then inserts: dragging 0 to 2 in [A,B,C] gives [B,C,A].
				shortcuts.add(toPosition, shortcuts.remove(fromPosition));
			}

			fragment.adapter.notifyDataSetChanged();
		}
	}
}
