/*
 * Handles swipe-to-dismiss for the rule list held by ConfigCondListFrg. Removed positions are
 * deleted from its ruleStates list and the fragment is flagged dirty. The adapter is refreshed
 * once per batch.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemRemovalCallback implements SwipeDismissTouchListener.DismissCallback {
    public final ConfigCondListFrg adapter;

    public ItemRemovalCallback(ConfigCondListFrg adapter) {
        this.adapter = adapter;
    }

    /**
     * Allows a swipe only while the listener has no dismissals pending and the position lies
     * within the adapter's item count.
     */
    @Override
    public final boolean canDismiss(int i) {
        SwipeDismissTouchListener swipeDismissTouchListener = this.adapter.autoScroller;
        return swipeDismissTouchListener.pendingCount <= 0 && i < this.adapter.getAdapter().getCount();
    }

    @Override
    public final void onDismiss(int[] iArr) {
        // An empty batch changes nothing and skips the adapter refresh.
        if (!(iArr.length == 0)) {
            for (int i : iArr) {
                ConfigCondListFrg configCondListFrg = this.adapter;
                if (i >= 0) {
                    ArrayList arrayList = configCondListFrg.ruleStates;
                    // Positions outside the list are ignored. Only an actual removal sets dirty.
                    if (i < arrayList.size()) {
                        configCondListFrg.dirty = true;
                        arrayList.remove(i);
                    }
                } else {
                    ConfigCondListFrg.Companion companion = ConfigCondListFrg.COMPANION;
                    configCondListFrg.getClass();
                }
            }
            this.adapter.getAdapter().notifyDataSetChanged();
        }
    }
}
