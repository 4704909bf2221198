/*
 * Kotlin function object that takes a DialogFragment and returns the view with viewId, looking in
 * the fragment's Dialog when there is one and otherwise in the fragment's own view through
 * ViewFinder.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import kotlin.jvm.functions.Function1;

public final class DialogViewFinder extends Lambda implements Function1 {
    public final int viewId;

    public DialogViewFinder(int viewId) {
        super(1);
        this.viewId = viewId;
    }

    @Override
    public final Object invoke(Object p1) {
        // The argument must be a DialogFragment.
        DialogFragment fragment = (DialogFragment) p1;
        Dialog dialog = fragment.getDialog();
        int id = this.viewId;
        View view;
        if (dialog != null) {
            view = dialog.findViewById(id);
        } else {
            view = ViewFinder.findView(fragment.getView(), id);
        }

        // A missing view ends in NullPointerException rather than a null result.
        if (view == null) {
            throw new NullPointerException();
        }
        return view;
    }
}
