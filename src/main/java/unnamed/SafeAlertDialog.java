/*
 * Alert dialog that skips show when its context resolves to an invalid Activity, and swallows any
 * exception thrown while showing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

public class SafeAlertDialog extends AlertDialog {

    public SafeAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void show() {
        Context wndCtx = WindowUtils.unwrapContext(getContext());
        // A context that does not unwrap to an Activity always gets a show attempt.
        if (!(wndCtx instanceof Activity) || !blBaseGgFrgWnd.IsWndInvalid(wndCtx)) {
            // the window may no longer accept dialogs
            try {
                super.show();
            } catch (Exception e) {}
        }
    }
}
