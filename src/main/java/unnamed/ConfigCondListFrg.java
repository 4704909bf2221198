/*
 * Edits the RuleStateCond held by the host ConfigConditionWnd. onViewCreated copies its rule
 * states into a working list shown by a drag-sort list and sets the not-logic checkbox from its
 * negated flag. Tapping a row opens a RuleStateFragment dialog with that state and position; the
 * result returns through onStateChanged, which replaces the row and sets dirty. saveConfig always
 * writes the checkbox back but copies the list into the condition only when dirty. Views and the
 * adapter resolve lazily, so they can only be used after the view exists.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.ap.trigger.condition.RuleStateCond;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.Pair;

/**
 * 规则状态条件的配置页面：编辑规则状态列表及“非”逻辑。
 */
public final class ConfigCondListFrg extends BaseCondFrg implements AdapterView.OnItemClickListener, RuleStateFragment.OnStateChangedListener {
    public static final DelegateProperty<Object>[] propertyRefs;
    public static final Companion COMPANION;
    /**
     * Evaluated on first use; the cast requires the host activity to be a ConfigConditionWnd.
     */
    public final SynchronizedLazy ruleState = new SynchronizedLazy<>(() -> (RuleStateCond) ((ConfigConditionWnd) requireActivity()).condition);
    /**
     * Working copy of the condition's rule states. The condition itself changes only in
     * saveConfig, and only when dirty is set.
     */
    public final ArrayList ruleStates = new ArrayList();
    public FloatViewManager floatManager;
    /**
     * Both views are resolved through propertyRefs: index 0 for the checkbox and index 1 for the
     * list, an order every resolve call depends on.
     */
    public final LazyFragmentView notLogicCheck = Base64Utils.lazyView(R.id.not_logic);
    public final LazyFragmentView listView = Base64Utils.lazyView(R.id.list);
    /**
     * Read back from the list's input adapter, so it is valid only after onViewCreated has called
     * setAdapter.
     */
    public final SynchronizedLazy adapter = new SynchronizedLazy<>(() -> {
        DragSortListView view = (DragSortListView) this.listView.resolve(this, propertyRefs[1]);
        return (RuleStateAdapter) view.getInputAdapter();
    });
    /**
     * Set by onStateChanged and cleared by saveConfig; while false, saveConfig leaves the
     * condition's list as it is.
     */
    public boolean dirty;
    /**
     * Built in onViewCreated over the list; the same instance also backs the list's scroll
     * listener.
     */
    public SwipeDismissTouchListener autoScroller;

    static {
        // Describes the checkbox at index 0 and the list view at index 1; the lazy views and the
        // adapter lookup index this array.
        ReflectiveHandle notLogicRef = new ReflectiveHandle(ConfigCondListFrg.class, "m_cbNotLogic", "getM_cbNotLogic()Landroid/widget/CheckBox;");
        propertyRefs = new DelegateProperty[]{notLogicRef, new ReflectiveHandle(ConfigCondListFrg.class, "m_lv", "getM_lv()Lcom/mobeta/android/dslv/DragSortListView;")};
        COMPANION = new Companion();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showConditionDialog(position);
    }

    @Override
    public final void saveConfig() {
        RuleStateCond target = (RuleStateCond) ruleState.getValue();
        CheckBox view = (CheckBox) notLogicCheck.resolve(this, propertyRefs[0]);
        // Negation is saved on every call, whether or not the list changed.
        target.negated = view.isChecked();
        if (dirty) {
            dirty = false;
            // Clear then addAll replaces the condition's list with the working copy in its current
            // order.
            target.ruleStates.clear();
            target.ruleStates.addAll(ruleStates);
        }
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        // Clearing first means a recreated view reloads from the condition instead of appending
        // duplicates.
        ruleStates.clear();
        ruleStates.addAll((Collection) ((RuleStateCond) ruleState.getValue()).ruleStates);
        Context ctx = requireContext();
        ((CheckBox) notLogicCheck.resolve(this, propertyRefs[0])).setChecked(((RuleStateCond) ruleState.getValue()).negated);
        DragSortListView lvTarget = (DragSortListView) listView.resolve(this, propertyRefs[1]);
        lvTarget.setFloatAlpha(0.8F);
        lvTarget.setDivider(null);
        // The empty view shows while the working list has no rows.
        lvTarget.setEmptyView(ViewFinder.findView(getView(), R.id.empty));
        blBaseGgFrgWnd.AddFooterViewForFab(ctx, lvTarget);
        // The adapter must be set before FloatViewManager is built, because getAdapter reads it
        // back from the list.
        lvTarget.setAdapter(new RuleStateAdapter(ctx));
        floatManager = new FloatViewManager(requireContext(), lvTarget, getAdapter());
        lvTarget.setFloatViewManager(floatManager);
        // Drop, swipe-removal and touch handling are wired to this fragment; the scroll listener
        // wraps the same SwipeDismissTouchListener so scrolling and swiping share state.
        lvTarget.setDropListener(new DragMoveListener2(1, this));
        autoScroller = new SwipeDismissTouchListener(lvTarget, new ItemRemovalCallback(this));
        lvTarget.setOnScrollListener(new SwipeDismissScrollListener(autoScroller));
        lvTarget.setOnTouchListener(new TouchDispatcher(1, this));
        lvTarget.setOnItemClickListener(this);
        requireViewById(R.id.add).setOnClickListener(new ClickHandler(5, this));
    }

