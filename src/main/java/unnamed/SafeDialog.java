/*
 * show is skipped when the unwrapped context is an Activity whose window IsWndInvalid reports as
 * invalid. Any exception thrown by the show call itself is swallowed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

/**
 * Safe dialog to prevent crash when show on invalid window
 */
public final class SafeDialog extends AppCompatDialog {
	@Override
	public void show() {
		final Context ctx = WindowUtils.unwrapContext(getContext());
		if (!(ctx instanceof Activity) || !blBaseGgFrgWnd.IsWndInvalid((Activity) ctx)) {
			try {
				super.show();
			} catch (Exception ignore) {
			}
		}
	}

	public SafeDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
