/*
 * Shows a message dialog with a single OK button and reports how it ends. OK sends result 1 and a
 * cancel sends -1 through MessageDialogFragment2.sendResult. Both then notify a
 * MessageDialogListener, preferring the target fragment and falling back to the hosting activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.aprofile.R;

public class VibrateDialog extends MessageDialogFragment2 {
	public static final int defaultResult = 0;

	public static void show(Activity a, String caption, final String message) {
		// Callers that are not a FragmentActivity get no dialog.
		if (a instanceof FragmentActivity) {
			FragmentActivity fa = (FragmentActivity) a;
			MessageDialogFragment2.showFor(fa, caption, message, new VibrateDialog());
		}
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle args) {
		// Sets up the fragment through initDialog with the dialog theme and the incoming bundle.
		initDialog(R.style.Theme_GAB_AlertDialog, args);
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Result -1 marks a cancel, such as a back press or an outside touch, as opposed to 1 for
		// OK.
		MessageDialogFragment2.sendResult(this, getTag(), -1);
		Fragment caller = getTargetFragment();
		if (caller instanceof MessageDialogFragment2.MessageDialogListener) {
			((MessageDialogFragment2.MessageDialogListener) caller).onDismissed();
		} else {
			FragmentActivity activity = getActivity();
			if (activity instanceof MessageDialogFragment2.MessageDialogListener) {
				((MessageDialogFragment2.MessageDialogListener) activity).onDismissed();
			}
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// Title and message come from the fragment arguments, so getArguments must return a bundle
		// here.
		CharSequence caption = args.getCharSequence(MessageDialogFragment2.TITLE_KEY);
		CharSequence msg = args.getCharSequence(MessageDialogFragment2.MESSAGE_KEY);
		Context context = requireContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				MessageDialogFragment2.sendResult(VibrateDialog.this, getTag(), 1);
				Fragment caller = getTargetFragment();
				if (caller instanceof MessageDialogFragment2.MessageDialogListener) {
					((MessageDialogFragment2.MessageDialogListener) caller).onConfirmed();
				} else {
					FragmentActivity activity = getActivity();
					if (activity instanceof MessageDialogFragment2.MessageDialogListener) {
						((MessageDialogFragment2.MessageDialogListener) activity).onConfirmed();
					}
				}
			}
		});
		// A null caption leaves the dialog untitled.
		if (caption != null) {
			builder.setTitle(caption);
		}
		return builder.create();
	}
}
