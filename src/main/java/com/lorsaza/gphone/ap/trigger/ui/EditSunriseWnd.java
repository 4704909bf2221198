/*
 * Takes a SunriseCond.Scheduler and its index from the saved state or, on first start, from the
 * launch extras, and finishes when either is missing. The Host fragment, added once under the tag
 * "config", shows begin, end and repeat fields. It writes each pick straight into the activity's
 * scheduler and then refreshes. The result starts as cancelled, and finish replaces it with OK
 * carrying the index and the scheduler.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.ap.trigger.condition.SunriseCond;
import com.lorsaza.gphone.aprofile.R;

import java.util.Calendar;

import unnamed.ActivityDispatcher;
import unnamed.AdVisibilityController;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.AppLocale;
import unnamed.BaseCondFrg;
import unnamed.BaseDialogFragment3;
import unnamed.Checker;
import unnamed.DialogHelper;
import unnamed.DialogHostFragment;
import unnamed.InterstitialManager;
import unnamed.LifecycleGroupView;
import unnamed.ListItemHolder;
import unnamed.NativeAdHolder;
import unnamed.StringUtils;
import unnamed.ThemedTimePickerDialog;
import unnamed.TimeFormat;
import unnamed.WeekDayRepeatDialogFragment;

/*
 * Edits a single sunrise/sunset scheduler and returns it; leaving is held back while its range is
 * empty.
 */
