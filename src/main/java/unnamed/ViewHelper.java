/*
 * Defers view work until the view is ready. One helper shows the soft keyboard once a text view is
 * attached and focused. The others run a Transform after the next global layout or before the next
 * draw, through listeners on the view's ViewTreeObserver.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

public final class ViewHelper {

    /**
     * Focus can only be requested on an attached view. If not yet attached, the work is deferred
     * to FocusOnAttachListener. The keyboard is shown only when requestFocus succeeds.
     */
    public static void showKeyboardWhenAttached(TextView view, FragmentActivity activity) {
        if (view.isAttachedToWindow()) {
            if (view.requestFocus()) {
                // Shows the IME for the activity's window through the compat insets controller.
                new WindowInsetsControllerCompat(activity.getWindow(), view).show(WindowInsetsCompat.Type.ime());
            }
        } else {
            view.addOnAttachStateChangeListener(new FocusOnAttachListener(view, view, activity));
        }
    }

    public static void whenLaidOut(View view, Transform transform) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        // With no observer there is nothing to register with, so the transform is not scheduled.
        if (vto == null) {
            return;
        }

        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewOnceLayoutListener(view, vto, transform);
        // A dead observer cannot take listeners. The listener is then dropped unregistered, and
        // nothing is retried.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(listener);
        }
    }

    public static void whenPreDraw(View view, Transform transform) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        // As in whenLaidOut, a missing or dead observer means the transform never runs.
        if (vto == null) {
            return;
        }

        ViewTreeObserver.OnPreDrawListener listener = new PreDrawListener(view, vto, transform);
        if (vto.isAlive()) {
            vto.addOnPreDrawListener(listener);
        }
    }
}
