/*
 * Lets the user edit a battery-level condition's list of percentage ranges. onActivityCreated
 * takes the condition from the hosting ConfigConditionWnd, copies its ranges into a working list,
 * and wires a drag-sort list, swipe-to-dismiss handling and an add button to that list. Tapping a
 * row, or adding one, opens RangeEditDlgFrg, which gets the range and its index through arguments
 * and on OK hands a new range back to changeRange on its target fragment. Adding or replacing a
 * range here sets dirty; onPause always writes the negate checkbox into the condition and copies
 * the working list back only when dirty.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.ap.trigger.condition.BatteryLevelCond;
import com.lorsaza.gphone.ap.trigger.ui.ConfigConditionWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.appyvet.rangebar.RangeBar;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public final class BatteryLevelListFrg extends BaseCondFrg
		implements AdapterView.OnItemClickListener {
	public static final int DEFAULT_POS = 0;
	public BatteryLevelCond cond;
	public ArrayList<BatteryLevelCond.Range> ranges;
	public RangeAdapter adapter;
	public CheckBox notLogicCheck;
	/**
	 * Set here when a range is added or replaced; onPause clears it after copying the working list
	 * into cond.ranges.
	 */
	public boolean dirty;
	public SwipeDismissTouchListener dragSorter;
	public FloatViewManager floatManager;

	// Writes the edited values back into the condition.
	@Override
	public final void onPause() {
		cond.negate = notLogicCheck.isChecked();

		if (dirty) {
			dirty = false;
			// Clearing and refilling keeps the condition's own list object, so any code holding a
			// reference to cond.ranges sees the new contents.
			final ArrayList<BatteryLevelCond.Range> condRanges = cond.ranges;
			condRanges.clear();
			condRanges.addAll(ranges);
		}

		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		editRange(position);
	}

	public final void editRange(int pos) {
		// A position outside the working list is ignored, e.g. position 3 when there are 3 ranges,
		// so no dialog opens for a row that has no range.
		if (pos < 0 || pos >= ranges.size()) {
			return;
		}
		final BatteryLevelCond.Range range = ranges.get(pos);

		final String DLG_TAG = RangeEditDlgFrg.TAG;
		FragmentManager fm = getParentFragmentManager();
		// An editor already showing under the same tag, or an invalid window, cancels the request,
		// so a double tap does not open two editors.
		if (null != fm.findFragmentByTag(DLG_TAG)
				|| WindowUtils.IsWndInvalid(getActivity())) {
			return;
		}

		final RangeEditDlgFrg dlg = new RangeEditDlgFrg();
		Bundle args = new Bundle();
		args.putParcelable(RangeEditDlgFrg.ARG_RANGE, range);
		args.putInt(RangeEditDlgFrg.ARG_POS, pos);
		dlg.setArguments(args);
		// The dialog reports its result through the target fragment, which is how the OK button
		// reaches this fragment's changeRange.
		dlg.setTargetFragment(this, 0);
		BaseDialogFragment3.DialogShower.show(getActivity(), dlg, fm, DLG_TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.config_comm_list_cond_frg,
				container, false);
		notLogicCheck = (CheckBox) ViewFinder.findView(view, R.id.not_logic);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final FragmentActivity activity = getActivity();
		// The host activity must be a ConfigConditionWnd whose condition is a BatteryLevelCond;
		// otherwise these casts throw ClassCastException.
		cond = (BatteryLevelCond) ((ConfigConditionWnd) getActivity()).condition;

		notLogicCheck.setChecked(cond.negate);

		// Edits go to this copy, so the condition stays unchanged until onPause runs.
		ranges = new ArrayList<BatteryLevelCond.Range>(cond.ranges);

		final DragSortListView list = (DragSortListView) ViewFinder.findView(getView(), R.id.list);
		list.setFloatAlpha(0.8F);
		list.setDivider(null);
		list.setEmptyView(ViewFinder.findView(getView(), R.id.empty));
		blBaseGgFrgWnd.AddFooterViewForFab(activity, list);

		adapter = new RangeAdapter(activity);
		list.setAdapter(adapter);

		floatManager = new FloatViewManager(activity, list, adapter);
		list.setFloatViewManager(floatManager);
		list.setDropListener(new ListDropListener(this));

		dragSorter = new SwipeDismissTouchListener(
				list, new ListDismissCallback(this));
		// The same swipe listener object is handed to the scroll listener, so both work on one
		// state.
		list.setOnScrollListener(new SwipeDismissScrollListener(dragSorter));
		list.setOnTouchListener(new DualTouchListener2(this));

		list.setOnItemClickListener(this);

		final View add = ViewFinder.findView(getView(), R.id.add);

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dirty is set before the editor opens, so the new default range stays and is
				// saved at pause even if the dialog is cancelled.
				dirty = true;

				final BatteryLevelCond.Range range =
						new BatteryLevelCond.Range();
				ranges.add(range);
				// The new range is the last entry, e.g. with 2 ranges it lands at index 2; the
				// adapter is refreshed first so the row exists while the editor is open.
				final int pos = ranges.size() - 1;
				adapter.notifyDataSetChanged();

				editRange(pos);
			}
		});
	}

	/**
	 * Shows the working list; ranges is null until onActivityCreated runs, and then the count is 0.
	 */
	public final class RangeAdapter extends BaseAdapter {
		public final LayoutInflater inflater;

		public RangeAdapter(FragmentActivity ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			final ArrayList<BatteryLevelCond.Range> list = ranges;
			if (null == list) {
				return 0;
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < 0 || position >= getCount()) {
				return null;
			}
			return ranges.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids follow the row order rather than the
			// range itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (null == view) {
				view = inflater.inflate(R.layout.simple_drag_list_item_1,
						parent, false);
			}
			final BatteryLevelCond.Range range =
					(BatteryLevelCond.Range) getItem(position);
			// A null range leaves a recycled view's old title in place rather than clearing it.
			if (null != range) {
				((TextView) ViewFinder.findView(view, R.id.title))
						.setText(range.format());
			}

			return view;
		}
	}

	public static final class RangeEditDlgFrg extends BaseDialogFragment3 {
		/**
		 * The argument keys and tag are built from the class name, so editRange and onCreateDialog
		 * use the same strings.
		 */
		public static final String ARG_RANGE = RangeEditDlgFrg.class.getName() + ".range";
		public static final String ARG_POS = RangeEditDlgFrg.class.getName() + ".pos";
		public static final String TAG = RangeEditDlgFrg.class.getName();
		public BatteryLevelCond.Range range;
		public int pos;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Context ctx = requireContext();
			range = BundleCompat.getParcelable(
					requireArguments(), ARG_RANGE, BatteryLevelCond.Range.class);
			pos = requireArguments().getInt(ARG_POS);
			// Without a range argument no dialog is built and null is returned.
			if (null == range) {
				return null;
			}

			View view = LayoutInflater.from(ctx).inflate(
					R.layout.config_battery_level_cond_dlg, null, false);

			final TextView levelText = (TextView) ViewFinder.findView(view, R.id.battery_level_text);
			levelText.setText(String.format(AppLocale.getCurrentLocale(),
					"%d%% - %d%%", range.low, range.high));

			final RangeBar rangeBar = (RangeBar) ViewFinder.findView(view, R.id.battery_level_bar);
			rangeBar.setRangePinsByValue(range.low, range.high);
			rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
				@Override
				public void onRangeChangeListener(RangeBar rangeBar, int leftIndex, int rightIndex) {
					// Pin indexes become percentages by multiplying by the bar's tick interval,
					// e.g. interval 5 with indexes 4 and 16 shows "20% - 80%".
					int step = (int) rangeBar.getTickInterval();

					levelText.setText(String.format(AppLocale.getCurrentLocale(),
							"%d%% - %d%%", leftIndex * step, rightIndex * step));
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(R.string.cond_battery_level);
			builder.setView(view);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The same index-to-percent conversion builds the new range, which replaces
					// the one at the position stored from the arguments.
					int step = (int) rangeBar.getTickInterval();

					int leftIndex = rangeBar.getLeftIndex();
					int rightIndex = rangeBar.getRightIndex();

					final BatteryLevelListFrg target = (BatteryLevelListFrg) getTargetFragment();
					target.changeRange(pos,
							new BatteryLevelCond.Range(step * leftIndex, step * rightIndex));
				}
			});
			// Cancel has no listener, so the working list is left as it was.
			builder.setNegativeButton(android.R.string.cancel, null);
			return builder.create();
		}
	}

	/**
	 * Replaces the entry by removing and inserting at the same index, so order is kept; a position
	 * no longer inside the list is ignored and leaves dirty unchanged.
	 */
	private void changeRange(int pos, BatteryLevelCond.Range range) {
		int count = ranges.size();
		if (pos >= 0 && pos < count) {
			dirty = true;
			ranges.remove(pos);
			ranges.add(pos, range);
			adapter.notifyDataSetChanged();
		}
	}
}
