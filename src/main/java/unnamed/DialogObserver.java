/*
 * LiveData observer shared by two dialogs, with the mode selecting the dialog. Mode 0 sets a new
 * message string on a condition-value dialog. Any other mode fills a backup file dialog's list
 * from a list of documents. It removes the waiting placeholder, adds each document's path, appends
 * a choose-file entry and checks that last entry.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import com.lorsaza.gphone.aprofile.R;

import java.util.List;

public final class DialogObserver implements Observer {
	public final BaseDialogFragment3 target;
	public final int mode;

	public DialogObserver(BaseDialogFragment3 dialogFragment, int mode) {
		this.mode = mode;
		this.target = dialogFragment;
	}

	@Override
	public final void onChanged(Object obj) {
		int mode = this.mode;
		BaseDialogFragment3 dialogFragment = this.target;
		switch (mode) {
			case 0:
				ConditionValueDialog conditionValueDialog = (ConditionValueDialog) dialogFragment;
				String message = (String) obj;
				String argRid = ConditionValueDialog.ARG_RID;
				Dialog dialog = ((DialogFragment) conditionValueDialog).getDialog();
				// Before the dialog exists, or when it is not an AlertDialog, the message is
				// dropped.
				if (dialog instanceof AlertDialog) {
					((AlertDialog) dialog).setMessage(message);
					return;
				}
				return;
			default:
				BackupStorageFilesDialog backupStorageFilesDialog = (BackupStorageFilesDialog) dialogFragment;
				List<DocumentSource> list = (List) obj;
				int requestNone = BackupStorageFilesDialog.REQUEST_NONE;
				Context context = backupStorageFilesDialog.requireContext();
				// Marks the dialog busy and clears the checked position before the list is
				// rebuilt.
				backupStorageFilesDialog.inProgress = true;
				int count = 0;
				backupStorageFilesDialog.checkedPosition = -1;
				BackupStorageFilesDialog.FileListAdapter fileAdapter = backupStorageFilesDialog.fileAdapter;
				if (fileAdapter == null) {
					fileAdapter = null;
				}
				fileAdapter.enabled = true;
				ArrayAdapter arrayAdapter2 = backupStorageFilesDialog.fileAdapter;
				if (arrayAdapter2 == null) {
					arrayAdapter2 = null;
				}
				arrayAdapter2.remove(context.getString(R.string.bl_waiting));
				// Counts the paths added. When the waiting entry was the only one, count ends as
				// the index of the choose-file entry: 3 documents fill positions 0 to 2 and the
				// entry lands at 3.
				for (DocumentSource source : list) {
					ArrayAdapter arrayAdapter3 = backupStorageFilesDialog.fileAdapter;
					if (arrayAdapter3 == null) {
						arrayAdapter3 = null;
					}
					arrayAdapter3.add(source.getPath());
					count++;
				}
				ArrayAdapter arrayAdapter4 = backupStorageFilesDialog.fileAdapter;
				(arrayAdapter4 != null ? arrayAdapter4 : null).add(backupStorageFilesDialog.getString(R.string.bab_choose_file));
				backupStorageFilesDialog.checkedPosition = count;
				// Runs last, so it sees the finished list and the new checked position.
				backupStorageFilesDialog.updateViews();
				return;
		}
	}
}
