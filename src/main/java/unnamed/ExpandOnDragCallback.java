/*
 * Bottom sheet callback that turns a drag into expansion: as soon as the state becomes dragging,
 * it sets the sheet to expanded. Layout and slide events are ignored.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ExpandOnDragCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final BottomSheetBehavior behavior;

    public ExpandOnDragCallback(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onLayout(View bottomSheet) {
    }

    @Override
    public final void onSlide(View bottomSheet, float slideOffset) {
    }

    @Override
    public final void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
