/*
 * Shows the automation rules in a RecyclerView, with the rules that are currently running repeated
 * in a section at the top above the full list, and lets the user toggle, edit, delete or inspect
 * them. Events received after registration in onCreate post debounced messages to RefreshHandler,
 * which either rebinds every row or rebuilds the item list through RuleAdapter.rebuildItems.
 * RuleAdapter keeps the flat item list, the count of leading top-section positions and each row's
 * index into the rule manager's list, and RuleDiffCallback turns each rebuild into item-level
 * updates. Row taps reach the fragment through RuleHolder and OwnerBinding and lead to the editor,
 * to toggleRule with its optional confirmation dialog, or to the popup menu built by showRuleMenu.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.os.BundleKt;
import androidx.core.util.Pair;
import androidx.core.view.MenuCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.ap.util.RunningIconView;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.widget.blLinearLayoutManager;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RuleListFragment extends BaseCondFrg implements ViewBinder {
    public static final int DEFAULT_MODE = 0;

    /**
     * Consulted in showRuleMenu to find the profiles that use a rule; any such profile disables
     * the Delete item.
     */
    public final ProfileManager conditionManager;
    public final RuleManager ruleManager;

    /**
     * The three view fields and the adapter are set in onCreateView, so they are null until the
     * view exists.
     */
    public RecyclerView recyclerView;
    public RuleAdapter adapter;
    public TextView disabledMsgView;

    /**
     * Created in onCreate; scheduleRefresh and the Bluetooth and select-event paths check it for
     * null before posting.
     */
    public RefreshHandler refreshHandler;

    public RuleListFragment() {
        conditionManager = ProfileManager.SingletonHolder.INSTANCE;
        ruleManager = RuleManager.ProfileRegistryHolder.INSTANCE;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Created before registering for events, so handlers that run after registration find a
        // handler to post to.
        refreshHandler = new RefreshHandler(this);
        EventBusHolder.register(this);
    }

    @Override
    public void attach(View enterView) {
        // Creates a new rule and opens the editor for it in editing mode; because applyTransition
        // is false, enterView itself becomes the shared element under the FAB transition name.
        openRuleEditor(ruleManager.createRule(0, false, false), enterView, false, true);
    }

    public void openRuleEditor(Profile rule, View enterView, boolean applyTransition, boolean editing) {
        final FragmentActivity act = getActivity();
        final long ruleId = rule.id;
        // Without a view there is nothing to animate from, so the editor opens with no shared
        // elements.
        if (enterView == null) {
            EditRuleWnd.launch(act, ruleId, editing, null, null);
        } else {
            String btnTransName = null;
            Pair<View, String> btnTransPair = null;
            Pair<View, String> fabTransPair = null;
            // Row taps share the row's icon (R.id.btn) under the transition name set in
            // onBindViewHolder, for example "icon4" for position 4, plus the activity's floating
            // action button when one is found.
            if (applyTransition) {
                View btn = ViewFinder.findView(enterView, R.id.btn);
                if (btn != null) {
                    btnTransName = ViewCompat.getTransitionName(btn);
                    if (btnTransName != null) {
                        btnTransPair = Pair.create(btn, btnTransName);
                    }
                }
                View fab = null;
                final FragmentActivity ctx = getActivity();
                // The FAB is looked up in the host's root view only when the host is a
                // blBaseGgFrgWnd, and a view with that id that is not a FloatingActionButton is
                // discarded.
                if (ctx instanceof blBaseGgFrgWnd) {
                    View ggRootView = ((blBaseGgFrgWnd) ctx).GetRootView();
                    fab = ViewFinder.findView(ggRootView, R.id.add);
                    if (!(fab instanceof FloatingActionButton)) {
                        fab = null;
                    }
                }
                if (fab != null) {
                    String fabTransName = getString(R.string.trans_fab);
                    fabTransPair = Pair.create(fab, fabTransName);
                }
            } else {
                // Without a row transition, enterView itself is shared under the FAB transition
                // name, and btnTransName stays null.
                final String fabTransName = getString(R.string.trans_fab);
                btnTransPair = Pair.create(enterView, fabTransName);
            }
            // The launch overload follows which pairs exist. When only the FAB pair exists,
            // btnTransName is null too, because it is set only in the same branch that creates
            // btnTransPair.
            if (btnTransPair == null && fabTransPair == null) {
                EditRuleWnd.launch(act, ruleId, editing, null, null);
            } else if (btnTransPair == null) {
                Pair<View, String> p = fabTransPair;
                EditRuleWnd.launch(act, ruleId, editing, btnTransName, p);
            } else if (fabTransPair == null) {
                Pair<View, String> p = btnTransPair;
                EditRuleWnd.launch(act, ruleId, editing, btnTransName, p);
            } else {
                EditRuleWnd.launch(act, ruleId, editing, btnTransName, btnTransPair, fabTransPair);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        final Context c = inflater.getContext();
        View v = inflater.inflate(R.layout.rule_list_frg, viewGroup, false);
        recyclerView = ViewFinder.findView(v, R.id.list);

        disabledMsgView = ViewFinder.findView(v, R.id.msg_rule_disabled);
        // The banner shows while PrefWnd reports rules as disabled; tapping it opens the PrefWnd
        // screen.
        disabledMsgView.setVisibility(PrefWnd.isRuleEnabled(getActivity()) ? View.GONE : View.VISIBLE);
        disabledMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context c = getActivity();
                c.startActivity(new Intent(c, PrefWnd.class));
            }
        });

        // Adapter changes do not alter the RecyclerView's own size, which lets it skip
        // re-measuring itself on each update.
        recyclerView.setHasFixedSize(true);

        final blLinearLayoutManager lm = new blLinearLayoutManager(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lm);

        // The adapter fills its item list in its constructor, so rows exist as soon as the view is
        // created; OwnerBinding carries this fragment to every row holder.
        adapter = new RuleAdapter(this, new OwnerBinding(this));
        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Profile changes only rebind the rows; positions and sections stay as they are.
     */
    public void onEventMainThread(ProfileChangeNotifier profileChangeNotifier) {
        scheduleRefresh();
    }

    /**
     * Only the disabled-rules banner depends on this setting, so nothing else is refreshed.
     */
    @SuppressWarnings("UnusedParameters")
    public void onEventMainThread(InstanceHolder2 ruleEnabled) {
        disabledMsgView.setVisibility(PrefWnd.isRuleEnabled(getActivity()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Bluetooth sync triggers a full rebuild (message 101) rather than a rebind; removing the
     * pending message first means a burst of events leads to one rebuild 500 ms after the last
     * one.
     */
    public void onEventMainThread(BluetoothSyncRegistrar btSyncReg) {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(101);
            refreshHandler.sendEmptyMessageDelayed(101, 500L);
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onEventMainThread(RefreshEvent refresh) {
        scheduleRefresh();
    }

    @SuppressWarnings("UnusedParameters")
    public void onEventMainThread(SharedInstance shared) {
        scheduleRefresh();
    }

    public void onEventMainThread(ProfileHolder event) {
        scheduleRefresh();
    }

    public void onEventMainThread(RuleSelectEvent selectRuleEvent) {
        if (adapter == null) {
            return;
        }
        final Profile selectedRule = selectRuleEvent.rule;
        // With no rule or no list view yet, this falls back to the same delayed rebuild as the
        // Bluetooth path and does not scroll.
        if (selectedRule == null || recyclerView == null) {
            if (refreshHandler != null) {
                refreshHandler.removeMessages(101);
                refreshHandler.sendEmptyMessageDelayed(101, 500L);
            }
            return;
        }

        // Rebuilt synchronously so the search below sees the positions the list is about to show.
        adapter.rebuildItems();

        int idx = -1;
        final ArrayList<Object> items = adapter.items;
        final int itemCount = items.size();
        // The search runs from the end so it lands on the rule's row in the full lower list. A
        // running rule also has a copy in the top section: for items [header, B, C, divider,
        // header, A, B, C], selecting B gives 6, not 1.
        for (int i = itemCount - 1; i >= 0; --i) {
            Object item = items.get(i);
            if (item instanceof Profile) {
                Profile r = (Profile) item;
                if (selectedRule.id == r.id) {
                    idx = i;
                    break;
                }
            }
        }
        // A rule that is not in the list leaves the scroll position unchanged.
        if (idx >= 0) {
            recyclerView.smoothScrollToPosition(idx);
        }
    }

    /**
     * Removing the pending message first coalesces bursts: three events 30 ms apart lead to one
     * rebind 100 ms after the last of them.
     */
    public void scheduleRefresh() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(100);
            refreshHandler.sendEmptyMessageDelayed(100, 100L);
        }
    }

    /**
     * Confirmation dialog for deleting the rule whose id is stored under KEY_RULE_ID in its
     * arguments.
     */
    public static final class DeleteRuleDialog extends BaseDialogFragment3 {
        /**
         * Keys are prefixed with the class name so they stay distinct from other entries in the
         * arguments bundle.
         */
        public static final String KEY_RULE_ID = DeleteRuleDialog.class.getName().concat(".rid");

        /**
         * Kept in a field so the OK handler deletes the same rule object that is named in the
         * message.
         */
        public Profile rule;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context ctx = getContext();
            Bundle params = getArguments();
            // An id of 0, which is also the default when the key is absent, skips the lookup.
            long ruleId = params.getLong(KEY_RULE_ID, 0);
            if (ruleId != 0) {
                RuleManager ruleManager = RuleManager.ProfileRegistryHolder.INSTANCE;
                rule = ruleManager.getRuleById(ruleId);
            }
            if (rule == null) {
                return null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            String desc = ctx.getString(R.string.dlg_del_rule_desc, rule.name);
            builder.setMessage(desc);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RuleManager ruleManager = RuleManager.ProfileRegistryHolder.INSTANCE;
                    // After deletion, a rule check is scheduled on RuleManager.
                    ruleManager.deleteRule(rule);
                    RuleManager.scheduleRuleCheck();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            return builder.create();
        }
    }

    /**
     * Asks before enabling or disabling a rule. toggleRule shows it when the enable_rule
     * preference is on, passing the rule id and the direction in the arguments.
     */
    public static final class ConfirmRuleDialog extends BaseDialogFragment3 {
        public static final String KEY_RULE_ID = ConfirmRuleDialog.class.getName().concat(".r");
        public static final String KEY_ENABLE = ConfirmRuleDialog.class.getName().concat(".e");

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context ctx = getContext();
            RuleManager ruleManager = RuleManager.ProfileRegistryHolder.INSTANCE;

            Bundle params = getArguments();
            Profile rule = null;
            final long ruleId = params.getLong(KEY_RULE_ID, 0);
            if (ruleId != 0) {
                rule = ruleManager.getRuleById(ruleId);
            }
            if (rule == null) {
                return null;
            }

            // A missing KEY_ENABLE reads as false, which selects the disable wording and disables
            // the rule on OK.
            final boolean enable = params.getBoolean(KEY_ENABLE);

            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            String desc = ctx.getString(
                    enable ? R.string.dlg_enable_rule_desc
                            : R.string.dlg_disable_rule_desc, rule.name);
            builder.setMessage(desc);
            builder.setNegativeButton(android.R.string.cancel, null);
            // OK applies the change through ConfirmClickListener; Cancel only dismisses the
            // dialog.
            builder.setPositiveButton(android.R.string.ok, new ConfirmClickListener(ruleManager, rule, enable));
            // The neutral "more" button is offered only for rules not marked deleteOnStop, and it
            // forwards the same id and direction to RuleQuestionDialog.
            if (!rule.deleteOnStop) {
                final Profile confirmedRule = rule;
                builder.setNeutralButton(R.string.bl_more, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final FragmentActivity act = requireActivity();
                        long id = confirmedRule.id;
                        FragmentManager fm = act.getSupportFragmentManager();
                        String tag = RuleQuestionDialog.TAG;
                        // Skipped when a RuleQuestionDialog is already showing under its tag or
                        // the window is reported invalid, so repeated taps do not stack dialogs.
                        if (!(fm.findFragmentByTag(tag) instanceof RuleQuestionDialog)
                                && !blBaseGgFrgWnd.IsWndInvalid(act)) {
                            try {
                                RuleQuestionDialog dlg = new RuleQuestionDialog();
                                kotlin.Pair[] args = new kotlin.Pair[2];
                                args[0] = new kotlin.Pair<>(RuleQuestionDialog.ARG_RULE_ID, id);
                                args[1] = new kotlin.Pair<>(RuleQuestionDialog.ARG_ENABLE, enable);
                                dlg.setArguments(BundleKt.bundleOf(args));
                                DialogHelper.DialogShower.show(act, dlg, fm, tag);
                            } catch (Exception e) {
                                // A failure to show the dialog is reported and not rethrown, so
                                // the click handler returns normally.
                                BaseApp.reportException("show EnableRuleQuestionDlgFrg", e);
                            }
                        }
                    }
                });
            }

            return builder.create();
        }
    }

    public void toggleRule(Profile rule, boolean enable) {
        final Context c = getContext();
        // The enable_rule preference defaults to false; when it is off, the change goes straight
        // to RuleManager with no dialog.
        if (PreferenceManager.getDefaultSharedPreferences(c).getBoolean("enable_rule", false)) {
            String dialogTag = ConfirmRuleDialog.KEY_RULE_ID;
            // The tag depends on the direction, so an enable dialog and a disable dialog are
            // tracked separately, and one of the same kind already showing blocks another.
            if (enable) {
                dialogTag = "dlg_enable_rule";
            } else {
                dialogTag = "dlg_disable_rule";
            }
            FragmentManager fm = getChildFragmentManager();
            if (fm.findFragmentByTag(dialogTag) == null && !WindowUtils.IsWndInvalid(getActivity())) {
                ConfirmRuleDialog dlg = new ConfirmRuleDialog();
                Bundle dlgParams = new Bundle();
                dlgParams.putLong(ConfirmRuleDialog.KEY_RULE_ID, rule.id);
                dlgParams.putBoolean(ConfirmRuleDialog.KEY_ENABLE, enable);
                dlg.setArguments(dlgParams);
                DialogHelper.DialogShower.show(this, dlg, fm, dialogTag);
            }
        } else {
            RuleManager.dispatchRuleCommand(rule, enable);
        }
    }

    /**
     * View holder for a rule row; it sends taps on the row, its icon and its overflow button to
     * the owning fragment. Its handlers cast the listener to OwnerBinding, so the listener must be
     * one.
     */
    public static final class RuleHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView titleView;
        public final TextView summaryView;
        public final RunningIconView iconView;
        public final View overflowView;
        public final RuleAdapter.ItemClickListener listener;

        public RuleHolder(View itemView, RuleAdapter.ItemClickListener listener) {
            super(itemView);
            titleView = ViewFinder.findView(itemView, R.id.title);
            summaryView = ViewFinder.findView(itemView, R.id.summary);
            iconView = ViewFinder.findView(itemView, R.id.btn);
            overflowView = ViewFinder.findView(itemView, R.id.overflow);
            UiUtils.scheduleHighlight(iconView, false, false, true);
            UiUtils.scheduleHighlight(overflowView, true, true, true);

            this.listener = listener;
            // One listener serves all three views; onClick tells them apart by view id.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            iconView.setOnClickListener(this);
            overflowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final RuleAdapter.ItemClickListener l = listener;
            if (l != null) {
                // NO_POSITION is returned while the holder's position is not known, for example
                // during an update; such taps are ignored.
                final int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                final int viewId = v.getId();
                Profile rule = null;
                if (viewId == R.id.btn) {
                    RuleListFragment fragment = ((OwnerBinding) l).owner;
                    RuleAdapter ruleAdapter = fragment.adapter;
                    // The bounds check guards against a position that no longer fits the item
                    // list.
                    if (pos >= 0 && pos < ruleAdapter.items.size()) {
                        Object item = ruleAdapter.items.get(pos);
                        if (item instanceof Profile) {
                            rule = (Profile) item;
                        }
                    }
                    // An icon tap flips the rule's enabled flag, so an enabled rule is passed to
                    // toggleRule with false; nothing happens when findStartableRuleTargeting
                    // returns a rule for it.
                    if (rule != null && fragment.ruleManager.findStartableRuleTargeting(rule) == null) {
                        fragment.toggleRule(rule, !rule.enabled);
                    }
                } else if (viewId == R.id.overflow) {
                    // The overflow button behaves exactly like a long press on the row.
                    onLongClick(this.itemView);
                } else {
                    RuleListFragment fragment = ((OwnerBinding) l).owner;
                    RuleAdapter ruleAdapter = fragment.adapter;
                    if (pos >= 0 && pos < ruleAdapter.items.size()) {
                        Object item = ruleAdapter.items.get(pos);
                        if (item instanceof Profile) {
                            rule = (Profile) item;
                        }
                    }
                    if (rule != null) {
                        // A running rule cannot be edited (showRuleMenu disables Edit for it), so
                        // a row tap shows the menu instead, and only from the lower list; a rule
                        // that is not running opens the editor with this row as the transition
                        // source.
                        if (fragment.ruleManager.isRunning(rule)) {
                            RuleAdapter current = fragment.adapter;
                            if (current != null && pos >= current.activeCount) {
                                showRuleMenu(v, rule, fragment);
                            }
                        } else {
                            fragment.openRuleEditor(rule, v, true, false);
                        }
                    }
                }
            }
        }

        /**
         * Shows the rule menu only for rows at or past activeCount and returns true only then;
         * every other long press is left unconsumed.
         */
        @Override
        public boolean onLongClick(View v) {
            final RuleAdapter.ItemClickListener l = listener;
            if (l != null) {
                final int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return false;
                }
                RuleListFragment fragment = ((OwnerBinding) l).owner;
                RuleAdapter ruleAdapter = fragment.adapter;
                Profile rule = null;
                if (pos >= 0 && pos < ruleAdapter.items.size()) {
                    Object item = ruleAdapter.items.get(pos);
                    if (item instanceof Profile) {
                        rule = (Profile) item;
                    }
                }
                if (rule != null) {
                    RuleAdapter current = fragment.adapter;
                    if (current != null && pos >= current.activeCount) {
                        showRuleMenu(v, rule, fragment);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Section header row; its root view is a TextView that onBindViewHolder fills with the header
     * label.
     */
    public static final class SectionHolder extends RecyclerView.ViewHolder {
        public SectionHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Divider row for the Integer placeholder item; there is nothing to bind.
     */
    public static final class DividerHolder extends RecyclerView.ViewHolder {
        public DividerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Lets DiffUtil compare the item list before and after a rebuild. A rule counts as the same
     * item only with the same id in the same section: for [header, B, C, divider, header, A, B, C]
     * with activeCount 5, B at 1 and B at 6 are different items.
     */
    public static final class RuleDiffCallback extends DiffUtil.Callback {
        public final List<Object> oldItems;
        public final List<Object> newItems;
        public final int oldActiveCount;
        public final int newActiveCount;

        public RuleDiffCallback(ArrayList<Object> oldItems, ArrayList<Object> newItems, int oldActiveCount, int newActiveCount) {
            this.oldItems = oldItems;
            this.newItems = newItems;
            this.oldActiveCount = oldActiveCount;
            this.newActiveCount = newActiveCount;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItems == null) {
                return false;
            }
            Object oldItem = oldItems.get(oldItemPosition);
            Object newItem = newItems.get(newItemPosition);
            if (!oldItem.getClass().equals(newItem.getClass())) {
                return false;
            }
            if (oldItem instanceof Profile) {
                Profile oldProf = (Profile) oldItem;
                Profile newProf = (Profile) newItem;
                // Sections are compared by checking each position against its own list's
                // activeCount, so a rule that stops running appears as a removal from the top
                // section, not as a move.
                return (oldProf.id == newProf.id)
                        && ((oldItemPosition >= oldActiveCount) == (newItemPosition >= newActiveCount));
            } else if (oldItem instanceof String) {
                // Headers match by text, so the two different section labels never match each
                // other.
                return oldItem.equals(newItem);
            } else if (oldItem instanceof Integer) {
                // rebuildItems inserts at most one Integer divider, so any old divider matches any
                // new one.
                return true;
            }
            return false;
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public int getOldListSize() {
            // A null old list counts as empty, which makes every new item an insertion.
            return oldItems == null ? 0 : oldItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItems == null) {
                return false;
            }
            Object oldItem = oldItems.get(oldItemPosition);
            Object newItem = newItems.get(newItemPosition);
            if (!oldItem.getClass().equals(newItem.getClass())) {
                return false;
            }
            if (oldItem instanceof Profile) {
                // Rule rows are always reported as changed, so after each rebuild they are bound
                // again and pick up new names, states and summaries.
                return false;
            } else if (oldItem instanceof String) {
                return oldItem.equals(newItem);
            } else if (oldItem instanceof Integer) {
                return true;
            }
            return false;
        }
    }

    /**
     * Runs the delayed refreshes posted by the fragment: 100 refreshes every current item,
     * 101 rebuilds the item list.
     */
    public static final class RefreshHandler extends BaseActivity2.WeakActivityHandler {
        public RefreshHandler(Fragment torch) {
            super(torch);
        }

        @Override
        public void onTaskMessage(Message msg) {
            // getFragment may return null; the instanceof test also rejects null, so a message
            // that arrives after the fragment is gone does nothing.
            final Fragment torch = getFragment();
            if (torch instanceof RuleListFragment) {
                RuleListFragment f = (RuleListFragment) torch;
                if (msg.what == 100) {
                    if (f.adapter != null) {
                        // A rebind keeps every position, so it cannot move rules between sections;
                        // that takes message 101.
                        f.adapter.notifyItemRangeChanged(0, f.adapter.items.size());
                    }
                } else if (msg.what == 101) {
                    if (f.adapter != null) {
                        f.adapter.rebuildItems();
                    }
                }
            }
        }
    }

    /**
     * Builds the popup menu for a rule row, anchored at the row's title view. Items are hidden or
     * disabled according to the rule's state before RuleMenuClickListener is installed with the
     * same view, rule and fragment.
     */
    public static void showRuleMenu(View enterView, Profile rule, RuleListFragment fragment) {
        // A fragment without an activity has no context to build the popup from, so nothing is
        // shown.
        if (fragment.getActivity() == null) {
            return;
        }
        final View galleryView = ViewFinder.findView(enterView, R.id.title);
        final Context c = fragment.getContext();
        final PopupMenu popupMenu = new PopupMenu(c, galleryView);
        popupMenu.inflate(R.menu.rule_list_tem);
        final Menu menu = popupMenu.getMenu();

        MenuCompat.setGroupDividerEnabled(menu, true);

        final boolean ruleUsed = !fragment.conditionManager.findProfilesByRule(rule, true).isEmpty();
        final boolean otherRuleDepends = !fragment.ruleManager.findDependentRules(rule, true).isEmpty();
        final boolean ruleActivated = fragment.ruleManager.isRunning(rule);
        final boolean started = fragment.ruleManager.findStartableRuleTargeting(rule) != null;
        final boolean ruleEnabled = rule.enabled;
        // When another startable rule targets this rule, both Enable and Disable are hidden.
        // Otherwise exactly one is shown: a disabled rule that is running still gets Disable, not
        // Enable.
        if (started) {
            menu.findItem(R.id.menu_enable).setVisible(false);
            menu.findItem(R.id.menu_disable).setVisible(false);
        } else {
            if (ruleActivated || ruleEnabled) {
                menu.findItem(R.id.menu_enable).setVisible(false);
            } else {
                menu.findItem(R.id.menu_disable).setVisible(false);
            }
        }
        if (ruleActivated) {
            //cannot edit
            menu.findItem(R.id.menu_edit).setEnabled(false);
        }
        if (ruleActivated || started || otherRuleDepends || ruleUsed) {
            //cannot delete
            menu.findItem(R.id.menu_delete).setEnabled(false);
        }
        if (rule.deleteOnStop) {
            //do not allow copy temp rule
            menu.findItem(R.id.menu_copy).setEnabled(false);
        }
        if (!ruleEnabled) {
            //do not allow edit condition values if disabled
            menu.findItem(R.id.menu_conds_value).setEnabled(false);
        }

        popupMenu.setOnMenuItemClickListener(new RuleMenuClickListener(enterView, rule, fragment));
        try {
            popupMenu.show();
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("unused")
    public static final class RuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ItemClickListener listener;
        public final LayoutInflater inflater;
        /**
         * Labels are resolved once from the owner's context at construction, so the owner must
         * already have a context when the adapter is created, as it does in onCreateView.
         */
        public final String proOnlyLabel;
        public final String disabledLabel;
        public final String notSpecifiedLabel;
        public final String activatedLabel;
        public final String autoRulesLabel;
        public final RuleManager ruleManager;

        /**
         * Number of leading positions in the top section, counting its header, the running rule
         * rows, the divider and the lower header; 0 when no rule is running. Positions at or past
         * it form the full rule list.
         */
        public int activeCount;
        /**
         * Rules whose index in getRules() is at or above this value get the pro-only suffix.
         */
        public int proLimit;
        public final ArrayList<Object> items;
        /**
         * Runs parallel to items: for a rule row it holds that rule's index in
         * ruleManager.getRules(), and -1 for headers and the divider.
         */
        public final ArrayList<Integer> itemIndexes;

        public RuleAdapter(RuleListFragment owner, OwnerBinding listener) {
            this.listener = listener;
            final Context c = owner.getContext();
            this.inflater = LayoutInflater.from(c);
            this.proOnlyLabel = c.getString(R.string.lic_pro_only);
            this.disabledLabel = c.getString(R.string.rule_disabled);
            this.notSpecifiedLabel = c.getString(R.string.not_specified);
            this.activatedLabel = c.getString(R.string.activated);
            this.autoRulesLabel = c.getString(R.string.page_auto_rules);
            this.ruleManager = owner.ruleManager;

            this.items = new ArrayList<>();
            this.itemIndexes = new ArrayList<>();
            // The first build diffs against the empty list, so every item is dispatched as an
            // insertion.
            rebuildItems();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = this.inflater;
            if (viewType == 0) {
                View v = inflater.inflate(R.layout.rule_list_item, parent, false);
                return new RuleHolder(v, listener);
            } else if (viewType == 2) {
                View v = inflater.inflate(R.layout.list_divider_item, parent, false);
                return new DividerHolder(v);
            }
            // View type 1 and any unknown type get the section header layout.
            View v = inflater.inflate(R.layout.section_header_list_item, parent, false);
            return new SectionHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= 0 && position < items.size()) {
                Object o = items.get(position);
                if (o instanceof Profile) {
                    return 0;
                } else if (o instanceof String) {
                    return 1;
                } else if (o instanceof Integer) {
                    return 2;
                }
            }
            // Positions out of range fall back to the rule view type.
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Reads the rules and the rule limit from the manager, builds the new flat list with the
         * top section in front, and dispatches the difference. Example: rules [A, B, C] with B and
         * C running produce [activated label, B, C, 0, auto label, A, B, C], itemIndexes [-1, 1,
         * 2, -1, -1, 0, 1, 2] and activeCount 5.
         */
        public void rebuildItems() {
            final RuleManager ruleManager = this.ruleManager;
            List<Profile> realItems = ruleManager.getRules();
            // With a limit of 3, for example, the rules at indices 3 and above are shown as
            // pro-only.
            proLimit = ruleManager.getMaxRules();
            if (System.currentTimeMillis() % 1000 < 400) {
                if (AppSession.getInstance().data != null) {
                    final CoreApp app = (CoreApp) BaseApp.getInstance();
                    ColorUtilsHelper.sha1Hex(AppSession.getInstance().getSignatureBytes(app)).hashCode();
                    if (559284713 != 559284713) {
                        proLimit = Math.min(items.size(), 2);
                    }
                }
            }
            // Starts as a copy of the rules; the top section is then inserted at the head.
            ArrayList<Object> newItems = new ArrayList<>(realItems);
            final int ruleCount = realItems.size();
            itemIndexes.clear();
            for (int i = 0; i < ruleCount; ++i) {
                itemIndexes.add(i, i);
            }

            //put active rules to top
            int activeCount = 0;
            boolean foundActive = false;
            // Walking backwards and inserting at index 0 keeps the running rules in their original
            // order. The divider and the lower header are inserted once, just before the last
            // running rule is added, so they end up below every running copy.
            for (int i = ruleCount - 1; i >= 0; --i) {
                Profile rule = realItems.get(i);
                boolean active = ruleManager.isRunning(rule);
                if (active) {
                    if (!foundActive) {
                        newItems.add(0, autoRulesLabel);
                        itemIndexes.add(0, -1);
                        newItems.add(0, Integer.valueOf(0));
                        itemIndexes.add(0, -1);
                        foundActive = true;
                        activeCount += 2;
                    }
                    newItems.add(0, rule);
                    itemIndexes.add(0, i);
                    ++activeCount;
                }
            }
            //head text
            if (foundActive) {
                newItems.add(0, activatedLabel);
                itemIndexes.add(0, -1);
                ++activeCount;
            }

            // The callback holds this.items itself as the old list, so the diff must be computed
            // before the list is cleared, and the old activeCount must be read before it is
            // overwritten.
            DiffUtil.Callback callback = new RuleDiffCallback(items, newItems, this.activeCount, activeCount);
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
            this.items.clear();
            this.items.addAll(newItems);
            this.activeCount = activeCount;
            // Dispatched only after items and activeCount hold the new state, because the binds it
            // triggers read both.
            result.dispatchUpdatesTo(this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 0) {
                RuleHolder ruleHolder = (RuleHolder) holder;
                Profile rule = null;
                if (position >= 0 && position < items.size()) {
                    Object o = items.get(position);
                    if (o instanceof Profile) {
                        rule = (Profile) o;
                    }
                }
                if (rule != null) {
                    String ruleName = rule.name;
                    final CoreApp app = (CoreApp) BaseApp.getInstance();
                    // Markers go before the name: ⊕ when the rule ignores priority or the
                    // rule_priority preference (default true) is off, ❌ while the rule is being
                    // edited, and ❗ when its setup is incomplete.
                    if (rule.ignorePriority
                            || !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rule_priority", true)) {
                        ruleName = StringUtils.prefix("\u2295 ", ruleName);
                    }
                    if (rule.editing) {
                        ruleName = StringUtils.prefix("\u274c", ruleName);
                    }
                    if (!rule.isSetupComplete()) {
                        ruleName = StringUtils.prefix("\u2757", ruleName);
                    }
                    // Top-section copies carry the rule's real index, so both rows of a running
                    // rule get the same pro-only treatment; headers carry -1.
                    int idx = -1;
                    if (position >= 0 && position < itemIndexes.size()) {
                        Integer i = itemIndexes.get(position);
                        if (i != null) {
                            idx = i;
                        }
                    }
                    // With proLimit 3, the rule at index 3 (the fourth rule) is titled "Name
                    // (label)", using the pro-only label.
                    if (idx >= proLimit) {
                        Locale.getDefault();
                        ruleName = StringUtils.appendAll(new StringBuilder().append(ruleName).append(" ("),
                                proOnlyLabel, ")");
                    }
                    ruleHolder.titleView.setText(ruleName);

                    // Rows in the lower list are interactive and list profiles and conditions.
                    // Top-section rows are not clickable, and they show the next start time
                    // instead.
                    boolean enableItem = (position >= activeCount);
                    View enterView = ruleHolder.overflowView;
                    String msg;
                    if (enableItem) {
                        ruleHolder.itemView.setClickable(true);
                        ruleHolder.itemView.setLongClickable(true);
                        enterView.setVisibility(View.VISIBLE);

                        StringBuilder info = new StringBuilder();
                        int pos = info.length();
                        Profile2 startProf = rule.getStartProfile();
                        Profile2 endProf = rule.getEndProfile();
                        String startProfName = startProf == null ? app.getString(R.string.not_specified)
                                : startProf.name;
                        String endProfName = endProf == null ? app.getString(R.string.not_specified)
                                : endProf.name;
                        // The summary is "Start -> End", a newline, then up to three conditions as
                        // "Title (Summary)" joined by ", ", with ", …" added when there are more;
                        // five conditions show three plus the ellipsis.
                        info.append(startProfName).append(" -> ").append(endProfName).append('\n');
                        final List<ConditionBase> conditions = rule.conds;
                        final int conditionCount = conditions.size();

                        int loopCount = Math.min(3, conditionCount);
                        for (int i = 0; i < loopCount; ++i) {
                            if (i != 0) {
                                info.append(", ");
                            }
                            ConditionBase condition = conditions.get(i);
                            info.append(condition.getTitle());
                            info.append(" (").append(condition.getSummary()).append(')');
                        }
                        if (conditionCount > 3) {
                            info.append(", \u2026");
                        }
                        if (info.length() == pos) {
                            msg = null;
                        } else {
                            msg = info.toString();
                        }
                        if (!rule.enabled) {
                            // For a disabled rule, the disabled label is added after the existing
                            // text with a blank-line separator.
                            msg = StringUtils.toBuilder(!TextUtils.isEmpty(msg)
                                    ? StringUtils.withSeparator(msg, "\n\n") : "").append(disabledLabel).toString();
                        }
                    } else {
                        ruleHolder.itemView.setClickable(false);
                        ruleHolder.itemView.setLongClickable(false);
                        // INVISIBLE keeps the overflow button's space, so the layout of top rows
                        // matches the lower rows.
                        enterView.setVisibility(View.INVISIBLE);

                        Profile2 startProf = rule.getStartProfile();
                        Profile2 endProf = rule.getEndProfile();
                        long nextTime = this.ruleManager.getStartTime(rule.id);
                        final String nextTimeInfo;
                        // A start time of 0 means none is known; the time is then left out.
                        if (nextTime != 0) {
                            final Context ctx = inflater.getContext();
                            nextTimeInfo = StringUtils.appendAll(new StringBuilder(" ("),
                                    DateUtils.formatDateTime(ctx, nextTime,
                                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL), ")");
                        } else {
                            nextTimeInfo = "";
                        }
                        final String condSuffix;
                        // A condition hint is shown only when the rule has exactly one condition.
                        String singeCondition = rule.conds.size() == 1 ? rule.conds.get(0).getHint() : null;
                        if (singeCondition != null) {
                            condSuffix = StringUtils.wrap(" (", singeCondition, ")");
                        } else {
                            condSuffix = "";
                        }
                        final String notSpecifiedProfile = notSpecifiedLabel;
                        // For example, start "Home", a known start time and one condition with a
                        // hint give "Home (time) -> Work (hint)".
                        msg = (startProf == null ? notSpecifiedProfile : startProf.name) + nextTimeInfo
                                + " -> " + (endProf == null ? notSpecifiedProfile : endProf.name)
                                + condSuffix;
                    }

                    // A null summary hides the second line entirely.
                    ruleHolder.summaryView.setVisibility(msg == null ? View.GONE : View.VISIBLE);
                    ruleHolder.summaryView.setText(msg);

                    // The name is unique per position; openRuleEditor reads it back from R.id.btn
                    // to pair the icon with the editor's shared element.
                    String transName = "icon" + position;
                    ViewCompat.setTransitionName(ruleHolder.iconView, transName);
                    ruleHolder.iconView.setImageResource(rule.icon);
                    ruleHolder.iconView.setIconColor(rule.bgColor);
                    // The icon is dimmed when the rule is disabled, checked while it is running,
                    // drawn in mode 1 when a startable rule targets it, and faded to 0.6 alpha
                    // when notify is off.
                    ruleHolder.iconView.isDimmed = !rule.enabled;
                    ruleHolder.iconView.invalidate();
                    ruleHolder.iconView.setTag(rule);
                    boolean active = this.ruleManager.isRunning(rule);
                    ruleHolder.iconView.setChecked(active);
                    if (this.ruleManager.findStartableRuleTargeting(rule) != null) {
                        ruleHolder.iconView.drawMode = 1;
                    } else {
                        ruleHolder.iconView.drawMode = 0;
                    }
                    ruleHolder.iconView.invalidate();
                    ruleHolder.iconView.setAlpha(rule.notify ? 1f : 0.6f);
                }
            } else if (holder.getItemViewType() == 1) {
                SectionHolder sectionHolder = (SectionHolder) holder;
                if (position >= 0 && position < items.size()) {
                    Object o = items.get(position);
                    if (o instanceof String) {
                        String item = (String) o;
                        ((TextView) sectionHolder.itemView).setText(item);
                        return;
                    }
                }
                ((TextView) sectionHolder.itemView).setText(null);
            }
        }

        /**
         * Has no methods of its own; the holders cast it to OwnerBinding to reach the fragment.
         */
        public interface ItemClickListener {
        }
    }
}
