/*
 * Routes touches to the owning fragment: its float view manager always sees the event first. Once
 * a drag has started, the event goes no further and is reported unconsumed; otherwise the scroll
 * listener's result decides.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class LocationCondTouchListener implements View.OnTouchListener {
    public final LocationCondFragment owner;

    public LocationCondTouchListener(LocationCondFragment lcf) {
        owner = lcf;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        LocationCondFragment lcf = owner;
        lcf.floatViewManager.onTouch(view, motionEvent);
        if (lcf.floatViewManager.dragStarted) {
            return false;
        }
        return lcf.scrollListener.onTouch(view, motionEvent);
    }
}
