/*
 * Edits the time schedulers of the TimeSchedulerCond held by the hosting ConfigConditionWnd.
 * onActivityCreated copies the condition's list into schedulers and wires a DragSortListView to
 * SchedulerAdapter, which renders that copy. Adding or tapping an entry opens EditTimeSchedulerWnd
 * with request code 100, passing the scheduler and its index, and onActivityResult puts the
 * returned scheduler back at that index. onPause always stores the NOT checkbox state, but copies
 * schedulers back into the condition only when modified is set.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.IntentCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.trigger.condition.TimeSchedulerCond;
import com.lorsaza.gphone.ap.trigger.condition.TimeSchedulerCond.Scheduler;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.ap.trigger.ui.EditTimeSchedulerWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Calendar;

public final class TimeSchedulerCondFrg extends BaseCondFrg implements AdapterView.OnItemClickListener {
    /**
     * Working copy of the condition's list: a separate ArrayList whose elements start out shared
     * with cond.schedulers, which stays untouched until onPause.
     */
    public ArrayList<Scheduler> schedulers;
    public SchedulerAdapter adapter;
    public SwipeDismissTouchListener touchController;
    public FloatViewManager floatManager;
    /**
     * Set when the working list changes; it gates the copy back in onPause, which also resets it.
     */
    public boolean modified;
    public CheckBox notCheckBox;
    public TimeSchedulerCond cond;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        editScheduler(position);
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();

        // The host activity must be a ConfigConditionWnd or this cast throws; cond is used again
        // in onPause.
        cond = (TimeSchedulerCond) ((ConfigConditionWnd) getActivity()).condition;

        // notCheckBox was found in onCreateView, which runs before onActivityCreated, so it is
        // already set here.
        notCheckBox.setChecked(cond.inverted);
        schedulers = new ArrayList<>(cond.schedulers);

        final DragSortListView dslv = ViewFinder.findView(getView(), R.id.list);
        dslv.setFloatAlpha(0.8f);

        dslv.setDivider(null);

        dslv.setEmptyView(ViewFinder.findView(getView(), R.id.empty));

        blBaseGgFrgWnd.AddFooterViewForFab(activity, dslv);

        adapter = new SchedulerAdapter(activity);
        dslv.setAdapter(adapter);

        floatManager = new FloatViewManager(activity, dslv, adapter);
        dslv.setFloatViewManager(floatManager);

        dslv.setDropListener(new SchedulerDropListener(this));

        // One touch listener instance is kept in touchController and is also wrapped by the scroll
        // listener.
        SwipeDismissTouchListener touchListener = new SwipeDismissTouchListener(dslv, new DragCallback(this));
        touchController = touchListener;
        SwipeDismissScrollListener scrollStateListener = new SwipeDismissScrollListener(touchListener);
        dslv.setOnScrollListener(scrollStateListener);

        dslv.setOnTouchListener(new TouchRouter(this));
        dslv.setOnItemClickListener(this);

        ViewFinder.findView(getView(), R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // modified is set before editing, so the new blank scheduler is saved on pause
                // even if the edit is cancelled; with three entries, the new one gets index 3.
                modified = true;
                schedulers.add(new Scheduler());
                final int index = schedulers.size() - 1;
                adapter.notifyDataSetChanged();
                editScheduler(index);
            }
        });
    }

    @Override
    public final void onPause() {
        cond.inverted = notCheckBox.isChecked();
        if (modified) {
            modified = false;
            ArrayList<Scheduler> list = cond.schedulers;
            // Clearing and refilling keeps the condition's own list object, so anything holding
            // that reference sees the new contents.
            list.clear();
            list.addAll(schedulers);
        }
        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code editScheduler uses; other codes go to the superclass, and for
        // 100 only RESULT_OK is acted on.
        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    if (data == null) {
                        return;
                    }
                    final int index = data.getIntExtra(EditTimeSchedulerWnd.INDEX_KEY, -1);
                    final Scheduler ps = (Scheduler) IntentCompat.getParcelableExtra(data, EditTimeSchedulerWnd.SCHEDULER_KEY, TimeSchedulerCond.Scheduler.class);
                    if (ps != null) {
                        final int count = schedulers.size();
                        // The returned scheduler replaces the entry at its original index; an
                        // index of -1 (missing extra) or one outside the current size leaves the
                        // list and modified unchanged, though the list is still refreshed.
                        if (index >= 0 && index < count) {
                            modified = true;
                            schedulers.remove(index);
                            schedulers.add(index, ps);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Return a new View to be integrated into the UI when starting to create an object
        View view = inflater.inflate(R.layout.config_comm_list_cond_frg, container, false);
        notCheckBox = ViewFinder.findView(view, R.id.not_logic);
        return view;
    }

    /**
     * Out-of-range indexes are ignored; the index travels with the scheduler so the result can go
     * back into the same slot.
     */
    public final void editScheduler(int index) {
        if (index >= 0 && index < schedulers.size()) {
            Scheduler ps = schedulers.get(index);
            Intent intent = new Intent(getActivity(), EditTimeSchedulerWnd.class);
            intent.putExtra(EditTimeSchedulerWnd.SCHEDULER_KEY, ps);
            intent.putExtra(EditTimeSchedulerWnd.INDEX_KEY, index);
            startActivityForResult(intent, 100, null);
        }
    }

    public final class SchedulerAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public SchedulerAdapter(@NonNull FragmentActivity fa) {
            this.inflater = LayoutInflater.from(fa);
        }

        @Override
        public final int getCount() {
            // schedulers is null until onActivityCreated, so the adapter reports no rows before
            // then.
            return schedulers == null ? 0 : schedulers.size();
        }

        @Override
        public final Object getItem(int position) {
            final Object that;
            if (position >= 0 && position < getCount()) {
                that = schedulers.get(position);
            } else {
                that = null;
            }
            return that;
        }

        /**
         * The position is used as the item id.
         */
        @Override
        public final long getItemId(int position) {
            return (long)position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View rs;
            // Recycled rows are reused as they are; when no scheduler exists for the position, the
            // row keeps whatever text it already had.
            if (null == convertView) {
                rs = inflater.inflate(R.layout.simple_drag_list_item_2, parent, false);
            } else {
                rs = convertView;
            }

            final FragmentActivity activity = getActivity();
            Scheduler ps;
            if (position >= 0 && position < getCount()) {
                ps = schedulers.get(position);
            } else {
                ps = null;
            }
            if (ps != null) {
                final TextView tv0 = ViewFinder.findView(rs, R.id.title);
                // The title shows the scheduler's time range, formatted with the current calendar
                // and the app locale; the description shows its days.
                tv0.setText(ps.formatRange(activity, Calendar.getInstance(), AppLocale.getCurrentLocale()));
                final TextView tv1 = ViewFinder.findView(rs, R.id.desc);
                tv1.setText(ps.getDaysText(activity));
            }

            return rs;
        }
    }
}
