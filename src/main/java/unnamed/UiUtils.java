/*
 * Static UI helpers: a delayed highlight of a button row, a short haptic tick, and drawing a
 * drawable into a square bitmap of launcher icon size.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class UiUtils {

	/**
	 * Highlight icon/title/summary.
	 */
	public static void scheduleHighlight(final View contentView, final boolean highlightBtnIcon, final boolean highlightBtnTitle, final boolean highlightBtnSummary) {
        // The highlight is run on the content view's parent; when there is no parent nothing is
        // posted. The TouchAreaExpander runs 1800 ms later.
        final View btn = (View) contentView.getParent();
        if (null == btn) {
            return;
        }
        if (!View.class.isInstance(btn)) {
            return;
        }
        btn.postDelayed(new TouchAreaExpander(contentView, highlightBtnTitle, highlightBtnIcon, highlightBtnSummary, btn), 1800);
	}

	public static void vibrateTick() {
		// Vibrates for 10 ms, only when haptic feedback is on and the device has a vibrator. Any
		// exception from vibrate is swallowed so a failed tick never reaches the caller.
		if (VibrateOnTouchSwitch.isHapticFeedbackEnabled()) {
            final CoreApp app = (CoreApp)BaseApp.getInstance();
            final Vibrator vibrator = app.getVibrator();
            if (null != vibrator && vibrator.hasVibrator()) {
                try {
                    vibrator.vibrate(10);
                } catch (final Exception e) {
                }
            }
		}
	}

    public static Bitmap createIconBitmap(final CoreApp ctx, final Drawable icon) {
        final ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The icon's bounds are saved and restored around the draw, so the caller's drawable keeps
        // its layout. Any Throwable, including running out of memory, yields null.
        final int size = am.getLauncherLargeIconSize();
        Bitmap result = null;
	    try {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(result);
            final Rect oldBounds = new Rect(icon.getBounds());
            icon.setBounds(0, 0, size, size);
            icon.draw(canvas);
            // Detaches the bitmap from the canvas before it is returned.
            canvas.setBitmap(null);
            icon.setBounds(oldBounds);
        } catch (Throwable e) {
	        result = null;
        }
        return result;
    }
}
