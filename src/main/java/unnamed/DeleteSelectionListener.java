/*
 * Swipe-to-dismiss callback that deletes entries from the fragment's tag list, marks the list
 * dirty and refreshes its adapter.
 */
package unnamed;

public final class DeleteSelectionListener implements SwipeDismissTouchListener.DismissCallback {
    public final NfcTagListFragment adapterHolder;

    public DeleteSelectionListener(NfcTagListFragment fragment) {
        this.adapterHolder = fragment;
    }

    @Override // unnamed.SwipeDismissTouchListener.DismissCallback
    public final boolean canDismiss(int position) {
        NfcTagListFragment nfcTagListFragment = this.adapterHolder;
        // Refuses dismissal while the drag scroller has pending work, or when the position is past
        // the adapter's count.
        if (nfcTagListFragment.dragScroller.pendingCount > 0) {
            return false;
        }
        return position < nfcTagListFragment.adapter.getCount();
    }

    @Override // unnamed.SwipeDismissTouchListener.DismissCallback
    public final void onDismiss(int[] positions) {
        if (positions.length <= 0) {
            return;
        }
        // Each position is checked against the current size, and earlier removals shift later
        // indexes. Out-of-range positions are skipped.
        for (int position : positions) {
            NfcTagListFragment nfcTagListFragment = this.adapterHolder;
            int scrollX = nfcTagListFragment.tags.size();
            if (position >= 0 && position < scrollX) {
                nfcTagListFragment.dirty = true;
                nfcTagListFragment.tags.remove(position);
            }
        }
        this.adapterHolder.adapter.notifyDataSetChanged();
    }
}
