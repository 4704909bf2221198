/*
 * Vertical LinearLayout that fills the parent's width and wraps its height. Below Android 10 it
 * also makes itself focusable, including in touch mode, and requests focus when it is created.
 */
package unnamed;

import android.os.Build;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

public final class RootLayout extends LinearLayout {
    public RootLayout(FragmentActivity activity) {
        super(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }
        setOrientation(VERTICAL);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
}
