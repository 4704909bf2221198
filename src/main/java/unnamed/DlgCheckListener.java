/*
 * Stores the checkbox state as the "don't ask again" setting for one fixed dialog tag, each time
 * the box is toggled.
 */
package unnamed;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

public final class DlgCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final String dlgTag;

	public DlgCheckListener(FragmentActivity ctx) {
		dlgTag = "RequestAddToSysTaskKillerWhitelistDlgFrg2";
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ScrollIndicatorDialogWnd.setDontAskAgain(dlgTag, isChecked);
	}
}
