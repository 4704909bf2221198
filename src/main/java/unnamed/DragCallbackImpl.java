/*
 * Swipe-dismiss callback for CalendarEventListFragment: removes the dismissed positions from
 * editableEvents, marks eventsChanged and refreshes the adapter once. Dismissal is refused while
 * the sort controller has pending work.
 */
package unnamed;

public final class DragCallbackImpl implements SwipeDismissTouchListener.DismissCallback {
	public final CalendarEventListFragment owner;

	public DragCallbackImpl(CalendarEventListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(int[] positions) {
		if (positions.length > 0) {
			final int[] poss = positions;
			final CalendarEventListFragment owner = this.owner;
			final int count = poss.length;
			for (int i = 0; i < count; ++i) {
				final int pos = poss[i];
				final int len = owner.editableEvents.size();
				// The bound is checked against the current size on each pass, because every
				// removal shrinks the list.
				if (pos >= 0 && pos < len) {
					owner.eventsChanged = true;
					owner.editableEvents.remove(pos);
				}
			}

			owner.adapter.notifyDataSetChanged();
		}
		return;
	}

	@Override
	public boolean canDismiss(int value) {
		final CalendarEventListFragment owner = this.owner;
		if (owner.sortController.pendingCount > 0) {
			return false;
		}
		// Positions at or past the adapter's count are refused.
		return value < owner.adapter.getCount();
	}
}
