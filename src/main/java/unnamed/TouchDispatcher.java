/*
 * Forwards list touch events to drag helpers, with kind choosing the owner: 0 a
 * ProfileStateEditor, 1 a ConfigCondListFrg, any other value an EditCellTowerListWnd.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditCellTowerListWnd;

public final class TouchDispatcher implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0:
                final ProfileStateEditor prfStEd = (ProfileStateEditor) target;

                prfStEd.floatViewManager.onTouch(view, event);
                if (!prfStEd.floatViewManager.dragStarted) {
                    if (prfStEd.dragTouchHelper.onTouch(view, event)) {
                        return true;
                    }
                }
                return false;
            case 1:
                final ConfigCondListFrg cclFrg = (ConfigCondListFrg) target;

                cclFrg.floatManager.onTouch(view, event);
                if (!cclFrg.floatManager.dragStarted) {
                    if (cclFrg.autoScroller.onTouch(view, event)) {
                        return true;
                    }
                }
                return false;
            default:

                final EditCellTowerListWnd ctlw = (EditCellTowerListWnd) target;

                ctlw.floatViewManager.onTouch(view, event);
                if (!ctlw.floatViewManager.dragStarted) {
                    if (ctlw.scrollHelper.onTouch(view, event)) {
                        return true;
                    }
                }
                return false;
        }
    }
}
