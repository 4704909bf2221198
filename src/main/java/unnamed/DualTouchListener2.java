/*
 * Touch listener for the battery level list that hands each event to the float manager and passes
 * it to the drag sorter only while no drag has started.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class DualTouchListener2 implements View.OnTouchListener {
    public final BatteryLevelListFrg fragment;

    public DualTouchListener2(BatteryLevelListFrg fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        BatteryLevelListFrg fragment = this.fragment;
        fragment.floatManager.onTouch(view, event);
        return !fragment.floatManager.dragStarted && fragment.dragSorter.onTouch(view, event);
    }
}
