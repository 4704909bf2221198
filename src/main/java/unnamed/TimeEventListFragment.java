/*
 * Lets the user edit the list of time events of a TimeEventCond taken from the hosting
 * ConfigConditionWnd, along with its negation checkbox. The fragment works on a copy of the
 * condition's events, and saveConfig copies that copy back only when dirty is set. A single event
 * is edited in EditTimeEventWnd, started with request code 100, and the event it returns replaces
 * the one at the index that was sent out. The list is a DragSortListView fitted with drag, drop
 * and swipe helpers.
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

import com.lorsaza.gphone.ap.trigger.condition.TimeEventCond;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.ap.trigger.ui.EditTimeEventWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public final class TimeEventListFragment extends BaseCondFrg implements AdapterView.OnItemClickListener {

	public static final int NO_POSITION = 0;

	public TimeEventCond condition;
	public CheckBox notLogicBox;

	/**
	 * True once the working copy in events has been changed by adding or editing; saveConfig
	 * copies it back and clears the flag.
	 */
	public boolean dirty;
	/**
	 * Working copy of the condition's events, created in onActivityCreated; it is null before
	 * then, which getCount tolerates.
	 */
	public ArrayList<TimeEventCond.Event> events;

	public FloatViewManager floatViewManager;
	public SwipeDismissTouchListener dragController;

	public EventAdapter adapter;

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onEdit(position);
	}

	@Override
	public final void saveConfig() {
		// Negation is saved on every call regardless of dirty, and changed is set even when
		// nothing differs.
		condition.negated = notLogicBox.isChecked();

		if (dirty) {
			dirty = false;
			// Clearing and refilling keeps the condition's own list object rather than replacing
			// it.
			ArrayList<TimeEventCond.Event> condEvents = condition.events;
			condEvents.clear();
			condEvents.addAll(events);
		}
		changed = true;
	}

	public final void onEdit(int position) {
		// Out-of-range positions are ignored. The index travels with the event so that
		// onActivityResult knows which slot to replace.
		if (position >= 0 && position < events.size()) {
			TimeEventCond.Event event = events.get(position);
			Intent wnd = new Intent(getActivity(), EditTimeEventWnd.class);
			wnd.putExtra(EditTimeEventWnd.EVENT_KEY, event);
			wnd.putExtra(EditTimeEventWnd.INDEX_KEY, position);
			startActivityForResult(wnd, 100, null);
		}
	}

	public final class EventAdapter extends BaseAdapter {

		public final LayoutInflater inflater;

		public EventAdapter(FragmentActivity activity) {
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public final int getCount() {
			// Returns 0 until onActivityCreated has created events.
			if (events == null) {
				return 0;
			}
			return events.size();
		}

		@Override
		public final Object getItem(int position) {
			if (position >= 0 && position < getCount()) {
				return events.get(position);
			} else {
				return null;
			}
		}

		@Override
		public final long getItemId(int position) {
			// Ids are positions, so an item's id changes when it moves.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only the title text is rebound.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.simple_drag_list_item_1,
					parent, false);
			}

			FragmentActivity activity = getActivity();
			TimeEventCond.Event item = (TimeEventCond.Event) getItem(position);
			if (item != null) {
				TextView title = ViewFinder.findView(convertView, R.id.title);
				title.setText(item.formatText(activity));
			}
			return convertView;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The checkbox is found here, so onActivityCreated, which sets its state, depends on this
		// having run first.
		View rootView = inflater.inflate(R.layout.config_comm_list_cond_frg, container, false);
		notLogicBox = ViewFinder.findView(rootView, R.id.not_logic);
		return rootView;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				// A missing intent, or a missing event inside it, drops the result.
				if (data == null) {
					return;
				}
				int position = data.getIntExtra(EditTimeEventWnd.INDEX_KEY, -1);
				TimeEventCond.Event event = IntentCompat.getParcelableExtra(data, EditTimeEventWnd.EVENT_KEY, TimeEventCond.Event.class);
				if (event != null) {
					// An index of -1 from a missing extra, or one no longer in range, skips the
					// replacement but still refreshes the list. Removing and then adding at the
					// same index replaces in place; for example, position 2 in a list of 5 leaves
					// the size at 5.
					if (position >= 0 && position < events.size()) {
						dirty = true;
						events.remove(position);
						events.add(position, event);
					}
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		// The host activity must be a ConfigConditionWnd holding a TimeEventCond, or these casts
		// throw ClassCastException.
		condition = (TimeEventCond) ((ConfigConditionWnd) getActivity()).condition;
		notLogicBox.setChecked(condition.negated);

		// Copying keeps edits out of the condition until saveConfig runs.
		events = new ArrayList<TimeEventCond.Event>(condition.events);
		DragSortListView lv = ViewFinder.findView(getView(), R.id.list);
		lv.setFloatAlpha(.8f);
		lv.setDivider(null);
		lv.setEmptyView(ViewFinder.findView(getView(), R.id.empty));
		blBaseGgFrgWnd.AddFooterViewForFab(activity, lv);

		adapter = new EventAdapter(activity);
		lv.setAdapter(adapter);
		floatViewManager = new FloatViewManager(activity, lv, adapter);
		lv.setFloatViewManager(floatViewManager);
		lv.setDropListener(new DragMoveListener(this));
		dragController = new SwipeDismissTouchListener(
			lv,
			new SwipeDismissCallback(this));
		lv.setOnScrollListener(new SwipeDismissScrollListener(dragController));
		lv.setOnTouchListener(new TouchForwarder(this));
		lv.setOnItemClickListener(this);

		ViewFinder.findView(getView(), R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The new default event is appended before the editor opens, so it stays in the
				// list even if the editor is cancelled.
				dirty = true;
				TimeEventCond.Event event = new TimeEventCond.Event();
				events.add(event);
				int position = events.size() - 1;
				adapter.notifyDataSetChanged();
				onEdit(position);
			}
		});
	}
}
