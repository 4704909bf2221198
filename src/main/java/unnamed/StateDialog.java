/*
 * Edits the ProfileState read from saved state or the arguments, showing it as two single-choice
 * rows built in onCreateView. A pick changes profileState in place and sets changed, and
 * notifyDismissed then hands selectedIndex and the state to the target fragment. When onCreate
 * finds no entry, the dialog dismisses itself and onCreateView returns an empty layout.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.trigger.condition.ProfileStateCond;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog editing one profile-state condition entry: a profile plus activated or not activated.
 * The profile counterpart of RuleStateFragment; the target fragment hears about it on dismiss,
 * and only if something changed.
 */
public final class StateDialog extends BaseDialogFragment2 implements ListItemHolder.ItemActionListener {
    public final List<Profile2> profileItems;
    /**
     * Position of the edited entry, taken from argument "p". It stays -1 until onCreate reads it,
     * and -1 keeps both the rows and the listener call off.
     */
    public int selectedIndex = -1;
    public SingleChoicePref profileSpinner;
    public SingleChoicePref stateSpinner;
    public ProfileStateCond.ProfileState profileState;
    /**
     * Restored from saved state, so a change made before recreation still reaches the listener.
     */
    public boolean changed;

    public interface Listener {
        void onStateChanged(int index, ProfileStateCond.ProfileState state);
    }

    public StateDialog() {
        // The profiles are copied into a list while the manager's lock is held, so the row indices
        // stay fixed while the dialog is open.
        final ProfileManager manager = ProfileManager.SingletonHolder.INSTANCE;
        synchronized (manager.profilesLock) {
            profileItems = new ArrayList<>(manager.getProfiles());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity ctx = requireActivity();
        final LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        if (profileItems.isEmpty() || profileState == null || selectedIndex < 0) {
            return root;
        }
        final LifecycleOwner owner = getViewLifecycleOwner();
        profileSpinner = new SingleChoicePref(ctx, owner, root);
        profileSpinner.setTitle(getString(R.string.page_profiles));
        final CharSequence[] titles = new CharSequence[profileItems.size()];
        int sel = -1;
        for (int i = 0; i < titles.length; i++) {
            titles[i] = profileItems.get(i).name;
            // Profiles are matched by id; a profile missing from the list leaves sel at -1.
            if (profileItems.get(i).id == profileState.m_lId) {
                sel = i;
            }
        }
        profileSpinner.setEntries(titles);
        profileSpinner.setSelectedIndex(sel);
        profileSpinner.itemActionListener = this;
        stateSpinner = new SingleChoicePref(ctx, owner, root);
        stateSpinner.setTitle(getString(R.string.state));
        stateSpinner.setEntries(new CharSequence[]{getString(R.string.activated), getString(R.string.not_activated)});
        // Row 0 is activated and row 1 is not activated, matching the data == 0 test in
        // onItemAction.
        stateSpinner.setSelectedIndex(profileState.m_bActivated ? 0 : 1);
        stateSpinner.itemActionListener = this;
        return root;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the edited state so that the next onCreate prefers it over the argument.
        outState.putParcelable("s", profileState);
        outState.putBoolean("c", changed);
    }

    @Override
    public final void onItemDismiss(ListItemHolder holder) {
    }

    @Override
    public final void onItemAction(ListItemHolder holder, int data) {
        // Holders are told apart by identity. An out-of-range profile index changes nothing.
        if (holder == profileSpinner) {
            if (data >= 0 && data < profileItems.size()) {
                profileState.m_lId = profileItems.get(data).id;
                changed = true;
            }
        } else if (holder == stateSpinner) {
            profileState.m_bActivated = data == 0;
            changed = true;
        }
    }

    @Override
    public final void notifyDismissed() {
        // Same guard as onCreateView, so a dialog that never had an entry calls no listener.
        if (!(profileItems.isEmpty() || profileState == null || selectedIndex < 0) && changed) {
            final Fragment target = findTargetFragment(true);
            if (target instanceof Listener) {
                ((Listener) target).onStateChanged(selectedIndex, profileState);
            }
        }
        dismissNotified = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // "p" is the entry's position and "s" the entry; saved state takes precedence.
        if (!profileItems.isEmpty() && args != null && (selectedIndex = args.getInt("p", -1)) != -1) {
            ProfileStateCond.ProfileState ps = null;
            if (savedInstanceState != null) {
                ps = BundleCompat.getParcelable(savedInstanceState, "s", ProfileStateCond.ProfileState.class);
            }
            if (ps == null) {
                ps = BundleCompat.getParcelable(args, "s", ProfileStateCond.ProfileState.class);
            }
            if (ps != null) {
                profileState = ps;
                // Only saved state can mark the entry changed; a fresh open starts unchanged.
                changed = savedInstanceState != null && savedInstanceState.getBoolean("c", false);
                return;
            }
        }
        // Reached when there are no profiles or no arguments, when "p" is missing, or when no
        // state was found.
        dismissSafely();
    }
}
