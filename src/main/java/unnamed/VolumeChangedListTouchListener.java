/*
 * Routes each touch on a list first to the owner's floating-view manager, and then to its regular
 * touch handler unless a drag has started.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class VolumeChangedListTouchListener implements View.OnTouchListener {
    public final VolumeChangedCondFragment owner;

    public VolumeChangedListTouchListener(VolumeChangedCondFragment volumeChangedCondFragment) {
        this.owner = volumeChangedCondFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        VolumeChangedCondFragment volumeChangedCondFragment = this.owner;
        volumeChangedCondFragment.floatViewManager.onTouch(view, motionEvent);
        // While a drag is active, this returns false without calling the touch handler, so the
        // event is not consumed. Otherwise the handler's own result is returned.
        return !volumeChangedCondFragment.floatViewManager.dragStarted && volumeChangedCondFragment.touchHandler.onTouch(view, motionEvent);
    }
}
