/*
 * List row for one action of a profile. bind stores the action and profile, works out whether the
 * action can run, and sets the enabled states and title. When the action can't run, setSummary
 * replaces the text with the condition's description. isUsable and checkPermission are checks
 * callers make before acting on the row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import java.util.List;

public abstract class RuleItemHolder extends BaseViewHolder {

    /**
     * Set by bind and null until then; setSummary checks for that.
     */
    public BaseAction item;
    public boolean canEdit;
    public Profile2 profile;

    public RuleItemHolder(Context context, LifecycleOwner owner, View root) {
        super(context, owner, root);
    }

    /**
     * Title and summary are enabled only for runnable actions, except that the summary stays
     * enabled when the condition needs a privilege.
     */
    public void bind(final BaseAction item, Profile2 profile) {
        this.item = item;
        this.profile = profile;
        this.canEdit = item.isRunnable();
        titleView.setEnabled(canEdit);
        boolean active = this.canEdit;
        TextView text = this.summaryView;
        text.setEnabled(active);
        if (!this.canEdit) {
            final Feature cond = this.item.getCondition();
            if (cond.needsPrivilege()) {
                text.setEnabled(true);
            }
        }
		final String title = item.getName();
        this.setTitle(title);
        {
            // The position is found by identity, not equals: the third entry gives 2, and an
            // action not in the list gives -1.
            final List<BaseAction> actions = profile.actionList;
            int index = -1;
            int pos = 0;
            for (BaseAction entry : actions) {
                if (item == entry) {
                    index = pos;
                    break;
                }
                ++pos;
            }
			recordOnceWithIndex(index, title);
        }
        // A confirmable action leaves the row disabled.
        setItemEnabled(!item.isConfirmable());
    }

    /**
     * True only when the context is an AppBaseWnd whose window is visible and valid.
     */
    public final boolean isUsable() {
        final boolean show;
        {
            final Context ctx = this.context;
            show = (ctx instanceof AppBaseWnd);
            int i = 1 << 0;
            if (show && ((blBaseGgFrgWnd) ctx).IsVisible() && !((blBaseGgFrgWnd) ctx).IsWndInvalid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Before bind, the text passes straight through. For a non-runnable action, a non-empty
     * condition description replaces it, while an empty one keeps the caller's text; the enabled
     * state is refreshed afterwards.
     */
    @Override
    public void setSummary(String summary) {
        if (item == null) {
            super.setSummary(summary);
            return;
        }
        if (!canEdit) {
            final BaseAction item1 = item;
            final Feature cond = item1.getCondition();
            final String description = cond.describe(context);
            final int length = description.length();
            if (length > 0) {
                summary = description;
            }
        }
        super.setSummary(summary);
        this.setItemEnabled(!item.isConfirmable());
    }

    /**
     * Checks the permissions collected for this profile's rules. If any are missing, an error
     * dialog is requested through DialogHostFragment.showIfActivity and false is returned.
     */
    public final boolean checkPermission() {
        long id = this.profile.id;
        PermissionSet perms = CoreApp.collectProfileRules(id);
        if (!perms.areGranted(context)) {
            final String title = context.getString(R.string.bl_error);
            final String desc = context.getString(R.string.dlg_no_permissions_desc);
            DialogHostFragment.showIfActivity(context, title, desc);
            return false;
        }
        return true;
    }
}
