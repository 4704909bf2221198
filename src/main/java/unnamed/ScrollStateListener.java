package unnamed;

import android.widget.AbsListView;

import androidx.lifecycle.Lifecycle;

public final class ScrollStateListener implements AbsListView.OnScrollListener {
    public final AppListFragment fragment;

    public ScrollStateListener(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        AppListFragment frag = fragment;
        // Images load again only after scrolling stops and the fragment is at least RESUMED. While
        // the list moves, the loader's dispatch queue is paused.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (frag.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                frag.imageLoader.resume();
            }
        } else {
            frag.imageLoader.scheduler.dispatchQueue.pause();
        }
    }
}
