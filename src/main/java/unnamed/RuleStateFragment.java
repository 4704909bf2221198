/*
 * Dialog fragment for editing one RuleState, made of a rule id (m_lId) and one of four states
 * (m_nState), for the item at position selectedIndex. onCreate reads the position from argument
 * "p" and the state from key "s", preferring the saved bundle over the arguments. It dismisses
 * itself when either is missing or there are no rules. onCreateView builds two single-choice rows
 * whose selections write straight into ruleState, and notifyDismissed passes the edited state to
 * the target fragment only when something changed.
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

import com.lorsaza.gphone.ap.trigger.condition.RuleStateCond;
import com.lorsaza.gphone.aprofile.R;

import java.util.List;

public final class RuleStateFragment extends BaseDialogFragment2 implements ListItemHolder.ItemActionListener {

    /**
     * Rules taken from RuleManager when the fragment is constructed; the rule row lists them in
     * this order and onItemAction indexes into it.
     */
    public final List<Profile> ruleItems = CollectionUtilsKt.toList(RuleManager.ProfileRegistryHolder.INSTANCE.getRules());

    /**
     * Position from argument "p"; -1 means none, which leaves the view empty and suppresses the
     * callback.
     */
    public int selectedIndex;

    public SingleChoicePref ruleSpinner;

    public SingleChoicePref stateSpinner;

	public static final int DEFAULT_FLAGS = 0;

    public RuleStateCond.RuleState ruleState;

    /**
     * Set by any selection in either row and kept across recreation under key "c"; while false,
     * dismissal reports nothing.
     */
    public boolean changed;

    /**
     * Implemented by the target fragment to receive the position and the edited state when the
     * dialog is dismissed.
     */
    public interface OnStateChangedListener {
        void onStateChanged(final int ruleIdx, final RuleStateCond.RuleState newState);
    }

	public RuleStateFragment() {
		super();
        selectedIndex = -1;
	}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity ctx = requireActivity();
        final LinearLayout root = new LinearLayout(ctx);;
        root.setOrientation(LinearLayout.VERTICAL);
        // With no rules, no state or no position, an empty layout is returned; onCreate has
        // already called dismissSafely.
        final boolean withNull = (ruleItems.isEmpty() || ruleState == null || selectedIndex < 0);
        if (withNull) {
            return root;
        }
        final LifecycleOwner owner = getViewLifecycleOwner();
        ruleSpinner = new SingleChoicePref(ctx, owner, root);
        ruleSpinner.setTitle(getString(R.string.rule));
        // A rule whose setup is incomplete gets a marker character prefixed to its name.
        CharSequence[] titles = new CharSequence[ruleItems.size()];
        int idx = 0;
        for (Profile item : ruleItems) {
            final String name = item.name;
            final boolean ready = item.isSetupComplete();
            titles[idx++] = (ready
                    ? name
                    : StringUtils.prepend("\u2757", name));
        }
        ruleSpinner.setEntries(titles);
        // Selects the rule whose id equals ruleState.m_lId; if none matches, -1 is passed as the
        // selection.
        int i = -1;
        int pos = 0;
        for (Profile item : ruleItems) {
            if (ruleState.m_lId == item.id) {
                i = pos;
                break;
            }
            ++pos;
        }
        ruleSpinner.setSelectedIndex(i);
        ruleSpinner.itemActionListener = this;
        stateSpinner = new SingleChoicePref(ctx, owner, root);
        stateSpinner.setTitle(getString(R.string.state));
        // m_nState is used directly as the selected index, so 0 shows activated, 1 not activated,
        // 2 enabled and 3 disabled.
        final CharSequence[] stateItems = new CharSequence[4];
        {
            idx = 0;
            stateItems[idx++] = getString(R.string.activated);
            stateItems[idx++] = getString(R.string.not_activated);
            stateItems[idx++] = getString(R.string.enabled);
            stateItems[idx++] = getString(R.string.disabled);
        }
        stateSpinner.setEntries(stateItems);
        stateSpinner.setSelectedIndex(ruleState.m_nState);
        stateSpinner.itemActionListener = this;
        return root;
    }

    /**
     * The edited state is stored under "s" and the flag under "c", so onCreate restores both in
     * preference to the original arguments after recreation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("s", this.ruleState);
        outState.putBoolean("c", this.changed);
    }

    @Override
    public final void onItemDismiss(ListItemHolder holder) {
        // no op
    }

    /**
     * Rows are told apart by identity. A rule index outside the list is ignored, for example data
     * 3 with three rules, while the state index is stored as given.
     */
    @Override
    public final void onItemAction(final ListItemHolder holder, final int data) {
        ListItemHolder h = ruleSpinner;
        if (holder == h) {
            if (data >= 0 && data < ruleItems.size()) {
                this.ruleState.m_lId = ruleItems.get(data).id;
                changed = true;
            }
            return;
        }
        h = stateSpinner;
        if (holder == h) {
            this.ruleState.m_nState = data;
            changed = true;
            return;
        }
    }

    /**
     * The listener is called only when the data is valid and changed is true; dismissNotified is
     * set in every case.
     */
    @Override
    public final void notifyDismissed() {
        boolean badData = (ruleItems.isEmpty() || ruleState == null || selectedIndex < 0);
        if (!badData && changed) {
            Fragment target = this.findTargetFragment(true);
            if (target instanceof OnStateChangedListener) {
                final OnStateChangedListener listener = (OnStateChangedListener) target;
                listener.onStateChanged(selectedIndex, this.ruleState);
            }
        }
        dismissNotified = true;
    }

    /**
     * selectedIndex is assigned inside the condition, so it stays -1 when the arguments lack "p".
     * Any missing piece leads to dismissSafely.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ruleItems.isEmpty()) {
            final Bundle args = getArguments();
            if (args != null && (this.selectedIndex = args.getInt("p", -1)) != -1) {
                RuleStateCond.RuleState rs = null;
                if (savedInstanceState != null) {
                    rs = BundleCompat.getParcelable(savedInstanceState, "s", RuleStateCond.RuleState.class);
                }
                if (rs == null) {
                    rs = BundleCompat.getParcelable(args, "s", RuleStateCond.RuleState.class);
                }
                if (rs != null) {
                    this.ruleState = rs;
                    // changed is read from the saved bundle whenever one exists, otherwise from
                    // the arguments, defaulting to false.
                    this.changed = (savedInstanceState != null
                            ? savedInstanceState.getBoolean("c", false)
                            : args.getBoolean("c", false));
                    return;
                }
            }
        }
        dismissSafely();
    }

}
