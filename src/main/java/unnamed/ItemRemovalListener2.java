/*
 * Handles swipe-dismiss callbacks for a VolumeChangedCondFragment's list. Dismissed positions are
 * removed from owner.ranges, the owner is marked dirty and its adapter is refreshed once per
 * batch.
 */
package unnamed;

/**
 * When user dismiss items.
 */
public final class ItemRemovalListener2 implements SwipeDismissTouchListener.DismissCallback {
    public final VolumeChangedCondFragment owner;

    public ItemRemovalListener2(VolumeChangedCondFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
        if (reverseSortedPositions.length > 0) {
            // Positions are removed in the order given; taking higher indexes first keeps the
            // lower ones valid. Out-of-range positions are skipped.
            for (int position : reverseSortedPositions) {
                int size = owner.ranges.size();
                if (position >= 0 && position < size) {
                    owner.dirty = true;
                    owner.ranges.remove(position);
                }
            }
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canDismiss(int position) {
        // No new dismiss starts while the touch handler still has pending ones.
        if (owner.touchHandler.pendingCount > 0) {
            return false;
        }
        return position < owner.adapter.getCount();
    }
}
