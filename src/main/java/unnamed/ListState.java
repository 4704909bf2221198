/*
 * Binds the sunrise condition held by ConfigConditionWnd to a swipeable list. onActivityCreated
 * copies the schedulers into items and wires the adapter. A tap opens EditSunriseWnd with request
 * code 100, and onActivityResult puts the returned scheduler back at its index. Edits touch only
 * items until onPause copies them into cond.schedulers, while the invert flag is written back on
 * every pause. onActivityCreated must run before the click, result and pause paths, since it sets
 * cond, items and adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaza.gphone.ap.trigger.condition.SunriseCond;
import com.lorsaza.gphone.ap.trigger.condition.SunriseCond.Scheduler;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.ap.trigger.ui.EditSunriseWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Editor of a sunrise condition ("srs"): its schedulers are edited on a working copy (add, edit in
 * EditSunriseWnd, swipe away through RemoveItemsListener) and written back on pause when changed
 * is set.
 */
public final class ListState extends BaseCondFrg {
    public SunriseCond cond;
    public CheckBox notCheckBox;
    public ArrayList<Scheduler> items;
    public BaseAdapter adapter;
    public SwipeDismissTouchListener swipeTouch;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.config_comm_list_cond_frg, container, false);
        notCheckBox = (CheckBox) ViewFinder.findView(view, R.id.not_logic);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must be a ConfigConditionWnd whose condition is a SunriseCond;
        // otherwise these casts throw.
        cond = (SunriseCond) ((ConfigConditionWnd) getActivity()).condition;
        notCheckBox.setChecked(cond.invert);
        // A separate list, so added, edited or swiped entries stay out of the condition until
        // onPause copies them in.
        items = new ArrayList<>(cond.schedulers);

        final ListView lv = (ListView) ViewFinder.findView(getView(), R.id.list);
        lv.setDivider(null);
        lv.setEmptyView(ViewFinder.findView(getView(), R.id.empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // A null items list counts as empty instead of throwing.
                return items == null ? 0 : items.size();
            }

            @Override
            public Object getItem(int position) {
                // Out-of-range positions give null, and getView then leaves the row's texts unset.
                return position >= 0 && position < getCount() ? items.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is given, otherwise inflates a new two-line
                // item.
                final View rs = null != convertView ? convertView
                        : LayoutInflater.from(getActivity()).inflate(R.layout.simple_drag_list_item_2, parent, false);
                final Scheduler ps = (Scheduler) getItem(position);
                if (ps != null) {
                    ((TextView) ViewFinder.findView(rs, R.id.title)).setText(
                            ps.getRangeText(getActivity(), Calendar.getInstance(), AppLocale.getCurrentLocale()));
                    ((TextView) ViewFinder.findView(rs, R.id.desc)).setText(ps.getRepeatText(getActivity()));
                }
                return rs;
            }
        };
        lv.setAdapter(adapter);
        // RemoveItemsListener receives the swiped positions. The same touch listener also backs
        // the scroll listener.
        swipeTouch = new SwipeDismissTouchListener(lv, new RemoveItemsListener(this));
        lv.setOnScrollListener(new SwipeDismissScrollListener(swipeTouch));
        lv.setOnTouchListener(swipeTouch);
        lv.setOnItemClickListener((parent, v, position, id) -> editScheduler(position));

        ViewFinder.findView(getView(), R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A default Scheduler is appended and opened at once. changed is already set, so
                // even if the editor is cancelled the blank entry is saved on pause.
                changed = true;
                items.add(new Scheduler());
                adapter.notifyDataSetChanged();
                editScheduler(items.size() - 1);
            }
        });
    }

    public final void editScheduler(int index) {
        if (index >= 0 && index < items.size()) {
            final Intent intent = new Intent(getActivity(), EditSunriseWnd.class);
            // The index travels with the scheduler and comes back in the result, so the right
            // entry is replaced.
            intent.putExtra(EditSunriseWnd.SCHEDULER_KEY, items.get(index));
            intent.putExtra(EditSunriseWnd.INDEX_KEY, index);
            // Request code 100 is the one onActivityResult matches.
            startActivityForResult(intent, 100, null);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the base class untouched.
        if (requestCode != 100) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            final int index = data.getIntExtra(EditSunriseWnd.INDEX_KEY, -1);
            final Scheduler ps = androidx.core.content.IntentCompat.getParcelableExtra(data, EditSunriseWnd.SCHEDULER_KEY, Scheduler.class);
            // A missing scheduler, an index of -1 (the default when the extra is absent) or one
            // past the end after removals leaves the list and changed as they are.
            if (ps != null && index >= 0 && index < items.size()) {
                changed = true;
                items.set(index, ps);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onPause() {
        // The invert checkbox is copied on every pause, whether or not the list changed.
        cond.invert = notCheckBox.isChecked();
        if (changed) {
            // Reset first so a later pause without edits does not copy again. The condition's own
            // list is refilled in place rather than replaced.
            changed = false;
            cond.schedulers.clear();
            cond.schedulers.addAll(items);
        }
        super.onPause();
    }
}
