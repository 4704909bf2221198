/*
 * Edits a notification-blocking flag set through a radio group with mute, hide and custom choices
 * plus seven check boxes. The flags come from saved state or the fragment arguments under
 * STATE_KEY, and computeFlags produces the value that is saved back. Mute is 0, hide is the first
 * nine requiredFlags entries ORed together, and custom ORs the bitFlags value of each checked box.
 * applyFlags and the radio listener push flags back onto the boxes. The scrOnList listener keeps
 * scrOnStatus checked and disabled whenever scrOnList is checked.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.constraint.blRadioGroup;

import java.util.Iterator;
import java.util.List;

public final class DndBlockNotyFragment extends BaseCondFrg implements blRadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    public static final String STATE_KEY = DndBlockNotyFragment.class.getName()
            .concat(".s");

    // Flag bits in the same order as the check boxes
    public final List<Integer> bitFlags = AppUtils.asListOrEmpty(new Integer[]{4, 8, 128, 64, 32, 16, 256});

    public CheckBox scrOnList;
    public CheckBox scrOffIntent;
    public CheckBox scrOnStatus;
    public CheckBox scrOffLight;
    public CheckBox scrOffAmbient;
    public CheckBox scrOnBadge;
    public CheckBox scrOnPeek;

    public blRadioGroup optionsGroup;

    /**
     * Built in onCreateView in the same order as bitFlags, so index i of this list and index i of
     * bitFlags belong together; for example the last box, scrOnList, maps to 256.
     */
    public List<? extends View> checkBoxes;

    public ViewGroup customOptions;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_KEY, computeFlags());
    }

    @Override
    public final void onCheckedChanged(blRadioGroup group, int checkedId, boolean fromUser) {
        final boolean customSelected = checkedId == R.id.custom;
        final ViewGroup vg = customOptions;
        if (vg instanceof ViewGroup) {
            ViewFinder.setEnabledRecursive(vg, customSelected);
        }
        vg.setEnabled(customSelected);
        int checkBoxFlag = 0;
        if (checkedId != R.id.mute) {
            if (checkedId == R.id.hide) {
                for (int j = 0; j < 9; j++) {
                    checkBoxFlag |= NotificationHelper.FlagChecker.requiredFlags[j];
                }
            } else {
                // Integer.MIN_VALUE marks the custom choice: the boxes keep their state and only
                // the scrOnList rule is re-run.
                checkBoxFlag = Integer.MIN_VALUE;
            }
        }
        if (checkBoxFlag != Integer.MIN_VALUE) {
            // For mute this applies 0 and unchecks every box. For hide it checks each box whose
            // bit is among the required flags.
            applyFlags(checkBoxFlag);
        } else {
            onCheckedChanged(scrOnList, scrOnList.isChecked());
        }
    }

    public final int computeFlags() {
        final int checkedId = optionsGroup.checkedId;
        if (checkedId == R.id.mute) {
            return 0;
        } else if (checkedId == R.id.hide) {
            int flags = 0;
            for (int j = 0; j < 9; j++) {
                flags |= NotificationHelper.FlagChecker.requiredFlags[j];
            }
            return flags;
        } else {
            int flags = 0;
            int i = 0;
            // Hidden boxes still count. With scrOffIntent and scrOnList checked, the loop ORs 4
            // and 256 into 260.
            for (View cb : checkBoxes) {
                if (cb instanceof CheckBox && ((CheckBox) cb).isChecked()) {
                    flags |= bitFlags.get(i);
                }
                ++i;
            }
            return flags;
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton btn, boolean checked) {
        if (btn == null) {
            return;
        }
        final int id = btn.getId();
        // A checked scrOnList forces scrOnStatus checked and disabled. Unchecking scrOnList
        // re-enables scrOnStatus only while the custom option is selected.
        if (id == scrOnList.getId() && checked) {
            scrOnStatus.setChecked(true);
            scrOnStatus.setEnabled(!checked && optionsGroup.checkedId == R.id.custom);
        } else if (id == scrOnList.getId()) {
            scrOnStatus.setEnabled(!checked && optionsGroup.checkedId == R.id.custom);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.edit_dnd_block_noty_frg, container, false);
        optionsGroup = (blRadioGroup) ViewFinder.requireView(view, R.id.options);

        customOptions = (ViewGroup) ViewFinder.requireView(view, R.id.custom_options);
        scrOffIntent = (CheckBox) ViewFinder.requireView(view, R.id.scr_off_intent);
        scrOffLight = (CheckBox) ViewFinder.requireView(view, R.id.scr_off_light);
        scrOffAmbient = (CheckBox) ViewFinder.requireView(view, R.id.scr_off_ambient);
        scrOnBadge = (CheckBox) ViewFinder.requireView(view, R.id.scr_on_badge);
        scrOnStatus = (CheckBox) ViewFinder.requireView(view, R.id.scr_on_status);
        scrOnPeek = (CheckBox) ViewFinder.requireView(view, R.id.scr_on_peek);
        scrOnList = (CheckBox) ViewFinder.requireView(view, R.id.scr_on_list);
        checkBoxes = AppUtils.asListOrEmpty(new CheckBox[]{scrOffIntent, scrOffLight, scrOffAmbient, scrOnBadge, scrOnStatus, scrOnPeek, scrOnList});
        if (!LedNotificationChecker.isLedAvailable(requireContext())) {
            scrOffLight.setVisibility(View.GONE);
        }
        int flags = 0;
        // Saved state wins over the fragment arguments. With neither, flags stay 0 and the mute
        // option is chosen.
        final Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if (bundle != null) {
            flags = bundle.getInt(STATE_KEY);
        }
        // A non-zero value with every required flag set maps to hide; any other non-zero value
        // maps to custom.
        final int checkedId = flags == 0 ? R.id.mute :
                NotificationHelper.FlagChecker.hasAllFlags(flags)
                        ? R.id.hide :
                        R.id.custom;
        // The radio group is checked before its listener is attached, so this first selection does
        // not call onCheckedChanged.
        optionsGroup.check(checkedId);
        ViewFinder.setEnabledRecursive(customOptions, checkedId == R.id.custom);
        customOptions.setEnabled(checkedId == R.id.custom);
        optionsGroup.listener = this;

        scrOnList.setOnCheckedChangeListener(this);

        // Runs after the scrOnList listener is attached, so restoring flags also applies the
        // scrOnList rule.
        applyFlags(flags);

        return view;
    }

    public final void applyFlags(int flags) {
        int i = 0;
        // Boxes are set in list order. For flags 260, scrOnStatus (index 4) is first unchecked,
        // then checking scrOnList (index 6) checks it again, so the next computeFlags returns 260
        // | 32 = 292.
        for (int f : bitFlags) {
            final View cb = checkBoxes.get(i);
            if (cb instanceof CheckBox) {
                ((CheckBox) cb).setChecked((flags & f) != 0);
            }
            ++i;
        }
        onCheckedChanged(scrOnList, scrOnList.isChecked());
    }
}
