package unnamed;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

// ---------------------------
// ProfileMenuListener — handles popup menu actions for profile items
//
// Responsibilities:
// - Dispatches menu item clicks for profile operations:
//   activate, stop, edit, copy, delete
// - Keeps the anchor view and the profile being acted upon
// ----------------------------
public final class ProfileMenuListener implements PopupMenu.OnMenuItemClickListener {

    // ---------------------------
    // owner — hosting fragment managing profile operations
    // ---------------------------
    public final ProfileListFragment owner;
    // ---------------------------
    // profile — the profile the menu was opened for
    // ---------------------------
    public final Profile2 profile;
    // ---------------------------
    // anchorView — the view that anchored this popup
    // ---------------------------
    public final View anchorView;

    // ---------------------------
    // onMenuItemClick — dispatches based on selected menu item id
    //
    // Args:
    // - item: the clicked menu item
    // Returns:
    // - true if the event was handled
    // ---------------------------
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        final ProfileListFragment fragment = owner;
        final Profile2 prof = profile;
        final int itemId = item.getItemId();

        if (itemId == R.id.menu_activate) {
            fragment.startRule(prof);
        } else if (itemId == R.id.menu_stop) {
            fragment.stopProfile(prof, false);
        } else if (itemId == R.id.menu_edit) {
            fragment.openProfileEditor(prof, anchorView, true);
        } else if (itemId == R.id.menu_copy) {
            // Build a copy with the next profile id and persist the new counter
            final ProfileManager manager = fragment.profileManager;
            // The copy takes the current counter value as its id. The counter is advanced only
            // afterwards.
            final Profile2 copy = new Profile2(manager.nextProfileId.get(), Profile2.copyActions(prof.actionList));
            copy.name = BaseApp.getInstance().getString(R.string.copy_of, prof.name);
            copy.icon = prof.icon;
            copy.color = prof.color;
            copy.notify = prof.notify;
            // The copy always starts inactive, even when the original is active.
            copy.activeRules.clear();
            copy.save();
            // Example: with a counter of 7, the copy gets id 7 and the stored "npid" becomes 8.
            // This keeps the next copy from reusing 7 after a restart.
            manager.nextProfileId.incrementAndGet();
            final JsonPrefs.Editor editor = manager.profileStorage.new Editor();
            // The argument order is value first, key second.
            editor.putLong(manager.nextProfileId.get(), "npid");
            editor.apply();
            // Insert the copy right after the original, clamped to the list bounds
            synchronized (manager.profilesLock) {
                // A negative index means the original is no longer in the list. The copy then goes
                // to the end.
                final int index = manager.indexOfProfile(prof.id);
                int position;
                if (index < 0) {
                    position = manager.profiles.size();
                } else {
                    position = index + 1;
                }
                // The clamp keeps add() within 0..size. Example: with size 5 and the original at
                // index 4, position is 5, which appends.
                if (position < 0) {
                    position = 0;
                } else if (position > manager.profiles.size()) {
                    position = manager.profiles.size();
                }
                manager.profiles.add(position, copy);
            }
            // Called after the lock is released.
            manager.saveProfileList(copy);
            fragment.openProfileEditor(copy, null, false);
        } else if (itemId == R.id.menu_delete) {
            // Show the delete confirmation dialog unless one is already shown
            final Fragment host = fragment;
            final FragmentManager fragmentManager = host.getParentFragmentManager();
            // The tag lookup stops repeated taps from stacking a second dialog. No dialog is shown
            // while the host window is invalid.
            if (fragmentManager.findFragmentByTag("dlg_del_prf") == null && !blBaseGgFrgWnd.IsWndInvalid(host.getActivity())) {
                final ProfileListFragment.DeleteProfileDialog dialog = new ProfileListFragment.DeleteProfileDialog();
                final Bundle args = new Bundle();
                final long profileId = prof.id;
                // Only the id is put into the arguments bundle, which the fragment framework
                // restores when it recreates the dialog.
                args.putLong(ProfileListFragment.DeleteProfileDialog.PID_KEY, profileId);
                dialog.setArguments(args);
                BaseDialogFragment3.DialogShower.show(host.getActivity(), dialog, fragmentManager, "dlg_del_prf");
            }
        } else {
            // Returning false leaves unknown items to other handlers.
            return false;
        }

        return true;
    }

    // ---------------------------
    // ProfileMenuListener — stores owner fragment, profile, and anchor view references
    //
    // Args:
    // - anchorView: the view used to anchor the popup
    // - prof: the profile for which the menu was opened
    // - owner: the fragment that owns the profile list
    // ---------------------------
    public ProfileMenuListener(View anchorView, Profile2 prof,
            ProfileListFragment owner) {
        this.owner = owner;
        this.profile = prof;
        this.anchorView = anchorView;
        return;
    }
}
