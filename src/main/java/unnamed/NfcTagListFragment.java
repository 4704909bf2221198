/*
 * Fragment that edits the NFC tag list of the condition held by the hosting ConfigConditionWnd,
 * shown in a drag-sortable list. onActivityCreated copies the tags and wires the list, adapter,
 * drag, swipe and touch helpers, and the add button. The add button starts the add-tag screen with
 * request code 100. Its result either appends a new tag or replaces an equal tag in place, and
 * each such edit sets dirty.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.ap.wnd.NfcTag.AddNfcTagWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Edits a private copy of condition.tags; changes reach the condition only in onPause, and only when
 * dirty.
 */
public final class NfcTagListFragment extends BaseCondFrg {
	public DragSortListView list;
	public NfcTagAdapter adapter;
	public ArrayList<NfcHelper.NfcTag> tags;
	public NfcTagCondition condition;
	public SwipeDismissTouchListener dragScroller;
	public FloatViewManager floatManager;
	/**
	 * Set by the edits in onActivityResult and cleared in onPause once the copy has been written
	 * back.
	 */
	public boolean dirty;

	public static final int DEFAULT_FLAG = 0;

	@Override
	public void onPause() {
		if (dirty) {
			dirty = false;
			final ArrayList<NfcHelper.NfcTag> tags = this.tags;
			if (tags != null) {
				// An empty list is stored as null. A non-empty list is stored as a fresh copy, so
				// later edits to tags stay out of the condition until the next dirty pause.
				condition.tags = tags.size() != 0 ? new ArrayList<NfcHelper.NfcTag>(tags) : null;
			}
		}
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.config_nfc_tag_cond_frg, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code the add button passes to startActivityForResult.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				final String id = data == null ? null : data.getStringExtra(AddNfcTagWnd.EXTRA_ID);
				final String name = data == null ? null : data.getStringExtra(AddNfcTagWnd.EXTRA_NAME);
				final String message = data == null ? null : data.getStringExtra(AddNfcTagWnd.EXTRA_MESSAGE);
				// A missing data intent gives a null id, so both that case and an empty id are
				// ignored without marking the list dirty.
				if (TextUtils.isEmpty(id)) {
					return;
				}
				final NfcHelper.NfcTag tag = new NfcHelper.NfcTag(id, name, message);
				// indexOf relies on NfcTag equality, so an equal tag already in the list is
				// replaced at its index instead of being added twice.
				final int index = tags.indexOf(tag);
				if (index < 0) {
					int position = tags.size();
					if (position < 0 || position > tags.size()) {
						/* fail-safe */
						position = tags.size();
					}
					dirty = true;
					tags.add(position, tag);
					adapter.notifyDataSetChanged();
					// The new tag always goes to the end, because position is tags.size(), so the
					// list scrolls to the last row.
					list.setSelection(adapter.getCount() - 1);
				} else {
					int position = index;
					if (position < 0 || position >= tags.size()) {
						/* fail-safe */
						position = 0;
					}
					dirty = true;
					// Removing and then adding at the same index keeps the tag's position while
					// storing the newly built object.
					tags.remove(position);
					tags.add(position, tag);
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final FragmentActivity activity = getActivity();
		final ConfigConditionWnd wnd = (ConfigConditionWnd) activity;
		condition = (NfcTagCondition) wnd.condition;
		// A condition without tags starts from an empty list, so the adapter and onActivityResult
		// can use tags without null checks.
		tags = condition.tags;
		if (tags == null) {
			tags = new ArrayList<NfcHelper.NfcTag>();
		} else {
			tags = new ArrayList<NfcHelper.NfcTag>(tags);
		}
		list = ViewFinder.findView(getView(), R.id.list);
		list.setFloatAlpha(0.8f);
		list.setDivider(null);
		list.setEmptyView(ViewFinder.findView(getView(), R.id.empty));
		blBaseGgFrgWnd.AddFooterViewForFab(activity, list);
		adapter = new NfcTagAdapter(activity);
		list.setAdapter(adapter);

		floatManager = new FloatViewManager(activity, list, adapter);
		list.setFloatViewManager(floatManager);
		list.setDropListener(new ReorderListener(this));
		dragScroller = new SwipeDismissTouchListener(list, new DeleteSelectionListener(this));
		// The scroll listener wraps dragScroller, so scrolling and swipe handling share one
		// SwipeDismissTouchListener.
		list.setOnScrollListener(new SwipeDismissScrollListener(dragScroller));
		list.setOnTouchListener(new NfcTagListTouchListener(this));

		final View fab = ViewFinder.findView(getView(), R.id.add);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On devices where NfcHelper reports no NFC support, the button does nothing.
				if (!NfcHelper.isNfcSupported()) {
					return;
				}
				final Intent intent = new Intent(requireContext(), AddNfcTagWnd.class);
				startActivityForResult(intent, 100, null);
			}
		});
	}

	/**
	 * Reads the fragment's tags field directly, so after tags is edited, notifyDataSetChanged is
	 * enough to refresh the rows.
	 */
	public final class NfcTagAdapter extends BaseAdapter {
		public final LayoutInflater inflater;

		public NfcTagAdapter(FragmentActivity activity) {
			this.inflater = LayoutInflater.from(activity);
		}

		@Override
		public final int getCount() {
			// Reports 0 before onActivityCreated has set tags.
			if (tags == null) {
				return 0;
			}
			return tags.size();
		}

		@Override
		public final Object getItem(int position) {
			return position < 0 || position >= getCount() ? null : tags.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Row ids are positions, so an id changes when tags are reordered or removed.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(R.layout.nfc_tag_list_item, parent, false);
			}
			// Text is set only when a tag is found, so a recycled row at an out-of-range position
			// keeps its old text.
			final NfcHelper.NfcTag tag = position < 0 || position >= getCount() ? null : tags.get(position);
			if (tag != null) {
				((TextView) ViewFinder.findView(row, R.id.title)).setText(tag.name);
				((TextView) ViewFinder.findView(row, R.id.desc)).setText(tag.toDescription());
			}
			return row;
		}
	}
}
