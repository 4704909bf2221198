/*
 * Two static steps make up the round trip. show packs the texts into the fragment's arguments,
 * picks the fragment manager and shows the dialog under the tag. deliver later posts the button as
 * a fragment result and then calls the first DialogCallbacks interface the host implements.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Shows a message dialog and hands its button back: as a fragment result under this class's name
 * ("tag", and "btn": 1 positive, -1 negative or cancelled, 0 neutral), and to the host's
 * DialogCallbacks listener.
 */
public final class DialogUtils {
    /**
     * Bundle keys under which show stores the title, message and the three button labels.
     */
    public static final String TITLE = "t", MESSAGE = "m", POS = "p", NEG = "n", NEU = "u";

    public static BaseDialogFragment show(Object host, String tag, CharSequence title, CharSequence message,
                                          String btnPos, String btnNeg, String btnNeu, BaseDialogFragment fragment) {
        // The host must be a Fragment or a FragmentActivity; any other type throws
        // ClassCastException on the next line.
        Fragment hostFrg = host instanceof Fragment ? (Fragment) host : null;
        FragmentActivity activity = hostFrg != null ? hostFrg.getActivity() : (FragmentActivity) host;
        // When the window is invalid, nothing is shown, the fragment gets no arguments and null is
        // returned.
        if (WindowUtils.IsWndInvalid(activity)) {
            return null;
        }
        Bundle args = new Bundle();
        args.putCharSequence(TITLE, title);
        args.putCharSequence(MESSAGE, message);
        args.putString(POS, btnPos);
        args.putString(NEG, btnNeg);
        args.putString(NEU, btnNeu);
        fragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        // A fragment host is shown through its parent manager and set as target, so deliver
        // reaches it before the activity.
        if (hostFrg != null) {
            fm = hostFrg.getParentFragmentManager();
            fragment.setTargetFragment(hostFrg, 0);
        }
        fragment.show(fm, tag);
        return fragment;
    }

    @SuppressWarnings("deprecation")
    public static void deliver(DialogFragment frg, int btn) {
        String tag = frg.getTag();
        Bundle result = new Bundle();
        result.putString("tag", tag);
        result.putInt("btn", btn);
        // A manager in an invalid state only skips the fragment result; the listener calls below
        // still run.
        try {
            frg.getParentFragmentManager().setFragmentResult(DialogUtils.class.getName(), result);
        } catch (IllegalStateException ignored) {
        }
        Object host = frg.getTargetFragment() != null ? frg.getTargetFragment() : frg.getActivity();
        if (host instanceof DialogCallbacks.ActionListener) {
            // For the first three interfaces, any button other than 1 (0 or -1) counts as the
            // secondary callback.
            if (btn == 1) ((DialogCallbacks.ActionListener) host).onDialogAction(tag);
            else ((DialogCallbacks.ActionListener) host).onSecondaryAction(tag);
        } else if (host instanceof DialogCallbacks.Callback) {
            if (btn == 1) ((DialogCallbacks.Callback) host).onDialogResult(tag);
            else ((DialogCallbacks.Callback) host).onDialogCancel(tag);
        } else if (host instanceof DialogCallbacks.Listener) {
            if (btn == 1) ((DialogCallbacks.Listener) host).onDialogPositive(tag);
            else ((DialogCallbacks.Listener) host).onDialogNegative(tag);
        } else if (host instanceof DialogCallbacks.ResultHandler) {
            // A ResultHandler gets no call for -1.
            if (btn == 1) ((DialogCallbacks.ResultHandler) host).onDialogConfirmed(tag);
            else if (btn == 0) ((DialogCallbacks.ResultHandler) host).onDialogNeutral(tag);
        }
    }
}
