package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Progress dialog whose title and message come from arguments under class-name-prefixed keys.
 */
public class ProgressDialogFragment extends ButtonDialogFragment {
	public static final String TAG = ProgressDialogFragment.class.getName();
    public static final String TITLE_KEY = StringUtils.append(TAG, ".t");
    public static final String MESSAGE_KEY = StringUtils.append(TAG, ".m");

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must be set. The title is optional, but the message is set even when null.
		final CharSequence title = getArguments().getCharSequence(TITLE_KEY);
		final CharSequence msg = getArguments().getCharSequence(MESSAGE_KEY);
        final FragmentActivity context = getActivity();
		final ProgressDialog dlg = new ProgressDialog(context);
		if (title != null) {
			dlg.setTitle(title);
		}
		dlg.setMessage(msg);
		return dlg;
    }
}
