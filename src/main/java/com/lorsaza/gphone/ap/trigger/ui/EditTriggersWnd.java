/*
 * Lets the user view, reorder, delete and add the triggers of one Profile, found by the long id in
 * EXTRA_RID; the screen closes at once if that id is 0, absent or matches no profile.
 * TriggersAdapter reads the profile's trigger list and lets each BaseTrigger bind its own row
 * editor, while the drag-sort list, float-view manager, drop listener and swipe listener are all
 * built around that one adapter. Adding goes through AddTriggersWnd under request code 100; on
 * success the adapter is rebuilt and, if a name came back, a TriggerViewVisitor is queued for
 * after layout. Row clicks go to the clicked row's holder listener.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Collections;
import java.util.List;

import unnamed.ActivityDispatcher;
import unnamed.AppBaseWnd;
import unnamed.AdVisibilityController;
import unnamed.BaseTrigger;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.Profile;
import unnamed.RuleManager;
import unnamed.StringUtils;
import unnamed.FloatViewManager;
import unnamed.SwipeDismissTouchListener;
import unnamed.TriggersTouchListener;
import unnamed.ViewHelper;
import unnamed.ListItemHolder;
import unnamed.TriggerViewVisitor;
import unnamed.TriggerFieldView;
import unnamed.SwipeDismissScrollListener;

public final class EditTriggersWnd extends AppBaseWnd implements AdapterView.OnItemClickListener,
		InterstitialManager.Listener {

	public static final String EXTRA_RID = StringUtils.concat(EditTriggersWnd.class.getName(), ".rid");

	public Profile mTrigger;
	public DragSortListView listView;
	public SwipeDismissTouchListener scrollHelper;
	public FloatViewManager floatManager;
	public TriggersAdapter adapter;

	@Override
	public final void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100: // returned from AddTriggersWnd
			if (resultCode == RESULT_OK) {
				if (adapter != null) {
					// refresh must run before notifyDataSetChanged so the enabled array is resized
					// to the new trigger count; otherwise rows added by AddTriggersWnd would
					// report disabled.
					adapter.refresh();
					adapter.notifyDataSetChanged();
					// data may be null even on RESULT_OK, so the name lookup is guarded and the
					// visitor is only queued when a name came back.
					final String resultName = data == null ? null : data.getStringExtra(AddTriggersWnd.EXTRA_RESULT_NAME);
					if (resultName != null) {
						ViewHelper.whenLaidOut(listView,
								new TriggerViewVisitor(EditTriggersWnd.this, resultName));
					}
				}
			}
			break;
		// Only redraws rows and does not call refresh, so the enabled array keeps its previous
		// length.
		case 500:
			adapter.notifyDataSetChanged();
			break;
		}
		// super runs for every request code, after the cases above.
		super.onActivityResultFragments(requestCode, resultCode, data);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_triggers_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		final long rid;
		final Bundle bd = getIntent().getExtras();
		if (bd != null) {
			rid = bd.getLong(EXTRA_RID, 0);
		} else {
			rid = 0;
		}
		// A missing extra and an explicit 0 look the same, because getLong falls back to 0; both
		// close the screen.
		if (rid == 0) {
			finish();
			return;
		}
		mTrigger = RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(rid);
		if (mTrigger == null) {
			finish();
			return;
		}

		listView = (DragSortListView) getView(R.id.list);
		listView.setFloatAlpha(0.8f);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(getView(R.id.empty));
		blBaseGgFrgWnd.AddFooterViewForFab(this, listView);

		// Built only after mTrigger is known to be non-null, because the adapter constructor calls
		// refresh, which reads trigger.triggers at once.
		adapter = new TriggersAdapter(this, mTrigger);
		listView.setAdapter(adapter);

		// The float-view manager, drop listener and swipe callback are created after the adapter,
		// because they receive it or this activity.
		floatManager = new FloatViewManager(this, listView, adapter);
		listView.setFloatViewManager(floatManager);
		listView.setDropListener(new EditTriggersDragListener(this));
		scrollHelper = new SwipeDismissTouchListener(listView, new TriggerDeleteCallback(this));
		listView.setOnScrollListener(new SwipeDismissScrollListener(scrollHelper));
		listView.setOnTouchListener(new TriggersTouchListener(this));

		getView(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Profile rule = mTrigger;
				if (rule == null) {
					return;
				}
				final Intent intent = new Intent(EditTriggersWnd.this, AddTriggersWnd.class);
				intent.putExtra(AddTriggersWnd.EXTRA_RULE_ID, rule.id);
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	public final void onDestroy() {
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();
		// Runs only on the first resume of this instance, so the ad and the delayed dispatcher
		// post are not repeated on later resumes.
		if (GetResumeFragmentsCalledCount() == 1) {
			showAd("/Ad/EditTriggers");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public final void onStateChanged(boolean bind) {
		if (bind) {
			// Paired with removeListener in onDestroy.
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final String getAdUnitId() {
		return "/EditTriggers";
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts a list position to an adapter index; rows outside the triggers, such as headers
		// or the FAB footer, fall out of range and are ignored. Example: with 1 header, list
		// position 3 becomes item 2.
		position -= listView.getHeaderViewsCount();
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		View child = view;
		// A row may come wrapped in a DragSortItemView; the holder tag sits on its first child, not on
		// the wrapper.
		if (view instanceof DragSortItemView) {
			child = ((DragSortItemView) view).getChildAt(0);
		}
		if (child == null) {
			return;
		}
		final Object item = adapter.getItem(position);
		if (item != null) {
			// Only TriggerFieldView holders forward the click; any other tag is ignored.
			final ListItemHolder holder = (ListItemHolder) child.getTag();
			if (holder instanceof TriggerFieldView) {
				final ListItemHolder.OnItemClickListener listener = holder.listener;
				if (listener != null) {
					listener.onItemClick2(holder);
				}
			}
		}
	}

	@Override
	public final void onClosed() {
	}

	public static final class TriggersAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public EditTriggersWnd wnd;
		public List<BaseTrigger> items;
		public boolean[] enabled;

		public Profile trigger;

		public TriggersAdapter(EditTriggersWnd wnd, Profile trigger) {
			this.wnd = wnd;
			this.inflater = LayoutInflater.from(wnd);
			this.trigger = trigger;
			refresh();
		}

		public final void refresh() {
			// Collections.unmodifiableList is a read-only view, so later changes to
			// trigger.triggers show through, but enabled is sized only here: with 3 triggers it
			// has length 3, every entry true, and a fourth added row reports disabled until
			// refresh runs again.
			items = Collections.unmodifiableList(trigger.triggers);
			enabled = new boolean[items.size()];
			int i = 0;
			final boolean[] tmpEnabled = enabled;
			for (BaseTrigger t : items) {
				tmpEnabled[i++] = true;
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public BaseTrigger getItem(int position) {
			if (position < 0 || position >= items.size()) {
				return null;
			}
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so an item's id changes when rows are reordered.
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returns false because enablement is decided per position from the enabled array.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (position >= 0 && position < enabled.length) {
				return enabled[position];
			}
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.field_base_view, parent, false);
				// The background is cleared only on fresh inflation; a recycled row is passed back
				// to bindEditor as is.
				view.setBackgroundResource(0);
			}
			final BaseTrigger item = getItem(position);
			if (item != null) {
				// Each trigger fills the shared field_base_view layout with its own editor; the
				// window is passed for both of the first two arguments.
				item.bindEditor(wnd, wnd, view, trigger);
			}
			return view;
		}

	}
}
