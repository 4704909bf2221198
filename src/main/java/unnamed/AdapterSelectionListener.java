/*
 * Passes swipe-to-dismiss results to a LocationCondFragment. A swipe is refused while the owner's
 * scroll listener has pending items, or when the id is at or past the adapter count. Accepted ids
 * are removed, then the adapter is refreshed once.
 */
package unnamed;

public final class AdapterSelectionListener implements SwipeDismissTouchListener.DismissCallback {
    public final LocationCondFragment owner;
    
    public AdapterSelectionListener(LocationCondFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(int[] itemIds)
    {
        if (itemIds.length > 0) {
            for (int itemId : itemIds) {
                owner.removePlace(itemId);
            }
            owner.adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public final boolean canDismiss(int itemId) {
        if (owner.scrollListener.pendingCount > 0) {
            return false;
        }
        return itemId < owner.adapter.getCount();
    }
}
