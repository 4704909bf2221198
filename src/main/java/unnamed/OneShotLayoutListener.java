/*
 * Runs the action once, at the first global layout after registration, and removes itself before
 * running it.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Runnable action;
    public final ViewTreeObserver observer;
    public final View view;

    public OneShotLayoutListener(ViewTreeObserver viewTreeObserver, View view, DeferredRunnable runnable) {
        this.observer = viewTreeObserver;
        this.view = view;
        this.action = runnable;
    }

    @Override
    public final void onGlobalLayout() {
        ViewTreeObserver treeObserver = observer;
        // A ViewTreeObserver that is no longer alive throws on use, so the view's current observer
        // is used for the removal instead.
        if (!treeObserver.isAlive()) {
            treeObserver = view.getViewTreeObserver();
        }
        treeObserver.removeOnGlobalLayoutListener(this);
        action.run();
    }
}
