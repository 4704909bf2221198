/*
 * Edits the calendar events of a CalendarEventCond in a drag-sortable list. onActivityCreated
 * copies the condition's events into editableEvents, binds the adapter and the drag, drop and
 * swipe helpers, and wires the add button. Item clicks and adds open EditCalendarEventWnd with the
 * event and its index, and onActivityResult puts the edited event back at that index in the copy.
 * saveConfig writes the negation checkbox back into the condition, and writes the copied list back
 * only when eventsChanged is set. onCreateView must run before onActivityCreated, because it looks
 * up the checkbox that onActivityCreated uses.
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

import androidx.core.content.IntentCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.trigger.condition.CalendarEventCond;
import com.lorsaza.gphone.ap.trigger.condition.CalendarEventCond.CalEvent;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.ap.trigger.ui.EditCalendarEventWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public final class CalendarEventListFragment extends BaseCondFrg implements AdapterView.OnItemClickListener {
    public final static int DEFAULT_INDEX = 0;
    public CalendarEventCond condition;
    public CheckBox notLogicCheckBox;
    /**
     * Working copy of the condition's events; the condition's own list changes only in saveConfig.
     */
    public ArrayList<CalEvent> editableEvents;
    /**
     * Set by the add button and by an accepted edit result; saveConfig copies editableEvents back
     * only while it is true, then clears it.
     */
    public boolean eventsChanged;
    public FloatViewManager floatViewManager;
    public SwipeDismissTouchListener sortController;
    public CalendarEventAdapter adapter;

    public final class CalendarEventAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public CalendarEventAdapter(FragmentActivity activity) {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public final int getCount() {
            // editableEvents is null until onActivityCreated, so the adapter reports an empty list
            // before then.
            if (null != editableEvents) {
                return editableEvents.size();
            }
            return 0;
        }

        @Override
        public final Object getItem(int pos) {
            // Out-of-range positions give null, and getView then leaves the row's texts untouched.
            if (pos >= 0 && pos < getCount()) {
                return editableEvents.get(pos);
            }
            return null;
        }

        @Override
        public final long getItemId(int pos) {
            return pos;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled convertView is reused; a new row is inflated only when it is null.
            if (null == view) {
                view = inflater.inflate(R.layout.simple_drag_list_item_2, parent, false);
            }

            CalEvent ev = (CalEvent) getItem(position);
            if (null != ev) {
                TextView textView = (TextView)ViewFinder.findView(view, R.id.title);
                textView.setText(ev.getDescription());

                textView = (TextView)ViewFinder.findView(view, R.id.desc);
                textView.setText(ev.getCalendarSummary());
            }
            return view;
        }
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        editEvent(pos);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.config_comm_list_cond_frg, container, false);
        notLogicCheckBox = (CheckBox) ViewFinder.findView(view, R.id.not_logic);
        return view;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // The host must be a ConfigConditionWnd whose condition is a CalendarEventCond, otherwise
        // these casts throw ClassCastException.
        condition = (CalendarEventCond) ((ConfigConditionWnd)getActivity()).condition;
        notLogicCheckBox.setChecked(condition.negate);
        // Works on a copy so that adds and edits reach the condition only through saveConfig.
        editableEvents = new ArrayList<>(condition.events);

        DragSortListView list = (DragSortListView) ViewFinder.findView(getView(), R.id.list);
        list.setFloatAlpha(0.8f);
        list.setDivider(null);
        list.setEmptyView(ViewFinder.findView(getView(), R.id.empty));
        blBaseGgFrgWnd.AddFooterViewForFab(activity, list);
        adapter = new CalendarEventAdapter(activity);
        list.setAdapter(adapter);

        floatViewManager = new FloatViewManager(activity, list, adapter);
        list.setFloatViewManager(floatViewManager);
        list.setDropListener(new ReorderDropListener(this));
        sortController = new SwipeDismissTouchListener(list, new DragCallbackImpl(this));
        list.setOnScrollListener(new SwipeDismissScrollListener(sortController));
        list.setOnTouchListener(new VibrateTouchListener(this));
        list.setOnItemClickListener(this);

        final View deferredView = ViewFinder.findView(getView(), R.id.add);
        deferredView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // A blank CalEvent is appended and opened at the last index. It stays in the list
                // if the editor is cancelled, since a non-OK result changes nothing.
                eventsChanged = true;
                CalEvent ev = new CalEvent();
                editableEvents.add(ev);
                final int pos = editableEvents.size() - 1;
                adapter.notifyDataSetChanged();
                editEvent(pos);
            }
        });
    }

    /**
     * The event and its index travel in the intent so that the result can be put back at the same
     * index; request code 100 is matched in onActivityResult. Invalid positions are ignored.
     */
    public final void editEvent(int pos) {
        if (pos >= 0 && pos < editableEvents.size()) {
            CalEvent ev = editableEvents.get(pos);

            String eventKey = EditCalendarEventWnd.EXTRA_EVENT;
            Intent intent = new Intent(getActivity(), EditCalendarEventWnd.class);
            intent.putExtra(EditCalendarEventWnd.EXTRA_EVENT, ev);
            intent.putExtra(EditCalendarEventWnd.EXTRA_INDEX, pos);
            startActivityForResult(intent, 100, null);
        }
    }

    @Override
    public final void saveConfig() {
        condition.negate = notLogicCheckBox.isChecked();
        if (eventsChanged) {
            eventsChanged = false;
            // Refills the condition's own list in place instead of replacing the reference.
            ArrayList<CalEvent> events = condition.events;
            events.clear();
            events.addAll(editableEvents);
        }

        // changed is set on every save, even when the events did not change.
        changed = true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // A result without data, or without a parcelable event, is ignored.
                    if (data == null) {
                        return;
                    }
                    int pos = data.getIntExtra(EditCalendarEventWnd.EXTRA_INDEX, -1);
                    CalEvent ev = IntentCompat.getParcelableExtra(data, EditCalendarEventWnd.EXTRA_EVENT, CalEvent.class);
                    if (ev != null) {
                        int size = editableEvents.size();
                        // Remove-then-add at the same index replaces the event; for example, pos 2
                        // in a list of 3 replaces the third. An out-of-range index drops the
                        // returned event, but the adapter is still refreshed.
                        if (pos >= 0 && pos < size) {
                            eventsChanged = true;
                            editableEvents.remove(pos);
                            editableEvents.add(pos, ev);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Other request codes go to the base fragment.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
