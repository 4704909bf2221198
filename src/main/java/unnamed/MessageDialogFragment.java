/*
 * Shows an AlertDialog whose title, message and up to three button labels come from the arguments
 * DialogUtils.show sets, and reports the chosen button through DialogUtils.deliver. The three
 * static entry points differ in host (activity or fragment), in which texts they pass and in
 * cancelability. onCreateDialog adds a button only for a non-null label. onCancel reports a cancel
 * as -1, the same value as the negative button.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Simply show a dialog with title, message and buttons.
 */
public class MessageDialogFragment extends BaseDialogFragment {
    /**
     * Shows a non-cancelable dialog.
     *
     * @param tag dialog tag - delivered with the dialog result
     */
    public static MessageDialogFragment showDialog(FragmentActivity fragmentActivity,
                                                   @Nullable String tag,
                                                   @Nullable String title,
                                                   @Nullable String message,
                                                   @Nullable String btnPos,
                                                   @Nullable String btnNeg,
                                                   @Nullable String btnNeu) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        // Set before showing, so back press and outside touches do not dismiss this dialog and
        // onCancel is not reached from this entry point.
        fragment.setCancelable(false);
        return (MessageDialogFragment) DialogUtils.show(fragmentActivity, tag, title, message, btnPos, btnNeg,
                btnNeu, fragment);
    }

    /**
     * Convenience function to show dialog from another fragment.
     */
    public static MessageDialogFragment showDialogFromFragment(Fragment targetFragment,
                                                               @Nullable String tag,
                                                               @Nullable CharSequence message,
                                                               @Nullable String btnPos,
                                                               @Nullable String btnNeg) {
        MessageDialogFragment fragment = new MessageDialogFragment();

        // Passes no title and no neutral button; the fragment stays cancelable, so a dismissal
        // reports -1 through onCancel.
        return (MessageDialogFragment) DialogUtils.show(targetFragment, tag, null, message, btnPos, btnNeg, null,
                fragment);
    }

    /**
     * Convenience function to show simple dialog without a neutral button.
     */
    public static void showSimpleDialog(final FragmentActivity fragmentActivity,
                                        @Nullable String tag,
                                        @Nullable String title,
                                        @Nullable String message,
                                        @Nullable String btnPos,
                                        @Nullable String btnNeg) {
        // Unlike showDialog, this dialog stays cancelable, and the returned fragment is not kept.
        MessageDialogFragment fragment = (MessageDialogFragment) DialogUtils.show(fragmentActivity, tag, title,
                message, btnPos, btnNeg, null, new MessageDialogFragment());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Maps the pressed button to a result code: positive gives 1, negative gives -1, neutral
        // gives 0.
        DialogInterface.OnClickListener listener = (dialog, which) -> DialogUtils.deliver(this,
                which == DialogInterface.BUTTON_POSITIVE ? 1 : which == DialogInterface.BUTTON_NEGATIVE ? -1 : 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getCharSequence(DialogUtils.TITLE))
                .setMessage(args.getCharSequence(DialogUtils.MESSAGE));
        // A button appears only when its label argument is non-null; if all three are null the
        // dialog has no buttons.
        if (args.getString(DialogUtils.POS) != null) builder.setPositiveButton(args.getString(DialogUtils.POS), listener);
        if (args.getString(DialogUtils.NEG) != null) builder.setNegativeButton(args.getString(DialogUtils.NEG), listener);
        if (args.getString(DialogUtils.NEU) != null) builder.setNeutralButton(args.getString(DialogUtils.NEU), listener);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel delivers -1, identical to the negative button, so receivers cannot tell the two
        // apart.
        DialogUtils.deliver(this, -1);
    }
}
