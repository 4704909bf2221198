/*
 * On the first global layout it unregisters itself and then passes the target view to the
 * callback.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Layout listener, which would be called once.
 */
public final class ViewOnceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View target;
    public final ViewTreeObserver observer;
    public final Transform<View, UnitValue> callback;

    public ViewOnceLayoutListener(View target, ViewTreeObserver observer, Transform<? super View, UnitValue> callback) {
        this.target = target;
        this.observer = observer;
        this.callback = (Transform<View, UnitValue>) callback;
    }

    @Override
    public final void onGlobalLayout() {
        ViewTreeObserver observer = this.observer;
        // A ViewTreeObserver that is no longer alive cannot be used, so removal falls back to the
        // target's current observer.
        if (!observer.isAlive()) {
            observer = target.getViewTreeObserver();
        }
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
        // Removal happens before the callback, so a layout that the callback triggers does not run
        // it again.
        callback.apply(target);
    }
}
