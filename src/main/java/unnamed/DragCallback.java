package unnamed;

/**
 * Removes swiped schedulers from the list a TimeSchedulerCondFrg edits.
 */
public final class DragCallback implements SwipeDismissTouchListener.DismissCallback {
    public final TimeSchedulerCondFrg owner;

    public DragCallback(final TimeSchedulerCondFrg owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(final int[] positions) {
        if (positions.length > 0) {
            // Out-of-range positions are skipped.
            for (final int position : positions) {
                if (0 <= position && position < owner.schedulers.size()) {
                    owner.modified = true;
                    owner.schedulers.remove(position);
                }
            }
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canDismiss(final int position) {
        // Nothing can be dismissed while the touch controller has pending items.
        if (owner.touchController.pendingCount > 0) {
            return false;
        }
        return position < owner.adapter.getCount();
    }
}
