/*
 * Progress-style dialog for choosing a number of minutes. It is shown on behalf of a fragment and
 * formats each value as a duration.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class MinutesPickerDialog extends ProgressDialogFragment {
	public MinutesPickerDialog() {
		// Sets maxProgress to 60 for this minute picker.
		this.maxProgress = 60;
	}

	public static void showFragmentDialog(Fragment fragment, String title, int value, String tag) {
		FragmentManager fragmentManager = fragment.getParentFragmentManager();
		FragmentActivity activity = fragment.getActivity();
		// Shows nothing when a fragment with the same tag is already attached or the activity
		// window is invalid, so each tag has at most one dialog.
		if (fragmentManager.findFragmentByTag(tag) == null && !WindowUtils.IsWndInvalid(activity)) {
			// Any exception while creating or showing the dialog is swallowed, and nothing is
			// shown in that case.
			try {
				ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) MinutesPickerDialog.class.newInstance();
				Bundle bundle = new Bundle();
				// The title goes under key tt and the initial value under dv. The calling fragment
				// becomes the target, with request code -1.
				bundle.putString("tt", title);
				bundle.putInt("dv", value);
				progressDialogFragment.setArguments(bundle);
				progressDialogFragment.setTargetFragment(fragment, -1);
				BaseDialogFragment3.DialogShower.show(activity, progressDialogFragment, fragmentManager, tag);
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public final String formatProgress(int minutes) {
		// Converts minutes to milliseconds before formatting; for example, 5 becomes 300000.
		return TimeFormat.formatDuration(getActivity(), ((long) minutes) * 60000, 0, Integer.MAX_VALUE);
	}
}