public final class EditSunriseWnd extends AppBaseWnd implements InterstitialManager.Listener {
	/**
	 * The same two keys serve as launch extras, saved-state entries and result extras.
	 */
	public static final String SCHEDULER_KEY = StringUtils.concat(EditSunriseWnd.class.getName(), ".sch");
	public static final String INDEX_KEY = StringUtils.concat(EditSunriseWnd.class.getName(), ".idx");
	public SunriseCond.Scheduler scheduler;
	public int index;
	public OnBackPressedCallback backCallback;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_condition_wnd);
		SetSupportActionBar(R.id.toolbar_top);
		setResult(RESULT_CANCELED);

		// The saved state wins over the launch extras, so edits made before recreation are not
		// lost.
		final Bundle extra = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		if (extra != null) {
			scheduler = BundleCompat.getParcelable(extra, SCHEDULER_KEY, SunriseCond.Scheduler.class);
			index = extra.getInt(INDEX_KEY, -1);
		}
		// An index of -1 is the default when the key is missing.
		if (scheduler == null || index < 0) {
			finish();
			return;
		}
		backCallback = AddOnBackPressedCallback(new Checker() {
			@Override
			public boolean check() {
				// With a valid range check returns false. Otherwise it shows the zero-range error
				// and returns true.
				if (scheduler.hasValidRange()) {
					return false;
				}
				DialogHostFragment.showIfActivity(EditSunriseWnd.this, null, getString(R.string.dlg_zero_time_range_error));
				return true;
			}
		});
		final FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the existing Host, so a second one is not
		// added.
		if (fm.findFragmentByTag("config") == null) {
			AppHelpers.commitSafely(this, fm.beginTransaction().add(R.id.container, new Host(), "config"));
		}
	}

	@Override
	public final void onDestroy() {
		// This removes the listener that onStateChanged adds.
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(SCHEDULER_KEY, scheduler);
		outState.putInt(INDEX_KEY, index);
	}

	@Override
	public final void finish() {
		// When onCreate finished early, the result stays cancelled.
		if (scheduler != null && index >= 0) {
			setResult(RESULT_OK, new Intent().putExtra(INDEX_KEY, index).putExtra(SCHEDULER_KEY, scheduler));
		}
		super.finish();
	}

	/** The fields of the scheduler: begin and end (a sun event or a time of day) and the days. */
	public static final class Host extends BaseCondFrg implements ListItemHolder.OnItemClickListener {
		public LifecycleGroupView beginField, endField, repeatField;

		public final EditSunriseWnd getOuter() {
			return (EditSunriseWnd) requireActivity();
		}

		@Nullable
		@Override
		public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			final Context ctx = inflater.getContext();
			final LinearLayout root = new LinearLayout(ctx);
			root.setOrientation(LinearLayout.VERTICAL);
			beginField = new LifecycleGroupView(ctx, this, root);
			beginField.setTitle(getString(R.string.fld_begin_time_title));
			beginField.setClickListener(this);
			endField = new LifecycleGroupView(ctx, this, root);
			endField.setTitle(getString(R.string.fld_end_time_title));
			endField.setClickListener(this);
			repeatField = new LifecycleGroupView(ctx, this, root);
			repeatField.setTitle(getString(R.string.fld_repeat_title));
			repeatField.setClickListener(this);
			return root;
		}

		@Override
		public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The first refresh waits until the activity exists, since getOuter needs it to read
			// the scheduler.
			refresh();
		}

		/** Shows the scheduler's values and brings the back-press hold in line with its range. */
		public final void refresh() {
			final EditSunriseWnd wnd = getOuter();
			final SunriseCond.Scheduler s = wnd.scheduler;
			if (s == null) {
				return;
			}
			final Calendar cal = Calendar.getInstance();
			final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(wnd);
			beginField.setSummary(s.getEdgeText(wnd, timeFormat, cal, AppLocale.getCurrentLocale(), true));
			endField.setSummary(s.getEdgeText(wnd, timeFormat, cal, AppLocale.getCurrentLocale(), false));
			repeatField.setSummary(s.getRepeatText(wnd));
			new SunriseBackPressHandler(this, wnd).runOnActivity(wnd);
		}

		@Override
		public final void onItemClick2(ListItemHolder item) {
			if (getActivity() == null) {
				return;
			}
			// The fields are the ListItemHolders handed to this listener, so they are matched by
			// identity.
			if (item == beginField || item == endField) {
				showModes(item == beginField);
			} else if (item == repeatField) {
				WeekDayRepeatDialogFragment.showDialog(this, getOuter().scheduler.repeatDays, RepeatDaysDialogFragment.class);
			}
		}

		/** Modes 0..3 are sunrise, sunset, dawn and dusk; 4 is a time of day, picked next. */
		public final void showModes(final boolean begin) {
			// The array position is the stored mode. Tapping "sunset" sets mode 1.
			final String[] modes = {getString(R.string.sunrise), getString(R.string.sunset),
					getString(R.string.dawn_begin), getString(R.string.dusk_end), getString(R.string.fld_time_title)};
			new AlertDialog.Builder(requireActivity())
					.setTitle(begin ? R.string.fld_begin_time_title : R.string.fld_end_time_title)
					.setItems(modes, (d, which) -> {
						final SunriseCond.Scheduler s = getOuter().scheduler;
						if (begin) {
							s.beginMode = which;
						} else {
							s.endMode = which;
						}
						// The mode is set to 4 before the time is picked. If the picker is
						// dismissed, the earlier time stays in place.
						if (which == 4) {
							final TimePickerFragment p = new TimePickerFragment();
							final Bundle arg = new Bundle();
							arg.putBoolean("bg", begin);
							p.setArguments(arg);
							// The picker is shown in the child fragment manager, so its
							// requireParentFragment returns this Host.
							DialogHelper.DialogShower.show(getActivity(), p, getChildFragmentManager(), "TimePickerDlgFrg");
						}
						refresh();
					})
					.show();
		}

		public static final class TimePickerFragment extends BaseDialogFragment3 {
			@NonNull
			@Override
			public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
				final boolean begin = requireArguments().getBoolean("bg", true);
				final Host host = (Host) requireParentFragment();
				final SunriseCond.Scheduler s = host.getOuter().scheduler;
				// Times are seconds of the day. For example, 27000 seconds gives hour 27000 / 3600
				// = 7.
				final int secs = begin ? s.beginTime : s.endTime;
				return new ThemedTimePickerDialog(requireActivity(), (view, hour, minute) -> {
					if (begin) {
						s.beginTime = TimeFormat.toSeconds(hour, minute, 0);
					} else {
						s.endTime = TimeFormat.toSeconds(hour, minute, 0);
					}
					host.refresh();
				}, secs / 3600, TimeFormat.minutePart(secs), DateFormat.is24HourFormat(requireActivity()));
			}
		}

		public static final class RepeatDaysDialogFragment extends WeekDayRepeatDialogFragment {
			@Override
			public final void onDaysPicked(int repeat, Fragment parentFragment) {
				final Host host = (Host) parentFragment;
				// A pick with none of the low seven bits set, such as 0, shows an error and leaves
				// repeatDays unchanged.
				if ((repeat & 0x7F) == 0) {
					DialogHostFragment.show(host, host.getString(R.string.fld_repeat_title),
							host.getString(R.string.dlg_zero_repeat_day_error));
					return;
				}
				host.getOuter().scheduler.repeatDays = repeat;
				host.refresh();
			}
		}
	}

	@Nullable
	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final void onStateChanged(boolean added) {
		// The activity is added as a listener only when added is true. onDestroy removes it.
		if (added) {
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	@Override
	public final void onClosed() {
	}

	@Override
	public final String getAdUnitId() {
		return "/EditSunrise";
	}
}
