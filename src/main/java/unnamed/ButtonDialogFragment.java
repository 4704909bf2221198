/*
 * Dialog fragment base that wraps several lifecycle calls in exception guards, looks up the alert
 * dialog's three buttons once when it starts, and posts results through the parent fragment
 * manager. showFragment finds an activity from an activity or fragment reference and shows the
 * dialog only when DeviceUtils2.isStateSaved reports true. onStart then fills the button fields
 * and calls onDialogReady if the dialog is already showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class ButtonDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    public Button positiveButton;

    public Button negativeButton;

    public Button neutralButton;

    /**
     * Set on the first onStart and never cleared, so later starts keep the Button references found
     * the first time.
     */
    public boolean buttonsBound = false;

    public final void initDialog(int style, Bundle savedInstanceState) {
        // Calls the superclass onCreate itself, so a subclass uses this in place of
        // super.onCreate; a style of zero or less keeps the default theme.
        restoredFromBundle = savedInstanceState != null;
        super.onCreate(savedInstanceState);
        if (style > 0) {
            setStyle(DialogFragment.STYLE_NORMAL, style);
        }
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {

    }

    public void onDialogReady() {

    }

    // Marks the callback as handled; the served DialogFragment does nothing else here.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Throwable err) {
            // do nothing
        }
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        try {
            // Any exception from showing is swallowed, so the caller gets no signal that the
            // dialog did not appear.
            super.show(manager, tag);
        } catch (Exception ignored) {
            // do nothing
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    public final void sendResult(Bundle result) {
        // Results are keyed by the runtime class name, so a listener must register with the
        // subclass's name, not this base class.
        getParentFragmentManager().setFragmentResult(getClass().getName(), result);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void dismissSafely() {
        FragmentActivity activity = getActivity();
        // Dismisses only with an attached activity for which DeviceUtils2.isStateSaved returns
        // true; errors from dismiss are dropped.
        if (activity != null && DeviceUtils2.isStateSaved(activity)) {
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception err) {
            // do nothing
        }

        if (buttonsBound) {
            return;
        }
        buttonsBound = true;

        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Both the AndroidX and the framework AlertDialog are handled; any other Dialog leaves
            // the three button fields null.
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                neutralButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
            } else if (dialog instanceof android.app.AlertDialog) {
                android.app.AlertDialog alert = (android.app.AlertDialog) dialog;
                positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                neutralButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
            }

            TextView messageTv = null;
            View messageRef = dialog.findViewById(android.R.id.message);
            if (messageRef instanceof TextView) {
                messageTv = (TextView) messageRef;
            }

            // Because buttonsBound is already set, a dialog not yet showing here never gets
            // onDialogReady from a later onStart.
            if (dialog.isShowing()) {
                onDialogReady();
            }
        }
    }

    /**
     * A ref that is neither a FragmentActivity nor a Fragment, or a fragment without an activity,
     * gives null with nothing shown; after a show attempt the same dialog is returned, even if
     * show swallowed an error.
     */
    public static <T extends ButtonDialogFragment> T showFragment(
            Object ref, T dialog, String tag, FragmentManager fragMgr) {
        final FragmentActivity activity;
        if (ref instanceof FragmentActivity) {
            activity = (FragmentActivity) ref;
        } else if (ref instanceof Fragment) {
            activity = ((Fragment) ref).getActivity();
        } else {
            return null;
        }

        if (activity == null) {
            return null;
        }

        if (DeviceUtils2.isStateSaved(activity)) {
            dialog.show(fragMgr, tag);
            return dialog;
        }

        return null;
    }

    public static final int DEFAULT_FLAGS = 0x0;
    public boolean restoredFromBundle;
}
