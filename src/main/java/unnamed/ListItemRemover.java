/*
 * Serves the swipe listener for ActionAppListFrg rows: swiping is refused while the owner's scroll
 * helper has a pending count, and the dismissed positions are dropped from the owner's lists
 * before the adapter is refreshed.
 */
package unnamed;

/**
 * Swipe-to-dismiss for ActionAppListFrg: removes a row from both parallel lists so that package
 * names and titles stay aligned.
 */
public final class ListItemRemover implements SwipeDismissTouchListener.DismissCallback {
    public final ActionAppListFrg owner;

    public ListItemRemover(ActionAppListFrg owner) {
        this.owner = owner;
    }

    @Override
    public final boolean canDismiss(int position) {
        // No row may be swiped while pendingCount is above zero.
        if (owner.scrollHelper.pendingCount > 0) {
            return false;
        }
        return position < owner.titleAdapter.getCount();
    }

    @Override
    public final void onDismiss(int[] positions) {
        if (positions.length > 0) {
            for (int position : positions) {
                // Only packageNameList's size is checked, so titleList must be at least as long
                // for the second removal to succeed.
                if (position >= 0 && position < owner.packageNameList.size()) {
                    owner.packageNameList.remove(position);
                    owner.titleList.remove(position);
                }
            }
            owner.titleAdapter.notifyDataSetChanged();
        }
    }
}
