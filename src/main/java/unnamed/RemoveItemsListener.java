/*
 * Swipe-dismiss callback that deletes dismissed rows from a ListState's items, marks the list as
 * changed and refreshes its adapter once per batch.
 */
package unnamed;

public final class RemoveItemsListener implements SwipeDismissTouchListener.DismissCallback {
    public final ListState list;

    public RemoveItemsListener(ListState list) {
        this.list = list;
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
        if (reverseSortedPositions.length > 0) {
            // Positions arrive highest first, so a removal does not shift the positions still to
            // come; positions outside the current size are skipped.
            for (int position : reverseSortedPositions) {
                int size = list.items.size();
                if (position >= 0 && position < size) {
                    list.changed = true;
                    list.items.remove(position);
                }
            }
            list.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canDismiss(int position) {
        if (list.swipeTouch.pendingCount > 0) {
            return false;
        }
        return position < list.adapter.getCount();
    }
}
