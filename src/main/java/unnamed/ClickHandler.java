/*
 * One click listener class serves several screens; the action code fixed at construction picks the
 * branch and the type the target is cast to. Codes 0 to 8 each handle a single button. They
 * forward a chip click, open a settings action, pick a Bluetooth device, pick apps, add a profile
 * or rule condition, open or answer the cell tower picker, or close the screen flash window. Any
 * other code treats the target as a FragmentActivity and opens the system page for unused-app
 * restrictions.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.core.content.PackageManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.ap.mode.ui.BtConnActionFragment;
import com.lorsaza.gphone.ap.trigger.condition.ProfileStateCond;
import com.lorsaza.gphone.ap.trigger.condition.RuleStateCond;
import com.lorsaza.gphone.ap.trigger.ui.EditCellTowerListWnd;
import com.lorsaza.gphone.ap.trigger.ui.PickBtDeviceDialog;
import com.lorsaza.gphone.ap.trigger.ui.PickCellTowerWnd;
import com.lorsaza.gphone.ap.wnd.PickAppsWnd;
import com.lorsaza.gphone.ap.wnd.ScreenFlashAction;
import com.lorsaza.gphone.ap.wnd.ScreenFlashWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.constraint.blRadioGroup;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class ClickHandler implements View.OnClickListener {
	public final int action;
	public final Object target;

	/**
	 * The target must have the type that this action's branch casts it to, or onClick throws
	 * ClassCastException.
	 */
	public ClickHandler(int action, Object target) {
		this.action = action;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		Intent intent;
		int action = this.action;
		Object obj = this.target;
		switch (action) {
			case 0:
				// The click is forwarded only when a listener is set; otherwise it is ignored.
				ListItemHolder holder = (ChipFieldView) obj;
				ListItemHolder.OnItemClickListener onItemClickListener = holder.listener;
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick2(holder);
					return;
				}
				return;
			case 1:
				AdaptiveBrightnessItem.AdaptiveBrightnessDialog adaptiveBrightnessDialog = (AdaptiveBrightnessItem.AdaptiveBrightnessDialog) obj;
				AdaptiveBrightnessItem.AdaptiveBrightnessDialog.Companion companion = AdaptiveBrightnessItem.AdaptiveBrightnessDialog.Companion;
				Feature.sysSettings().onAction(adaptiveBrightnessDialog.requireActivity());
				return;
			case 2:
				BtConnActionFragment btConnActionFragment = (BtConnActionFragment) obj;
				BtConnActionFragment.Companion companion2 = BtConnActionFragment.companion;
				// Tapping the device-name button also checks the disconnect-device option in the
				// radio group.
				if (view.getId() == btConnActionFragment.getBtnDisconnDeviceName().getId()) {
					((blRadioGroup) btConnActionFragment.disconnOpts.resolve(btConnActionFragment, BtConnActionFragment.propertyRefs[4])).check(((RadioButton) btConnActionFragment.disconnDevice.resolve(btConnActionFragment, BtConnActionFragment.propertyRefs[5])).getId());
				}
				// The device picker opens only with Bluetooth permissions granted and only if no
				// fragment tagged PickBtDeviceDlgFrg exists, so repeated taps do not stack
				// dialogs.
				if (BluetoothUtil.hasBluetoothPermissions(btConnActionFragment.requireContext(), true, false)) {
					FragmentManager fragmentManager = btConnActionFragment.getChildFragmentManager();
					if (fragmentManager.findFragmentByTag("PickBtDeviceDlgFrg") == null) {
						PickBtDeviceDialog.show(btConnActionFragment, fragmentManager, true);
						return;
					}
					return;
				}
				return;
			case 3:
				IntentTargetAppFrg intentTargetAppFrg = (IntentTargetAppFrg) obj;
				IntentTargetAppFrg.Companion companion3 = IntentTargetAppFrg.COMPANION;
				// Selects the custom option in the group before opening the app picker.
				intentTargetAppFrg.getClass();
				((blRadioGroup) intentTargetAppFrg.mRgOption.resolve(intentTargetAppFrg, IntentTargetAppFrg.DELEGATES[0])).check(R.id.custom);
				ArrayList<String> arrayList = null;
				// An empty selected package passes null to the picker; otherwise it passes a
				// one-element list holding that package.
				if (intentTargetAppFrg.selectedPkg.length() != 0) {
					ArrayList<String> selected = new ArrayList<>();
					selected.add(intentTargetAppFrg.selectedPkg);
					arrayList = selected;
				}
				// Request code 100 identifies this pick when the result comes back.
				PickAppsWnd.launchForResult(intentTargetAppFrg, 100, true, false, true, arrayList);
				return;
			case 4:
				ProfileStateEditor profileStateEditor = (ProfileStateEditor) obj;
				profileStateEditor.dirty = true;
				// Appends a blank state, refreshes the list, then opens the dialog on the new
				// entry's index. With 2 existing states, the new one is at index 2.
				profileStateEditor.states.add(new ProfileStateCond.ProfileState());
				int size = profileStateEditor.states.size() - 1;
				profileStateEditor.getAdapter().notifyDataSetChanged();
				profileStateEditor.showStateDialog(size);
				return;
			case 5:
				ConfigCondListFrg configCondListFrg = (ConfigCondListFrg) obj;
				configCondListFrg.dirty = true;
				// Same sequence as the profile-state branch: mark dirty, append, refresh, then
				// edit the last index.
				configCondListFrg.ruleStates.add(new RuleStateCond.RuleState());
				int size2 = configCondListFrg.ruleStates.size() - 1;
				configCondListFrg.getAdapter().notifyDataSetChanged();
				configCondListFrg.showConditionDialog(size2);
				return;
			case 6:
				EditCellTowerListWnd editCellTowerListWnd = (EditCellTowerListWnd) obj;
				String cellTowersExtra = EditCellTowerListWnd.cellTowersExtra;
				ArrayList towers = editCellTowerListWnd.towers;
				// The current tower list goes to the picker as a String array extra, under request
				// code 100.
				editCellTowerListWnd.startActivityForResult(new Intent(editCellTowerListWnd, PickCellTowerWnd.class).putExtra(PickCellTowerWnd.EXTRA_ACTS, (String[]) towers.toArray(new String[0])), 100);
				return;
			case 7:
				PickCellTowerWnd pickCellTowerWnd = (PickCellTowerWnd) obj;
				intent = new Intent();
				// The text is trimmed, and a blank field is returned as a null extra instead of an
				// empty string.
				String cellTowers = StringsKt.trim((CharSequence) ((EditText) pickCellTowerWnd.edtCellTowers.getValue()).getText().toString()).toString();
				if (cellTowers.length() == 0) {
					cellTowers = null;
				}
				// Result code -1 is RESULT_OK.
				pickCellTowerWnd.setResult(-1, intent.putExtra(PickCellTowerWnd.EXTRA_CELL_TOWERS, cellTowers));
				pickCellTowerWnd.finish();
				return;
			case 8:
				ScreenFlashWnd screenFlashWnd = (ScreenFlashWnd) obj;
				// Clears the static current key and removes matching flash entries before the
				// window finishes.
				ScreenFlashWnd.currentKey = null;
				ListUtils.removeMatching(ScreenFlashWnd.flashes, ScreenFlashAction.INSTANCE);
				screenFlashWnd.finish();
				return;
			default:
				FragmentActivity activity = (FragmentActivity) obj;
				String packageName = activity.getPackageName();
				// When the feature is unavailable, this throws UnsupportedOperationException
				// instead of opening anything.
				if (PackageManagerCompat.areUnusedAppRestrictionsAvailable(activity.getPackageManager())) {
					int sdkInt = Build.VERSION.SDK_INT;
					// API 31 and above use the app-details settings page; older versions use the
					// auto-revoke permissions action.
					if (sdkInt >= 31) {
						intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", packageName, (String) null));
					} else {
						intent = new Intent("android.intent.action.AUTO_REVOKE_PERMISSIONS").setData(Uri.fromParts("package", packageName, (String) null));
						// Below API 30, the intent is routed to the verifier package; getClass
						// makes a null package fail before setPackage.
						if (sdkInt < 30) {
							String verifierPackage = PackageManagerCompat.getPermissionRevocationVerifierApp(activity.getPackageManager());
							verifierPackage.getClass();
							intent = intent.setPackage(verifierPackage);
						}
					}
					try {
						// A negative request code means no result is returned. If no activity can
						// handle the intent, a message dialog reports that instead.
						activity.startActivityForResult(intent, -1);
					} catch (Exception ignored) {
						MessageDialogFragment2.show(activity, null, activity.getString(R.string.bl_no_app_found));
					}
					return;
				} else {
					throw new UnsupportedOperationException("Unused App Restriction features are not available on this device");
				}
		}
	}
}
