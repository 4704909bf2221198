/*
 * Lets the user edit one TimeSchedulerCond.Scheduler, a daily window given as begin and end
 * seconds of the day plus a repeat-days bit mask. It follows the same contract as the event
 * editor: data comes from extras or saved state, RESULT_CANCELED is the default, and a finish with
 * valid data returns RESULT_OK with the index and the scheduler. SchedulerConfigFragment shares
 * the activity's scheduler object and shows begin, end and repeat rows. A time picker and a
 * repeat-days dialog, both child fragments, write their picks straight into the scheduler and
 * refresh the matching summary, each rejecting one kind of invalid input with an error dialog.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.ap.trigger.condition.TimeSchedulerCond;
import com.lorsaza.gphone.aprofile.R;

import java.util.Calendar;
import java.util.Locale;

import unnamed.DialogHelper;
import unnamed.StringUtils;
import unnamed.InterstitialManager;
import unnamed.NativeAdHolder;
import unnamed.AppHelpers;
import unnamed.AppLocale;
import unnamed.LifecycleGroupView;
import unnamed.BaseDialogFragment3;
import unnamed.ListItemHolder;
import unnamed.BaseCondFrg;
import unnamed.ActivityDispatcher;
import unnamed.ThemedTimePickerDialog;
import unnamed.ColorUtilsHelper;
import unnamed.AdVisibilityController;
import unnamed.TimeFormat;
import unnamed.WeekDayRepeatDialogFragment;
import unnamed.AppBaseWnd;
import unnamed.DialogHostFragment;

/*
 * Edit a single time scheduler and return the result.
 */
