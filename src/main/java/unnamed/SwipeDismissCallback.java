/*
 * Removes swiped rows from the owning TimeEventListFragment's event list, marks the owner dirty,
 * and refreshes its adapter. Swiping is refused while the drag controller has pending work.
 */
package unnamed;

public final class SwipeDismissCallback implements SwipeDismissTouchListener.DismissCallback {
    public final TimeEventListFragment owner;

    public SwipeDismissCallback(final TimeEventListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(final int[] positions) {
        if (positions.length > 0) {
            for (final int position : positions) {
                // Each position is checked against the list's size at that moment, since earlier
                // removals in this loop shrink the list. Out-of-range positions are skipped.
                if (0 <= position && position < owner.events.size()) {
                    owner.dirty = true;
                    owner.events.remove(position);
                }
            }
            // The adapter is refreshed once after all removals, and only when the array was not
            // empty.
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canDismiss(final int position) {
        // No row can be dismissed while the drag controller reports pending work.
        if (owner.dragController.pendingCount > 0) {
            return false;
        }
        return position < owner.adapter.getCount();
    }
}
