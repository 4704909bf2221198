/*
 * Routes radio-group check changes to one of three fragments, chosen by the mode given at
 * construction. Mode 0 enables or disables connect and disconnect options, mode 1 rechecks an
 * intent-extra edit dialog, and any other value handles a target-app picker. The stored fragment
 * is cast to the type its mode expects, so a mismatched mode and fragment throws
 * ClassCastException on the first change.
 */
package unnamed;

import android.widget.Button;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.ap.mode.ui.BtConnActionFragment;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.constraint.blRadioGroup;

public final class RadioGroupListener implements blRadioGroup.OnCheckedChangeListener {
    /**
     * Picks the branch in onCheckedChanged: 0, 1, or any other value for the default branch.
     */
    public final int mode;
    public final Fragment fragment;

    public RadioGroupListener(int i, Fragment fragment) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(blRadioGroup blRadioGroup, int i, boolean z) {
        int i2 = this.mode;
        boolean z2 = false;
        Fragment fragment = this.fragment;
        switch (i2) {
            case 0:
                BtConnActionFragment btConnActionFragment = (BtConnActionFragment) fragment;
                BtConnActionFragment.Companion companion = BtConnActionFragment.companion;
                btConnActionFragment.getClass();
                // The connect device-name button is enabled only while the checked id is the
                // connect radio button.
                boolean z3 = i == ((RadioButton) btConnActionFragment.conn.resolve(btConnActionFragment, BtConnActionFragment.propertyRefs[1])).getId();
                ((Button) btConnActionFragment.connDeviceName.resolve(btConnActionFragment, BtConnActionFragment.propertyRefs[2])).setEnabled(z3);
                // z2 becomes true only when the disconnect button is checked; the three disconnect
                // sub-options below are then enabled or disabled together.
                if (i == ((RadioButton) btConnActionFragment.disconn.resolve(btConnActionFragment, BtConnActionFragment.propertyRefs[3])).getId()) {
                    z2 = true;
                }
                ((RadioButton) btConnActionFragment.disconnDevice.resolve(btConnActionFragment, BtConnActionFragment.propertyRefs[5])).setEnabled(z2);
                btConnActionFragment.getBtnDisconnDeviceName().setEnabled(z2);
                ((RadioButton) btConnActionFragment.disconnAll.resolve(btConnActionFragment, BtConnActionFragment.propertyRefs[7])).setEnabled(z2);
                return;
            case 1:
                IntentExtraEditDialog intentExtraEditDialog = (IntentExtraEditDialog) fragment;
                IntentExtraEditDialog.Companion companion2 = IntentExtraEditDialog.COMPANION;
                // Only check events are handled, not uncheck events; the OK button state is
                // recomputed from the type mapped from the checked view id plus the current key
                // and value texts.
                if (z) {
                    String obj = intentExtraEditDialog.getEdKey().getText().toString();
                    String obj2 = intentExtraEditDialog.getEdValue().getText().toString();
                    intentExtraEditDialog.updateOkButton(IntentExtraEditDialog.typeFromViewId(i), obj, obj2);
                    return;
                }
                return;
            default:
                IntentTargetAppFrg intentTargetAppFrg = (IntentTargetAppFrg) fragment;
                IntentTargetAppFrg.Companion companion3 = IntentTargetAppFrg.COMPANION;
                // Uncheck events are ignored here as well.
                if (z) {
                    // Choosing "any" sends an empty package and label, and sets z2 so the dialog
                    // still closes.
                    if (i == R.id.any) {
                        z2 = true;
                        Fragment pickHost = intentTargetAppFrg.findTargetFragment();
                        // The target fragment acts as the listener only if it implements
                        // PickListener; otherwise no result is sent, but the picker still
                        // dismisses.
                        if (!(pickHost instanceof IntentTargetAppFrg.PickListener)) {
                            pickHost = null;
                        }
                        if (((IntentTargetAppFrg.PickListener) pickHost) != null) {
                            ((IntentTargetAppFrg.PickListener) pickHost).onAppPicked("", "");
                        }
                    }
                    // Custom sends the stored package and label only when a package has been
                    // chosen. With an empty package, or any id other than any or custom, z2 stays
                    // false and the method returns without dismissing.
                    if (i == R.id.custom && intentTargetAppFrg.selectedPkg.length() > 0) {
                        Fragment pickHost2 = intentTargetAppFrg.findTargetFragment();
                        if (!(pickHost2 instanceof IntentTargetAppFrg.PickListener)) {
                            pickHost2 = null;
                        }
                        IntentTargetAppFrg.PickListener pickListener2 = (IntentTargetAppFrg.PickListener) pickHost2;
                        if (pickListener2 != null) {
                            String str = intentTargetAppFrg.selectedPkg;
                            String str2 = intentTargetAppFrg.selectedLabel;
                            pickListener2.onAppPicked(str, str2);
                        }
                    } else if (!z2) {
                        return;
                    }
                    // Reached only after an "any" pick or a "custom" pick with a package set.
                    intentTargetAppFrg.dismissSafely();
                    return;
                }
                return;
        }
    }
}
