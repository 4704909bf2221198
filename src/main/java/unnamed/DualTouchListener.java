/*
 * Splits touches on a view between a drag manager and a scroll helper, with the drag taking
 * precedence once it has started.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class DualTouchListener implements View.OnTouchListener {
    public final ShortcutListFragment host;

    public DualTouchListener(ShortcutListFragment favListFragment) {
        this.host = favListFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ShortcutListFragment favListFragment = this.host;
        favListFragment.floatViewManager.onTouch(view, motionEvent);
        // Once a drag has started, the scroll helper is not called at all and false is returned.
        return !favListFragment.floatViewManager.dragStarted && favListFragment.scrollTouchHelper.onTouch(view, motionEvent);
    }
}