public final class EditTimeSchedulerWnd extends AppBaseWnd
	implements InterstitialManager.Listener
{
	public static final String SCHEDULER_KEY = StringUtils.concat(EditTimeSchedulerWnd.class.getName(), ".sch");
	public static final String INDEX_KEY = StringUtils.concat(EditTimeSchedulerWnd.class.getName(), ".idx");
	/**
	 * Shared by reference with SchedulerConfigFragment, so changes made in the dialogs are what
	 * finish returns.
	 */
	public TimeSchedulerCond.Scheduler scheduler;
	public int index;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.config_condition_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		setResult(RESULT_CANCELED);

		// Saved state is preferred so that edits survive recreation; with neither source the null
		// check below finishes with RESULT_CANCELED.
		Bundle extra = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
		if (extra != null){
			scheduler = BundleCompat.getParcelable(extra, SCHEDULER_KEY,
				TimeSchedulerCond.Scheduler.class);
			index = extra.getInt(INDEX_KEY, -1);
		}

		if ((scheduler == null) || (index < 0)){
			finish();
			return;
		}

		String id = "config";
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(id);
		// Only added when the FragmentManager has not already restored it, which avoids duplicates
		// after recreation.
		if (fragment == null){
			fragment = new SchedulerConfigFragment();
			FragmentTransaction tran = fm.beginTransaction();
			tran.add(R.id.container, fragment, id);
			AppHelpers.commitSafely(this, tran);
		}
	}

	@Override
	public final void onDestroy()
	{
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the edited scheduler under the same key onCreate reads, so a recreated activity
		// resumes with the user's changes.
		outState.putParcelable(SCHEDULER_KEY, scheduler);
		outState.putInt(INDEX_KEY, index);
	}

	@Override
	public final void finish()
	{
		// Every finish with valid data returns RESULT_OK, whether or not anything was changed.
		if ((scheduler != null) && (index >= 0)){
			Intent extra = new Intent();
			extra.putExtra(INDEX_KEY, index);
			extra.putExtra(SCHEDULER_KEY, scheduler);
			setResult(RESULT_OK, extra);
		}
		super.finish();
	}

	public static final class SchedulerConfigFragment extends BaseCondFrg
		implements ListItemHolder.OnItemClickListener
	{
		public TimeSchedulerCond.Scheduler scheduler;
		/**
		 * Kept as fields so that onItemClick2 can match taps by reference and the dialogs can
		 * update the summaries.
		 */
		public LifecycleGroupView beginTimeField;
		public LifecycleGroupView endTimeField;
		public LifecycleGroupView repeatField;
		public static final int defaultIndex = 0;

		public SchedulerConfigFragment()
		{
		}

		@Nullable
		@Override
		public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
		{
			Context ctx = inflater.getContext();
			LinearLayout root = new LinearLayout(ctx);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			beginTimeField = new LifecycleGroupView(ctx, this, root);
			beginTimeField.setTitle(getString(R.string.fld_begin_time_title));
			beginTimeField.setClickListener(this);

			endTimeField = new LifecycleGroupView(ctx, this, root);
			endTimeField.setTitle(getString(R.string.fld_end_time_title));
			endTimeField.setClickListener(this);

			repeatField = new LifecycleGroupView(ctx, this, root);
			repeatField.setTitle(getString(R.string.fld_repeat_title));
			repeatField.setClickListener(this);

			return root;
		}

		@Override
		public final void onActivityCreated(@Nullable Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);

			// The activity's scheduler is ready by now; a null means the activity is finishing, so
			// the rows keep no summaries.
			scheduler = ((EditTimeSchedulerWnd)requireActivity()).scheduler;
			if (scheduler == null){
				return;
			}
			FragmentActivity ctx = getActivity();
			Locale locale = AppLocale.getCurrentLocale();
			java.text.DateFormat timeFormat = ColorUtilsHelper.getLocalizedTimeFormat(ctx, locale);

			// The boolean chooses the end passed to formatTime: true for begin, false for end.
			beginTimeField.setSummary(scheduler.formatTime(ctx, timeFormat,
				Calendar.getInstance(locale), locale, true));
			endTimeField.setSummary(scheduler.formatTime(ctx, timeFormat,
				Calendar.getInstance(locale), locale, false));
			repeatField.setSummary(scheduler.getDaysText(getActivity()));
		}

		@Override
		public final void onItemClick2(ListItemHolder item)
		{
			if (getActivity() == null){
				return;
			}
			if (item == beginTimeField){
				showTimePicker(true);
			}else if (item == endTimeField){
				showTimePicker(false);
			}else if (item == repeatField){
				// Passes the current days mask and the dialog class to instantiate; the pick comes
				// back through RepeatDaysDialogFragment.onDaysPicked with this fragment as parent.
				WeekDayRepeatDialogFragment.showDialog(SchedulerConfigFragment.this, scheduler.days, RepeatDaysDialogFragment.class);
			}
		}

		public final void showTimePicker(boolean isBeginTime)
		{
			// Scheduler times are int seconds since midnight, unlike the epoch milliseconds used
			// by time events.
			int secs_of_day = isBeginTime ? scheduler.startTime : scheduler.endTime;

			FragmentManager fm = getChildFragmentManager();
			String tag = "TimePickerDlgFrg";
			// The tag check keeps repeated taps from stacking pickers; one tag serves both ends,
			// so only one picker is open at a time.
			if (fm.findFragmentByTag(tag) == null){
				SchedulerTimePickerFragment p = new SchedulerTimePickerFragment();
				Bundle arg = new Bundle();
				arg.putInt("dt", secs_of_day);
				arg.putBoolean("bg", isBeginTime);
				p.setArguments(arg);

				DialogHelper.DialogShower.show(getActivity(), p, fm, tag);
			}
		}

		public static final class SchedulerTimePickerFragment extends BaseDialogFragment3
		{
			public SchedulerTimePickerFragment()
			{
			}

			@NonNull
			@Override
			public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
			{
				FragmentActivity ctx = getActivity();
				int secs_of_day = getArguments().getInt("dt", 0);
				// The hour comes from integer division, e.g. 34200 seconds gives 9. The minute
				// comes from TimeFormat.minutePart.
				int hourOfDay = secs_of_day / 3600;
				int minute = TimeFormat.minutePart(secs_of_day);
				boolean is24 = DateFormat.is24HourFormat(ctx);
				TimePickerDialog dlg = new ThemedTimePickerDialog(ctx,
					(view, hourOfDayIn, minuteIn)->{
						int newSecsOfDay = TimeFormat.toSeconds(hourOfDayIn, minuteIn, 0);
						final SchedulerTimePickerFragment fragment = SchedulerTimePickerFragment.this;
						boolean isBeginTime = fragment.getArguments().getBoolean("bg", true);
						SchedulerConfigFragment cfgFrg =
							(SchedulerConfigFragment)fragment.getParentFragment();
						if (cfgFrg != null){
							// origValue is the opposite end of the range, which the pick must not
							// equal.
							int origValue = isBeginTime ? cfgFrg.scheduler.endTime : cfgFrg.scheduler.startTime;
							// An equal pair would leave an empty range, so an error is shown and
							// the scheduler is left unchanged.
							if (newSecsOfDay == origValue){
								DialogHostFragment.show(cfgFrg, null, cfgFrg.getString(R.string.dlg_zero_time_range_error));
								return;
							}
							// Begin may be later than end; the pair is stored as picked and no
							// ordering is enforced here.
							int begin = isBeginTime ? newSecsOfDay : origValue;
							int end = isBeginTime ? origValue : newSecsOfDay;
							TimeSchedulerCond.Scheduler scheduler = cfgFrg.scheduler;
							scheduler.startTime = begin;
							// an empty range is widened to one minute
							scheduler.endTime = (begin == end) ? begin + 60 : end;

							// Only the two time summaries are redrawn, since the repeat days did
							// not change.
							FragmentActivity ctx1 = cfgFrg.getActivity();
							Locale locale = AppLocale.getCurrentLocale();
							java.text.DateFormat timeFormat = ColorUtilsHelper.getLocalizedTimeFormat(ctx1, locale);

							cfgFrg.beginTimeField.setSummary(cfgFrg.scheduler.formatTime(ctx1, timeFormat,
								Calendar.getInstance(locale), locale, true));
							cfgFrg.endTimeField.setSummary(cfgFrg.scheduler.formatTime(ctx1, timeFormat,
								Calendar.getInstance(locale), locale, false));
						}
					}, hourOfDay, minute, is24);
				return dlg;
			}
		}

		public static final class RepeatDaysDialogFragment extends WeekDayRepeatDialogFragment
		{
			public RepeatDaysDialogFragment()
			{
			}

			@Override
			public final void onDaysPicked(int repeat, Fragment parentFragment)
			{
				SchedulerConfigFragment cfgFrg = (SchedulerConfigFragment)parentFragment;
				// Only the low seven bits are tested. If none is set, an error dialog titled like
				// the repeat row is shown and the previous days stay.
				if ((repeat & 0x7F) == 0){
					DialogHostFragment.show(cfgFrg, cfgFrg.getString(R.string.fld_repeat_title),
						cfgFrg.getString(R.string.dlg_zero_repeat_day_error));
					return;
				}

				// The whole value is stored, including any bits above the seven that were tested.
				cfgFrg.scheduler.days = repeat;
				cfgFrg.repeatField.setSummary(cfgFrg.scheduler.getDaysText(cfgFrg.getActivity()));
			}
		}
	}

	// ad
	@Nullable
	@Override
	public final NativeAdHolder CreateAdManager()
	{
		return new AdVisibilityController();
	}

	@Override
	public final void onStateChanged(boolean added)
	{
		if (added){
			// Registration happens on the added notification only and is undone in onDestroy.
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	@Override
	public final void onClosed()
	{
	}

	@Override
	public final void onResumeFragments()
	{
		super.onResumeFragments();
		// Limited to the first resume, so returning to the screen does not request the ad or post
		// to the dispatcher again.
		if (GetResumeFragmentsCalledCount() == 1){
			showAd("/Ad/EditTimeScheduler");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public final String getAdUnitId()
	{
		// Ad unit path for this window, distinct from the path given to showAd.
		return "/EditTimeScheduler";
	}
}
