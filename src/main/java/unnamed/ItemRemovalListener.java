/*
 * Connects swipe-to-dismiss gestures to the owning editor's state list. A dismiss is allowed only
 * when no drag work is pending and the position is within the adapter; the dismissed states are
 * then removed and the adapter refreshed.
 */
package unnamed;

public final class ItemRemovalListener implements SwipeDismissTouchListener.DismissCallback {
    public final ProfileStateEditor owner;

    public ItemRemovalListener(ProfileStateEditor profileStateEditor) {
        this.owner = profileStateEditor;
    }

    @Override public final boolean canDismiss(int position) {
        return this.owner.dragTouchHelper.pendingCount <= 0 && position < this.owner.getAdapter().getCount();
    }

    @Override public final void onDismiss(int[] reverseSortedPositions) {
        if (!(reverseSortedPositions.length == 0)) {
            // Removing in the given order relies on the positions being in descending order, so
            // that each removal leaves the later, lower positions unshifted. Any position outside
            // the list is skipped.
            for (int position : reverseSortedPositions) {
                if (position >= 0 && position < this.owner.states.size()) {
                    this.owner.dirty = true;
                    this.owner.states.remove(position);
                }
            }
            this.owner.getAdapter().notifyDataSetChanged();
        }
    }
}
