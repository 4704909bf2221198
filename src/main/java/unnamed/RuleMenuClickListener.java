/*
 * Handles the popup menu of one rule row and dispatches each menu item to the owning list
 * fragment. Enable, disable and edit call the fragment directly. Copy builds a new rule with a
 * fresh id, saves it, inserts it after the original under the rules lock, persists it and opens
 * the editor on it. Delete and condition values open dialogs, through the child and the parent
 * fragment manager respectively.
 */
package unnamed;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

public final class RuleMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final RuleListFragment fragment;
    public final Profile rule;
    public final View anchorView;

    public RuleMenuClickListener(View view, Profile rule, RuleListFragment fragment) {
        this.fragment = fragment;
        this.rule = rule;
        anchorView = view;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        final int menuId = item.getItemId();
        if (menuId == R.id.menu_enable) {
            fragment.toggleRule(rule, true);
        } else if (menuId == R.id.menu_disable) {
            fragment.toggleRule(rule, false);
        } else if (menuId == R.id.menu_edit) {
            fragment.openRuleEditor(rule, anchorView, true, false);
        } else if (menuId == R.id.menu_copy) {
            RuleManager store = RuleManager.ProfileRegistryHolder.INSTANCE;
            CoreApp app = (CoreApp) BaseApp.getInstance();
            // The copy gets a new id from the store and its other data from the original rule.
            Profile copy = new Profile(store.takeRuleId(), rule);
            copy.saveIfDirty();
            // insert the copy right after the original rule
            synchronized (store.rules) {
                // The lookup and the insert run under one lock, so the computed position stays
                // valid. For example, copying B in [A, B, C] gives index 1, pos 2 and the list [A,
                // B, copy, C].
                int index = store.indexOfRule(rule);
                int pos;
                // If the original is not found, the copy is appended at the end.
                if (index < 0) {
                    pos = store.rules.size();
                } else {
                    pos = index + 1;
                }
                // Clamps pos into 0..size, the range that List.add(int, E) accepts.
                if (pos < 0) {
                    pos = 0;
                } else if (pos > store.rules.size()) {
                    pos = store.rules.size();
                }
                store.rules.add(pos, copy);
            }
            store.persistAndNotify(copy);
            // The editor opens on the copy with no anchor view and is passed the original's
            // enabled flag.
            fragment.openRuleEditor(copy, null, false, rule.enabled);
        } else if (menuId == R.id.menu_delete) {
            FragmentManager manager = fragment.getChildFragmentManager();
            // Skipped if a dialog with this tag already exists in the child manager, so repeated
            // taps do not stack dialogs, or if the activity fails the window validity check.
            if (manager.findFragmentByTag("dlg_del_rule") == null && !blBaseGgFrgWnd.IsWndInvalid(fragment.getActivity())) {
                RuleListFragment.DeleteRuleDialog dialog = new RuleListFragment.DeleteRuleDialog();
                Bundle args = new Bundle();
                // Only the rule's id goes into the arguments.
                args.putLong(RuleListFragment.DeleteRuleDialog.KEY_RULE_ID, rule.id);
                dialog.setArguments(args);
                BaseDialogFragment3.DialogShower.show(fragment, dialog, manager, "dlg_del_rule");
            }
        } else if (menuId == R.id.menu_conds_value) {
            // Unlike the delete dialog, this one uses the parent fragment manager.
            FragmentManager manager = fragment.getParentFragmentManager();
            ConditionValueDialog dialog = ConditionValueDialog.Launcher.INSTANCE.show(rule.id, fragment.getActivity(), manager);
            // Launcher.show may return null, and then no dialog is shown.
            if (dialog != null) {
                BaseDialogFragment3.DialogShower.show(fragment, dialog, manager, ConditionValueDialog.TAG);
            }
        }

        // Returns false for every item, whether handled or not.
        return false;
    }
}
