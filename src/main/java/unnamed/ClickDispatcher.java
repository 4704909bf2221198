/*
 * Serves as a single Transform whose caseIndex chooses the target type and action. Index 0 treats
 * the target as a PlacePickerWnd, updates its fit state and returns UnitValue.INSTANCE. Any other
 * index treats it as a NativeAdIconView, recolours it and returns true.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.lorsaza.gphone.ap.loc.ui.PlacePickerWnd;
import com.lorsaza.gphone.base.NativeAds.NativeAdIconView;

public final class ClickDispatcher implements Transform {
	@SuppressWarnings("all")
    public final int caseIndex;
	@SuppressWarnings("all")
    public final KeyEvent.Callback target;

	@SuppressWarnings("all")
	public ClickDispatcher(KeyEvent.Callback target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
	public final Object apply(Object obj) {
        // Any index other than 0 takes the default branch. The target passed to the constructor
        // must match the branch, or the cast throws ClassCastException.
        switch (this.caseIndex) {
            case 0: {
                View childView = (View) obj;
                PlacePickerWnd wnd = (PlacePickerWnd) this.target;
                wnd.fitOnLoad = true;
                // The camera is moved right away only while cameraMoving is set. Otherwise just
                // fitOnLoad changes.
                if (wnd.cameraMoving) {
                    wnd.moveCameraToPlace();
                }
                break;
            }

            default: {
                View view = (View) obj;
                NativeAdIconView iconView = (NativeAdIconView) target;
                iconView.applyPaletteColor();
                iconView.layoutPending = false;
                return true;
            }
        }
        return UnitValue.INSTANCE;
    }
}
