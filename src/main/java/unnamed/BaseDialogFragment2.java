package unnamed;

import android.content.DialogInterface;

/**
 * Base of the dialogs that hand on their result whenever they close, cancelled or not: on
 * dismiss notifyDismissed runs once, and marks dismissNotified.
 */
public abstract class BaseDialogFragment2 extends BaseDialogFragment3 {
	public boolean dismissNotified;

	/** Reports the result; called once, when the dialog closes. */
	public void notifyDismissed() {
		dismissNotified = true;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (!dismissNotified) {
			notifyDismissed();
		}
		super.onDismiss(dialogInterface);
	}
}
