package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Pre-draw listener, which would be called once.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final View target;
    public final ViewTreeObserver observer;
    public final Transform<View, ?> callback;

    public PreDrawListener(View target, ViewTreeObserver observer, Transform<? super View, ?> callback) {
        this.target = target;
        this.observer = observer;
        this.callback = (Transform<View, ?>) callback;
    }

    @Override
    public final boolean onPreDraw() {
        // As in ViewOnceLayoutListener, a dead stored observer is replaced by the target's current one.
        ViewTreeObserver observer = this.observer;
        if (!observer.isAlive()) {
            observer = target.getViewTreeObserver();
        }
        if (observer != null && observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        callback.apply(target);
        return true;
    }
}
