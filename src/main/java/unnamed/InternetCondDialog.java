/*
 * Opens, on click, a dialog that edits an internet condition: a connected or disconnected choice
 * plus Wi-Fi and mobile data checkboxes packed into a bit mask. The checkbox listener re-checks
 * Wi-Fi whenever the user would leave both boxes cleared. The updating flag mutes the listener
 * while the code sets the boxes. Only OK copies the dialog state into the rule, flags the profile
 * modified and updates the summary.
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

public final class InternetCondDialog extends BaseConditionItemView implements CompoundButton.OnCheckedChangeListener {

    public RadioGroup connGroup;
    public CheckBox wifiBox;
    public CheckBox mobileDataBox;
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
        if ((bid == wifiBox.getId() || bid == mobileDataBox.getId())
            && !wifiBox.isChecked() && !mobileDataBox.isChecked()) {
            // Guards the programmatic setChecked so its own callback is ignored.
            updating = true;
            wifiBox.setChecked(true);
            updating = false;
        }
    }

    @Override
    public void onItemClick2(ListItemHolder viewHolder) {
        if (!isHostVisible()) {
            return;
        }
        // The dialog is skipped when the host is hidden or the permissions are missing.
        if (!checkPermissions()) {
            return;
        }
        final InternetConfig ic = (InternetConfig)rule;
        final Context ctx = context;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.config_internet_cond_dlg, null, false);
        // The fields are rebound to the newly inflated dialog on each click.
        connGroup = (RadioGroup) ViewFinder.find(view, R.id.conn_group);
        wifiBox = (CheckBox) ViewFinder.find(view, R.id.wifi);
        mobileDataBox = (CheckBox) ViewFinder.find(view, R.id.mobile_data);
        wifiBox.setOnCheckedChangeListener(this);
        mobileDataBox.setOnCheckedChangeListener(this);

        // bit 0: Wi-Fi, bit 1: mobile data
        final int mask = ic.mask;
        final boolean bConn = ic.connected;
        // The stored state is applied with the listener muted, so a mask of 0 displays both boxes
        // off. Example: mask 3 checks both boxes.
        updating = true;
        connGroup.check(bConn ? R.id.conn : R.id.disconn);
        wifiBox.setChecked(1 == (mask & 1));
        mobileDataBox.setChecked(2 == (mask & 2));
        updating = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(getTitle());
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Re-validates the profile and host visibility when OK is pressed, because the
                // dialog may outlive either.
                if (null == profile) {
                    return;
                }
                if (!isHostVisible()) {
                    return;
                }
                final InternetConfig cfg = (InternetConfig)rule;
                // Wi-Fi adds 1 and mobile data adds 2; only mobile data checked gives mask 2.
                int newMask = 0;
                if (wifiBox.isChecked()) {
                    newMask |= 1;
                }
                if (mobileDataBox.isChecked()) {
                    newMask |= 2;
                }
                boolean bConn = connGroup.getCheckedRadioButtonId() == R.id.conn;
                cfg.mask = newMask;
                cfg.connected = bConn;
                profile.modified = true;
                setSummary(cfg.getLabel());
            }
        });
        // Cancel leaves the rule untouched, because only OK writes to it.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public InternetCondDialog(Context context, LifecycleOwner lifecycleOwner, View parent) {
        super(context, lifecycleOwner, parent);
    }
}