    @Override
    public final void onStateChanged(int idx, RuleStateCond.RuleState state) {
        // Stores a fresh RuleState made from the dialog's id and state rather than the dialog's
        // own object.
        RuleStateCond.RuleState replacement = new RuleStateCond.RuleState(state.m_lId, state.m_nState);
        // An out-of-range index changes nothing, but the list is still redrawn.
        if (idx >= 0 && idx < ruleStates.size()) {
            dirty = true;
            ruleStates.set(idx, replacement);
        }
        getAdapter().notifyDataSetChanged();
    }

    public final void showConditionDialog(int pos) {
        // Invalid positions are ignored. The "ipe" tag lookup stops a second dialog from opening
        // while one is shown.
        if (pos >= 0 && pos < ruleStates.size()) {
            RuleStateCond.RuleState state = (RuleStateCond.RuleState) ruleStates.get(pos);
            FragmentManager fm = getParentFragmentManager();
            Fragment dlg = fm.findFragmentByTag("ipe");
            if (dlg == null) {
                RuleStateFragment frg = new RuleStateFragment();
                frg.setShowsDialog(true);
                frg.attachTarget(-1, this);
                // The dialog gets the state under "s" and the row position under "p", and
                // onStateChanged receives that position back.
                Pair stateEntry = new Pair<>("s", state);
                Pair[] extras = new Pair[]{stateEntry, new Pair<>("p", pos)};
                Bundle options = BundleKt.bundleOf(extras);
                frg.setArguments(options);
                BaseDialogFragment.showIfActive(this, frg, fm, "ipe");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.config_comm_list_cond_frg, container, false);
    }

    public final RuleStateAdapter getAdapter() {
        return (RuleStateAdapter) adapter.getValue();
    }

    public static final class Companion {
    }

    /**
     * Inner adapter that reads the fragment's working list directly. Ids are positions, so they
     * change when rows are reordered.
     */
    public final class RuleStateAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public RuleStateAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public final int getCount() {
            return ruleStates.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns null instead of throwing for positions outside the list.
            return position >= 0 && position < getCount() ? (RuleStateCond.RuleState) ruleStates.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = this.inflater;
            // Recycled rows are reused; new ones are inflated without attaching to the parent.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.simple_drag_list_item_2, parent, false);
            RuleStateCond.RuleState item = null;

            int pos = position;
            if (pos >= 0 && pos < getCount()) {
                item = (RuleStateCond.RuleState) ruleStates.get(pos);
            }

            if (item != null && view != null) {
                Context context = inflater.getContext();
                TextView titleView = (TextView) ViewFinder.findView(view, R.id.title);
                Profile rule = item.findRule();
                String ruleName;
                // A rule that can't be found or has no name is shown with the not-specified
                // string.
                if (rule != null && rule.name != null) {
                    ruleName = rule.name;
                } else {
                    String not_specified = context.getString(R.string.not_specified);
                    ruleName = not_specified;
                }
                titleView.setText(ruleName);
                TextView descView = (TextView) ViewFinder.findView(view, R.id.desc);
                // The second line shows the rule's chosen state as text from describeState.
                descView.setText(item.describeState(context));
            }

            return view;
        }
    }
}
