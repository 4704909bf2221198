/*
 * A list row bound to a Profile. On click, it opens the trigger configuration screen for the
 * profile's id, or shows an error dialog when the profile's permissions are not granted.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.ConfigTriggerWnd;
import com.lorsaza.gphone.aprofile.R;

public class TriggerFieldView extends BaseViewHolder implements ListItemHolder.OnItemClickListener {
    public BaseTrigger dialog;
    public Profile item;

    public TriggerFieldView(Context context, LifecycleOwner lifecycleOwner, View view) {
        super(context, lifecycleOwner, view);
    }

    @Override
    public final void setSummary(String str) {
        super.setSummary(str);
        // A summary change clears the highlight, but only once a dialog is attached.
        if (this.dialog != null) {
            setHighlighted(false);
        }
    }

    @Override
    public final void onItemClick2(ListItemHolder listItemHolder) {
        Context context = this.context;
        // Clicks are ignored unless the context is an AppBaseWnd that is visible and does not
        // report itself invalid.
        if ((context instanceof AppBaseWnd) && ((AppBaseWnd) context).IsVisible() && !((AppBaseWnd) context).IsWndInvalid()) {
            // Permissions are checked first. If they are missing, an error dialog is shown and
            // nothing is launched.
            if (!CoreApp.collectProfileData(this.item.id).areGranted(context)) {
                DialogHostFragment.showIfActivity(context,
                        context.getString(R.string.bl_error),
                        context.getString(R.string.dlg_no_permissions_desc));
                return;
            }
            long j = this.item.id;
            // The extras carry the profile id and the fixed string "pod". Request code 500
            // identifies this launch in the window's result callback.
            Intent intent = new Intent(context, ConfigTriggerWnd.class);
            intent.putExtra(ConfigTriggerWnd.RULE_ID_EXTRA, j);
            intent.putExtra(ConfigTriggerWnd.TRIGGER_PROFILE_EXTRA, "pod");
            ((AppBaseWnd) context).startActivityForResult(intent, 500);
        }
    }
}
