/*
 * Enlarges a view's touch target by 16 dp on the chosen sides, always including the bottom, and
 * installs it as delegateHost's TouchDelegate when run.
 */
package unnamed;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class TouchAreaExpander implements Runnable {
    public final View view;
    public final boolean expandTop, expandLeft, expandRight;
    public final boolean expandBottom = true;
    public final View delegateHost;

    public TouchAreaExpander(View view, boolean expandTop, boolean expandLeft, boolean expandRight, View delegateHost) {
        this.view = view;
        this.expandTop = expandTop;
        this.expandLeft = expandLeft;
        this.expandRight = expandRight;
        this.delegateHost = delegateHost;
    }

    @Override
    public final void run() {
        int expendPx = DisplayUtils.dpToPxInt(16);
        final Rect bounds = new Rect();
        final View view = this.view;
        // getHitRect reports bounds in the parent's coordinates, while TouchDelegate reads them in
        // delegateHost's coordinates, so the two line up when delegateHost is that parent.
        view.getHitRect(bounds);
        if (expandTop) {
            // Example: if 16 dp is 32 px, a hit rect (0, 0, 100, 40) with only top set becomes (0,
            // -32, 100, 72).
            bounds.top -= expendPx;
        }
        if (expandBottom) {
            bounds.bottom += expendPx;
        }
        if (expandLeft) {
            bounds.left -= expendPx;
        }
        if (expandRight) {
            bounds.right += expendPx;
        }
        TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
        // A view holds one TouchDelegate, so this replaces any delegate the host had.
        delegateHost.setTouchDelegate(touchDelegate);
    }
}
