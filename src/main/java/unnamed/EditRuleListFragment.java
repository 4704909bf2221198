/*
 * Fragment listing rules in a drag-sortable list. RuleListAdapter takes a snapshot of the rules
 * from the RuleManager singleton, leaves out those marked deleteOnStop and counts them. Each row
 * shows the rule name, icon and colour, with a "⊕ " prefix when priority does not apply to it. The
 * fragment registers on the event bus in onCreate2 and rebuilds the snapshot on each
 * RuleSelectEvent. priorityFlag survives state saves, and onResume uses it to decide whether to
 * send a refresh command. Drops go to ListItemDropHandler and touches go to
 * EditRuleListTouchListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.util.RunningIconView;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public final class EditRuleListFragment extends BaseCondFrg {

    public static final class RuleListAdapter extends BaseAdapter {

        public final LayoutInflater inflater;
        public final RuleManager ruleManager;
        public final ArrayList<Profile> items;
        /**
         * The number of rules skipped by reloadItems because deleteOnStop is set; they are not in
         * items.
         */
        public int priorityCount;

        public RuleListAdapter(EditRuleListFragment frg) {
            inflater = LayoutInflater.from(frg.getContext());
            ruleManager = RuleManager.ProfileRegistryHolder.INSTANCE;
            items = new ArrayList<>();
            reloadItems();
        }

        public static final class ViewHolder {
            public TextView titleView;
            public RunningIconView iconView;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            // A row view is inflated only when none is recycled. Its views are cached in a
            // ViewHolder stored as the tag, so recycled rows skip findView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.edit_rule_list_item, parent, false);
                vh = new ViewHolder();
                vh.titleView = (TextView) ViewFinder.findView(convertView, R.id.title);
                vh.iconView = (RunningIconView) ViewFinder.findView(convertView, R.id.btn);
                ViewFinder.findView(convertView, R.id.drag_handler);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final TextView titleView = vh.titleView;
            final RunningIconView iconView = vh.iconView;

            final Profile ph = getItem(position);
            if (ph != null) {
                String name = ph.name;
                final CoreApp app = (CoreApp) BaseApp.getInstance();
                // "rule_priority" defaults to true. The "⊕ " prefix is added when the rule ignores
                // priority or that preference is off; a rule named "Home" with the preference off
                // shows "⊕ Home".
                if (ph.ignorePriority || !PreferenceManager.getDefaultSharedPreferences(app).
                        getBoolean("rule_priority", true)) {
                    name = "\u2295 " + name;
                }
                titleView.setText(name);
                iconView.setImageResource(ph.icon);
                iconView.setIconColor(ph.bgColor);
                // Disabled rules are drawn dimmed. Rules with notify off are drawn at 60% opacity
                // instead of full.
                iconView.isDimmed = !ph.enabled;
                iconView.invalidate();
                if (ph.notify) {
                    iconView.setAlpha(1f);
                } else {
                    iconView.setAlpha(0.6f);
                }
            } else {
                // Reached only for positions outside items, which getItem maps to null.
                iconView.setTag(null);
            }
            return convertView;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Profile getItem(int position) {
            // Out-of-range positions give null instead of throwing, and getView relies on that.
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public final long getItemId(int position) {
            // The id is the position, so ids change whenever rows are reordered or reloaded.
            return position;
        }

        @Override
        public final boolean areAllItemsEnabled() {
            // Every row reports itself as disabled, so the list treats no row as clickable or
            // selectable.
            return false;
        }

        @Override
        public final boolean isEnabled(int position) {
            return false;
        }

        /**
         * Rebuilds items and priorityCount from scratch on each call. Callers must call
         * notifyDataSetChanged afterwards for the list to show the change.
         */
        public final void reloadItems() {
            items.clear();
            priorityCount = 0;
            for (Profile ph : ruleManager.getRules()) {
                if (ph.deleteOnStop) {
                    ++priorityCount;
                } else {
                    items.add(ph);
                }
            }
        }
    }

    /**
     * Bundle key for priorityFlag, made unique by prefixing the class name.
     */
    public static final String saveStateKey =
                EditRuleListFragment.class.getName().concat("ucro");

    public RuleListAdapter adapter;
    public DragSortListView listView;
    public FloatViewManager floatViewManager;
    /**
     * Restored from saved state in onCreateView and read in onResume.
     */
    public boolean priorityFlag;

    @Override
    public final void onCreate2(Bundle state) {
        super.onCreate2(state);
        EventBusHolder.register(this);
    }

    public void onEventMainThread(RuleSelectEvent ev) {
        if (adapter != null) {
            adapter.reloadItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        state.putBoolean(saveStateKey, priorityFlag);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        final Context ctx = inflater.getContext();
        // The flag is reset on each view creation and restored only when saved state exists, so a
        // fresh fragment starts with false.
        priorityFlag = false;
        if (savedState != null) {
            priorityFlag = savedState.getBoolean(saveStateKey, false);
        }

        View rootView = inflater.inflate(R.layout.edit_rule_list_frg, container, false);
        listView = (DragSortListView) ViewFinder.findView(rootView, R.id.list);
        listView.setFloatAlpha(0.8f);
        listView.setDivider(null);
        adapter = new RuleListAdapter(this);
        listView.setAdapter(adapter);

        // The float view manager needs the adapter, so it is built only after the adapter has been
        // set on the list.
        floatViewManager = new FloatViewManager(ctx, listView, adapter);
        listView.setFloatViewManager(floatViewManager);
        listView.setDropListener(new ListItemDropHandler(this));
        return rootView;
    }

    @Override
    public final void onResume() {
        // A refresh is sent only when the flag is set, rules are enabled, and "rule_priority"
        // (default true) is on.
        if (priorityFlag) {
            final Context ctx = getHostActivity();
            if (PrefWnd.isRuleEnabled(ctx)) {
                boolean b = PreferenceManager.getDefaultSharedPreferences(ctx).
                        getBoolean("rule_priority", true);
                if (b) {
                    RuleManager.sendRefreshCommand();
                }
            }
        }
        super.onResume();
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Attached here rather than in onCreateView because it needs listView, which onCreateView
        // has already created by the time this runs.
        listView.setOnTouchListener(new EditRuleListTouchListener(this));
    }
}
