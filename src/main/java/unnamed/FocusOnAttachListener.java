/*
 * One-shot listener that focuses a target view and shows the soft keyboard once a trigger view is
 * attached to a window.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

public final class FocusOnAttachListener implements View.OnAttachStateChangeListener {
    public final View trigger;
    public final View target;
    public final Activity host;

    public FocusOnAttachListener(TextView view, TextView target, FragmentActivity host) {
        this.trigger = view;
        this.target = target;
        this.host = host;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // Removing itself first makes this run only on the first attach.
        trigger.removeOnAttachStateChangeListener(this);

        // The keyboard is shown only if focus succeeded. requestFocus returns false for views that
        // are not focusable or not visible.
        if (target.requestFocus())
            new WindowInsetsControllerCompat(host.getWindow(), target).show(WindowInsetsCompat.Type.ime());
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
    }
}
