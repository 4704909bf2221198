/*
 * Dispatches dialog clicks by caseIndex, casting target to the dialog that owns the click. Case 0
 * stores brightness settings into the dialog's action. Cases 1 to 3 send the clicked position,
 * profile id or rule id back through sendResult as a Bundle. The default case either opens the
 * document picker or restores from a listed backup file. For the cases other than 0, the click
 * index is a list position.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.core.os.BundleKt;

import com.lorsaza.gphone.ap.io.LocalStorageBackupAgentSrvc;
import com.lorsaza.gphone.ap.trigger.ui.PickCellTowerWnd;

import java.util.List;

import kotlin.Pair;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
	@SuppressWarnings("all")
	public final int caseIndex;
	@SuppressWarnings("all")
	public final Object target;

	@SuppressWarnings("all")
	public DialogClickHandler(int index, Object target) {
		this.caseIndex = index;
		this.target = target;
	}

	//android.content.DialogInterface.OnClickListener
	@Override
	public final void onClick(DialogInterface dialog, int index) {
		Object specifier;
		switch (this.caseIndex) {
			case 0:

				BrightnessActionDialog brightnessDialog = (BrightnessActionDialog) this.target;
				Profile2 profile = brightnessDialog.profile;
				Profile2 sender2 = null;
				// Nothing is applied unless a profile and an action exist and the window is still
				// usable.
				if ((profile == null ? null : profile) != null) {
					BaseAction action = brightnessDialog.item;
					BaseAction specifier2 = null;
					if ((action == null ? null : action) != null && brightnessDialog.isUsable()) {
						BaseAction action2 = brightnessDialog.item;
						// The action is assumed to be a BrightnessSetting. Its auto flag is taken
						// from the autoRadio button, and its percent from the dialog's current
						// brightness level.
						BrightnessSetting specifier3 = (BrightnessSetting) (action2 == null ? null : action2);
						CompoundButton checkBox = brightnessDialog.autoRadio;
						if (checkBox == null) {
							checkBox = null;
						}
						specifier3.autoBrightness = checkBox.isChecked();
						specifier3.setPercent(brightnessDialog.getBrightnessLevel());
						Profile2 profile2 = brightnessDialog.profile;
						if (profile2 != null) {
							sender2 = profile2;
						}
						// The owning profile is marked dirty. The summary is then rebuilt from the
						// updated action, so it reflects the values just stored.
						sender2.dirty = true;
						BaseAction action3 = brightnessDialog.item;
						if (action3 != null) {
							specifier2 = action3;
						}
						brightnessDialog.setSummary(specifier2.getDescription());
					}
				}
				break;

			case 1:

				PickCellTowerWnd.SortDialogFragment sortDialogFragment = (PickCellTowerWnd.SortDialogFragment) this.target;
				int rKey = PickCellTowerWnd.SortDialogFragment.ARG_KEY;
				// The clicked position goes under key s. The dialog is dismissed only after the
				// result has been sent.
				sortDialogFragment.sendResult(BundleKt.bundleOf(new Pair<>("s", index)));
				dialog.dismiss();
				break;

			case 2:

				ProfilePickerDialog dialog2 = (ProfilePickerDialog) this.target;
				specifier = ProfilePickerDialog.profileKey;
				Profile2 profile2 = ((ProfilePickerDialog.ProfileAdapter) dialog2.adapter.getValue()).getItem(index);
				// A null item sends nothing. Otherwise the original arguments bundle goes under
				// a and the profile id goes under p.
				if (profile2 != null) {
					Bundle args = dialog2.arguments;
					dialog2.sendResult(BundleKt.bundleOf(new Pair<>("a", args), new Pair<>("p", profile2.id)));
				}
				break;

			case 3:

				AutoRuleDialog autoRuleDialog = (AutoRuleDialog) this.target;
				specifier = AutoRuleDialog.excludedRulesKey;
				// Works like case 2 but uses the rule adapter. The rule's id is sent under r
				// instead of p, and a null item again sends nothing.
				Profile rule = ((AutoRuleDialog.RuleAdapter) autoRuleDialog.adapter.getValue()).getItem(index);
				if (rule != null) {
					Bundle args2 = autoRuleDialog.arguments;
					autoRuleDialog.sendResult(BundleKt.bundleOf(new Pair<>("a", args2), new Pair<>("r", rule.id)));
				}
				break;

			default:

				BackupStorageFilesDialog backupStorageFilesDialog = (BackupStorageFilesDialog) this.target;
				// Clicking the position held in checkedPosition launches the system document
				// picker for any openable binary file. Its result returns to the hosting activity
				// with request code 14. Any other position restores from the matching file.
				if (index == backupStorageFilesDialog.checkedPosition) {
					Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
					intent.addCategory("android.intent.category.OPENABLE");
					intent.setType("application/octet-stream");
					backupStorageFilesDialog.requireActivity().startActivityForResult(intent, 14);
				} else {
					List<? extends DocumentSource> data = (List<? extends DocumentSource>) backupStorageFilesDialog.getViewModel().getDfFilesLiveData().getValue();
					List<? extends DocumentSource> list = data;
					// Restore runs only for an in-range position in a non-empty list. A click
					// whose file list is null, empty or shorter than the position is ignored.
					if ((list != null && !list.isEmpty()) && index >= 0 && index < data.size()) {
						LocalStorageBackupAgentSrvc.requestRestore(backupStorageFilesDialog.requireContext(), (DocumentSource) data.get(index));
					}
				}
		}
	}
}
