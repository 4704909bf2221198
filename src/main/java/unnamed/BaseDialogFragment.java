/*
 * Dialog fragment base whose show, start and activity-created steps swallow exceptions thrown by
 * the superclass. Its helpers show or dismiss only when DeviceUtils2.isStateSaved reports true for
 * the host activity. onStart calls the onDialogReady hook at most once per instance, guarded by
 * startHandled.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

@SuppressWarnings("WeakerAccess")
public abstract class BaseDialogFragment extends AppCompatDialogFragment
        implements DialogInterface.OnShowListener {
    public boolean startHandled = false;

    /**
     * Accepts a FragmentActivity or a Fragment as context; any other object, or a fragment with no
     * activity, returns null without showing. The dialog is returned only when it was passed to
     * show.
     */
    public static BaseDialogFragment3 showIfActive(Object context, BaseDialogFragment3 dialog,
                                                  FragmentManager manager, String tag) {
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else if (context instanceof Fragment) {
            activity = ((Fragment) context).getActivity();
        }
        if (activity == null) {
            return null;
        }

        if (DeviceUtils2.isStateSaved(activity)) {
            dialog.show(manager, tag);
            return dialog;
        }

        return null;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        // Exceptions from the superclass show are caught and dropped, so a failed show leaves no
        // dialog and gives the caller no signal.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses when the fragment has no activity, or when DeviceUtils2.isStateSaved reports true;
     * otherwise it does nothing.
     */
    public final void dismissSafely() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            try {
                dismiss();
            } catch (Exception e) {
            }
        } else if (DeviceUtils2.isStateSaved(activity)) {
            try {
                dismiss();
            } catch (Exception e) {
            }
        }
    }

    public void onDialogReady() {
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        try {
            super.onActivityCreated(bundle);
        } catch (Throwable t) {
        }
    }

    @Override
    public final void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
        }
        // notify subclasses once, the first time the dialog is shown
        if (!startHandled) {
            // The flag is set before the showing check, so if the dialog is not showing on the
            // first onStart, onDialogReady is never called for this instance.
            startHandled = true;

            if (getDialog() != null && getDialog().isShowing()) {
                onDialogReady();
            }
        }
    }
}
