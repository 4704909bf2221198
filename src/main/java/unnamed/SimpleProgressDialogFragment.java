/*
 * Dialog fragment that shows a platform ProgressDialog. Its title and message come from the
 * arguments under ARG_TITLE and ARG_MESSAGE, keys built from the class name plus a suffix.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class SimpleProgressDialogFragment extends ButtonDialogFragment {
	public static final String TAG = SimpleProgressDialogFragment.class.getName();
    public static final String ARG_TITLE = StringUtils.append(TAG, ".t");
    public static final String ARG_MESSAGE = StringUtils.append(TAG, ".m");

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must be set before the dialog is created; a null title leaves the dialog
		// untitled.
		final CharSequence title = getArguments().getCharSequence(ARG_TITLE);
		final CharSequence msg = getArguments().getCharSequence(ARG_MESSAGE);
        final FragmentActivity context = getActivity();
		final ProgressDialog dlg = new ProgressDialog(context);
		if (title != null) {
			dlg.setTitle(title);
		}
		dlg.setMessage(msg);
		return dlg;
    }
}
