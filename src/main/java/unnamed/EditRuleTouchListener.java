/*
 * Sends each touch on the edit-rule list to the window's float view manager first, then to the
 * drag controller only while no drag has started, and returns the controller's result.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;

/**
 * 编辑规则页面列表的触摸监听。
 */
public final class EditRuleTouchListener implements View.OnTouchListener {
    public final EditRuleWnd wnd;

    public EditRuleTouchListener(EditRuleWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        EditRuleWnd editWnd = wnd;
        editWnd.floatViewManager.onTouch(v, event);
        return !editWnd.floatViewManager.dragStarted && editWnd.dragController.onTouch(v, event);
    }
}
