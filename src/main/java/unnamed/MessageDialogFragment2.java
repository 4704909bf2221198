/*
 * Shows a simple message dialog with one OK button and reports the outcome in two ways. showFor
 * stores the title and message as arguments and shows the dialog through the activity's or the
 * fragment's manager, under a tag equal to the dialog's class name. If a dialog already sits under
 * that tag, showFor returns it instead of showing a second one. onCreateDialog reads those
 * arguments back, so a dialog must be shown through showFor. Pressing OK or cancelling posts a
 * fragment result and calls the target fragment, or otherwise the activity, if it implements
 * MessageDialogListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class MessageDialogFragment2 extends ButtonDialogFragment {
    /**
     * Argument keys built from the class name; showFor writes them and onCreateDialog reads them
     * back.
     */
    public static final String TITLE_KEY = StringUtils.appendSuffix(MessageDialogFragment2.class.getName(), ".t");
    public static final String MESSAGE_KEY = StringUtils.appendSuffix(MessageDialogFragment2.class.getName(), ".m");

    public static void show(Context context, String title, String message) {
        // Any other context, such as an application context, shows nothing.
        if (context instanceof FragmentActivity) {
            showFor((FragmentActivity) context, title, message, new MessageDialogFragment2());
        }
    }

    public static MessageDialogFragment2 showFor(Object obj, String title, String message, MessageDialogFragment2 dialog) {
        MessageDialogFragment2 rs = null;
        // The runtime class name gives each subclass its own tag, so one dialog of each kind can
        // be showing at a time.
        String tag = dialog.getClass().getName();
        FragmentActivity activity = null;
        Fragment fragment = null;

        if (obj instanceof FragmentActivity) {
            activity = (FragmentActivity) obj;
        } else if (obj instanceof Fragment) {
            fragment = (Fragment) obj;
        } else {
            // Only an activity or a fragment can host the dialog; anything else gets null.
            return rs;
        }

        FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragment.getParentFragmentManager();

        Fragment existing = fm.findFragmentByTag(tag);
        // If the fragment under this tag is of another type, null is returned and nothing new is
        // shown.
        if (null != existing) {
            if (existing instanceof MessageDialogFragment2) {
                rs = (MessageDialogFragment2) existing;
            }
            return rs;
        }

        FragmentActivity windowContext = (activity != null) ? activity : fragment.getActivity();
        // When IsWndInvalid flags the host window, nothing is shown and null is returned.
        if (WindowUtils.IsWndInvalid(windowContext)) {
            return rs;
        }

        Bundle arg = new Bundle();
        arg.putCharSequence(TITLE_KEY, title);
        arg.putCharSequence(MESSAGE_KEY, message);
        dialog.setArguments(arg);

        return ButtonDialogFragment.showFragment(obj, dialog, tag, fm);
    }

    /**
     * Posts a result under the class-name key that carries the dialog tag and the button: 1 for
     * OK, -1 for cancel. getParentFragmentManager throws IllegalStateException once the fragment
     * is detached; that case is ignored, so the listener callbacks after it still run.
     */
    public static void sendResult(final MessageDialogFragment2 frg, String tag, int button) {
        try {
            Bundle rs = new Bundle();
            rs.putString("tag", tag);
            rs.putInt("btn", button);
            frg.getParentFragmentManager().setFragmentResult(MessageDialogFragment2.class.getName(), rs);
        } catch (IllegalStateException ignored) {
        }
    }

    public interface MessageDialogListener {
        void onConfirmed();
        void onDismissed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // -1: cancelled
        sendResult(MessageDialogFragment2.this, getTag(), -1);
        // The target fragment takes priority; the activity is asked only when no target fragment
        // implements the listener.
        Fragment it = getTargetFragment();
        if (it instanceof MessageDialogListener) {
            MessageDialogListener listener = (MessageDialogListener) it;
            listener.onDismissed();
        } else {
            FragmentActivity act = getActivity();
            if (act instanceof MessageDialogListener) {
                MessageDialogListener listener = (MessageDialogListener) act;
                listener.onDismissed();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arg = getArguments();
        CharSequence title = arg.getCharSequence(TITLE_KEY);
        CharSequence message = arg.getCharSequence(MESSAGE_KEY);
        FragmentActivity activity = getActivity();
        // There is no negative button; OK confirms, and any other dismissal by cancelling goes
        // through onCancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(MessageDialogFragment2.this, getTag(), 1);
                        Fragment it = getTargetFragment();
                        if (it instanceof MessageDialogListener) {
                            MessageDialogListener listener = (MessageDialogListener) it;
                            listener.onConfirmed();
                        } else {
                            FragmentActivity act = getActivity();
                            if (act instanceof MessageDialogListener) {
                                MessageDialogListener listener = (MessageDialogListener) act;
                                listener.onConfirmed();
                            }
                        }
                    }
                });
        // A null title leaves the dialog without a title.
        if (null != title) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
