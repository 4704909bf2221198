/*
 * Suspends the owning swipe-dismiss listener while the user drags the list. suspended is true only
 * in the touch-scroll state and is cleared on idle or fling.
 */
package unnamed;

import android.widget.AbsListView;

public final class SwipeDismissScrollListener implements AbsListView.OnScrollListener {

    public final SwipeDismissTouchListener owner;

    public SwipeDismissScrollListener(SwipeDismissTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        owner.suspended = (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState);
    }
}
