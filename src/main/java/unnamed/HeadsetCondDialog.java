/*
 * Opens, on click, a dialog that edits a headset condition: a plugged or unplugged choice plus two
 * checkboxes packed into a bit mask. While the user edits, the checkbox listener keeps at least
 * one box checked. The updating flag silences that listener whenever the code itself sets the
 * boxes. Only the OK button writes the mask and plug state back to the rule, marks the profile
 * modified and refreshes the summary.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public final class HeadsetCondDialog extends BaseConditionItemView implements CompoundButton.OnCheckedChangeListener {
    public RadioGroup plugGroup;
    public CheckBox headsetBox;
    public CheckBox headphoneBox;
    public boolean updating;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (updating) {
            return;
        }
        if (isChecked) {
            return;
        }
        final int bid = buttonView.getId();
        if ((bid == headphoneBox.getId() || bid == headsetBox.getId())
            && !headphoneBox.isChecked() && !headsetBox.isChecked()) {
            // Raising updating makes the callback fired by this setChecked return at once, so the
            // listener does not re-enter itself.
            updating = true;
            headsetBox.setChecked(true);
            updating = false;
        }
    }

    @Override
    public void onItemClick2(ListItemHolder viewHolder) {
        if (!isHostVisible()) {
            return;
        }
        // Nothing opens unless the host is visible and the permission check passes.
        if (!checkPermissions()) {
            return;
        }
        final HeadsetConfig hcc = (HeadsetConfig)rule;
        final Context ctx = context;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.config_headset_plug_cond_dlg, null, false);
        // The views are looked up again on every click, so the fields always point at the most
        // recently opened dialog.
        plugGroup = (RadioGroup) ViewFinder.find(view, R.id.plug_group);
        headsetBox = (CheckBox) ViewFinder.find(view, R.id.headset);
        headphoneBox = (CheckBox) ViewFinder.find(view, R.id.headphone);
        headsetBox.setOnCheckedChangeListener(this);
        headphoneBox.setOnCheckedChangeListener(this);

        // bit 0: headset, bit 1: headphone
        final int mask = hcc.mask;
        final boolean bPlug = hcc.plugged;
        // The rule's state is loaded with the listener muted, so a stored mask of 0 shows both
        // boxes cleared instead of forcing headset on. A mask of 2 shows only headphone checked.
        updating = true;
        plugGroup.check(bPlug ? R.id.plug : R.id.unplug);
        headphoneBox.setChecked(2 == (mask & 2));
        headsetBox.setChecked(1 == (mask & 1));
        updating = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(getTitle());
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The profile and the host are checked again at OK time, since either can change
                // while the dialog is open.
                if (null == profile) {
                    return;
                }
                if (!isHostVisible()) {
                    return;
                }
                final HeadsetConfig cfg = (HeadsetConfig)rule;
                // Rebuilds the mask from the boxes: headset gives 1 and headphone gives 2, so both
                // checked gives 3.
                int newMask = 0;
                if (headsetBox.isChecked()) {
                    newMask |= 1;
                }
                if (headphoneBox.isChecked()) {
                    newMask |= 2;
                }
                boolean bPlug = plugGroup.getCheckedRadioButtonId() == R.id.plug;
                cfg.mask = newMask;
                cfg.plugged = bPlug;
                profile.modified = true;
                setSummary(cfg.getLabel());
            }
        });
        // Cancel only closes the dialog, so the rule keeps its old values.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public HeadsetCondDialog(Context context, LifecycleOwner lifecycleOwner, View parent) {
        super(context, lifecycleOwner, parent);
    }
}
