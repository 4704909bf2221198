/*
 * Shows a single-choice list built from the "ent" argument, with the "pos" entry preselected. A
 * tapped position is sent back under the same "pos" key through ListItemHolder.postEvent, keyed by
 * the dialog's tag.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

public final class ListChoiceDialog extends ConfirmDialog 
implements DialogInterface.OnClickListener {
	public static final int DEFAULT_CHOICE = 0;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getRequiredArgs();
		CharSequence[] entries = args.getCharSequenceArray("ent");
		int currentChoice = args.getInt("pos");

		Context context = requireContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setSingleChoiceItems(entries, currentChoice, this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any tap posts the result and closes the dialog at once; no confirm step is added.
		Bundle result = new Bundle();
		result.putInt("pos", which);
		ListItemHolder.postEvent(tag, result);
		dialog.dismiss();
	}
}
