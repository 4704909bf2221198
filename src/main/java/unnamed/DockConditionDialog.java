/*
 * Edits a dock condition in a dialog. A plug/unplug radio group and desk and car check boxes are
 * filled from the condition's pluggedIn and dockMask. Pressing OK writes them back, marks the
 * profile dirty and refreshes the summary. The check-box listener keeps at least one dock type
 * selected when the user unchecks one, and suppressCallbacks turns that listener off while the
 * code itself sets boxes.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public final class DockConditionDialog extends BaseConditionItemView implements CompoundButton.OnCheckedChangeListener {

    public boolean suppressCallbacks;

    public RadioGroup plugGroup;
    public CheckBox deskDock;
    public CheckBox carDock;

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        if (suppressCallbacks) {
            return;
        }
        // Only an uncheck can leave both boxes empty. In that case desk is re-checked under
        // suppressCallbacks, so this change made by the code skips the listener.
        if (!isChecked) {
            final int id = btn.getId();
            if ((id == deskDock.getId() || id == carDock.getId()) &&
                    !deskDock.isChecked() && !carDock.isChecked()) {
                suppressCallbacks = true;
                deskDock.setChecked(true);
                suppressCallbacks = false;
            }
        }
    }

    @Override
    public void onItemClick2(ListItemHolder holder) {
        // Nothing opens if the host is not visible or checkPermissions fails.
        if (!isHostVisible()) {
            return;
        }
        if (!checkPermissions()) {
            return;
        }
        final DockCondition cond = (DockCondition) rule;

        final Context ctx = context;
        final View view = LayoutInflater.from(ctx).inflate(R.layout.config_dock_cond_dlg, null, false);

        plugGroup = (RadioGroup) ViewFinder.findView(view, R.id.plug_group);
        deskDock = (CheckBox) ViewFinder.findView(view, R.id.desk_dock);
        carDock = (CheckBox) ViewFinder.findView(view, R.id.car_dock);
        deskDock.setOnCheckedChangeListener(this);
        carDock.setOnCheckedChangeListener(this);
        final int mask =  cond.dockMask;
        final boolean plug = cond.pluggedIn;
        // Because loading runs with callbacks suppressed, a stored mask with neither dock bit
        // leaves both boxes unchecked instead of forcing desk on.
        suppressCallbacks = true;
        plugGroup.check(plug ? R.id.plug : R.id.unplug);
        // Each box is checked when its bit is set in the mask. With the platform values desk 1 and
        // car 2, a mask of 3 checks both boxes and a mask of 2 checks only car.
        deskDock.setChecked(Intent.EXTRA_DOCK_STATE_DESK== (mask & Intent.EXTRA_DOCK_STATE_DESK));
        carDock.setChecked(Intent.EXTRA_DOCK_STATE_CAR == (mask & Intent.EXTRA_DOCK_STATE_CAR));
        suppressCallbacks = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(getTitleText());
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final DockConditionDialog dlg = DockConditionDialog.this;

                        // Without a profile, or if the host is hidden when OK is pressed, the
                        // edits are dropped.
                        if (dlg.profile == null) {
                            return;
                        }
                        if (!dlg.isHostVisible()) {
                            return;
                        }

                        final DockCondition cond = (DockCondition) dlg.rule;
                        // The mask is rebuilt from zero, so a dock type unchecked in the dialog is
                        // cleared from the stored mask.
                        int mask = 0;
                        if (dlg.deskDock.isChecked()) {
                            mask |= Intent.EXTRA_DOCK_STATE_DESK;
                        }
                        if (dlg.carDock.isChecked()) {
                            mask |= Intent.EXTRA_DOCK_STATE_CAR;
                        }
                        final boolean value = dlg.plugGroup.getCheckedRadioButtonId() == R.id.plug;
                        cond.dockMask = mask;
                        cond.pluggedIn = value;
                        dlg.profile.dirty = true;
                        dlg.setSummary(cond.getSummary());
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public DockConditionDialog(Context context, LifecycleOwner lifecycleOwner, View itemView) {
        super(context, lifecycleOwner, itemView);
    }
}
