/*
 * Lets the user edit one TimeEventCond.Event (its start and end date and time, stored as epoch
 * milliseconds) and hands it back to the caller. The event and its index arrive in intent extras
 * or saved state, and every finish with valid data returns them as a RESULT_OK result.
 * EventConfigFragment takes the activity's event object by reference. Its date and time pickers
 * are child dialog fragments whose callbacks change that same object in place, so finish returns
 * the edits without any copying. Each picker callback writes the new value, refreshes the four
 * summaries and then calls enforceTimeRange so that start stays before end.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.ap.trigger.condition.TimeEventCond;
import com.lorsaza.gphone.aprofile.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.DialogHelper;
import unnamed.StringUtils;
import unnamed.ViewFinder;
import unnamed.DatePickerWrapper;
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
import unnamed.AppBaseWnd;
import unnamed.DialogHostFragment;

/*
 * Edit a single time event and return the result.
 */
public final class EditTimeEventWnd extends AppBaseWnd
	implements InterstitialManager.Listener
{
	/**
	 * The same keys are used for the incoming extras, the saved state and the result intent, so
	 * callers must read and write the result with these constants.
	 */
	public static final String EVENT_KEY = StringUtils.concat(EditTimeEventWnd.class.getName(), ".evt");
	public static final String INDEX_KEY = StringUtils.concat(EditTimeEventWnd.class.getName(), ".idx");
	/**
	 * Shared by reference with EventConfigFragment; a null event or a negative index counts as
	 * invalid input throughout the activity.
	 */
	public TimeEventCond.Event event;
	/**
	 * Returned unchanged in the result intent. It is -1 when the extras or the saved state lack
	 * it.
	 */
	public int index;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.config_condition_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		// Cancelled is the default, so any exit that skips the RESULT_OK branch in finish,
		// including the early exit below, reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		// Saved state wins over the intent so that edits made before the activity was recreated
		// are not replaced by the original extras.
		Bundle extra = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
		if (extra != null){
			event = BundleCompat.getParcelable(extra, EVENT_KEY, TimeEventCond.Event.class);
			index = extra.getInt(INDEX_KEY, -1);
		}

		// finish applies the same check, so this early exit leaves the result as RESULT_CANCELED.
		if ((event == null) || (index < 0)){
			finish();
			return;
		}

		String id = "config";
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the FragmentManager restores the tagged fragment itself; adding it
		// again would stack a second copy in the container.
		Fragment fragment = fm.findFragmentByTag(id);
		if (fragment == null){
			fragment = new EventConfigFragment();
			FragmentTransaction tran = fm.beginTransaction();
			tran.add(R.id.container, fragment, id);
			AppHelpers.commitSafely(this, tran);
		}
	}

	@Override
	public final void onDestroy()
	{
		// Undoes the registration made in onStateChanged.
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the current, possibly edited, event, which onCreate then prefers over the intent
		// extras.
		outState.putParcelable(EVENT_KEY, event);
		outState.putInt(INDEX_KEY, index);
	}

	@Override
	public final void finish()
	{
		// No separate cancel path exists: every finish with valid data returns RESULT_OK carrying
		// the current state of the event.
		if ((event != null) && (index >= 0)){
			Intent extra = new Intent();
			extra.putExtra(INDEX_KEY, index);
			extra.putExtra(EVENT_KEY, event);
			setResult(RESULT_OK, extra);
		}
		super.finish();
	}

	/**
	 * Builds the begin and end sections with date and time rows and turns row taps into picker
	 * dialogs.
	 */
	public static final class EventConfigFragment extends BaseCondFrg
		implements ListItemHolder.OnItemClickListener
	{
		/**
		 * The activity's object, not a copy; picker callbacks reach it through
		 * getParentFragment().
		 */
		public TimeEventCond.Event event;
		public LifecycleGroupView beginDateField;
		public LifecycleGroupView beginTimeField;
		public LifecycleGroupView endDateField;
		public LifecycleGroupView endTimeField;
		public static final int defaultIndex = 0;

		public EventConfigFragment()
		{
		}

		@Nullable
		@Override
		public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
		{
			Context context = inflater.getContext();
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			int layoutId = R.layout.field_section_text_view;
			int titleId = R.id.text;
			int summaryId = R.id.summary;
			int dividerId = R.id.top_divider;

			{
				// Section header for the begin rows, inflated from the shared header layout.
				View field = LayoutInflater.from(context).inflate(layoutId, root, false);
				TextView titleView = (TextView)ViewFinder.requireView(field, titleId);
				ViewFinder.requireView(field, summaryId);
				View dividerView = ViewFinder.requireView(field, dividerId);
				dividerView.setVisibility(View.VISIBLE);
				root.addView(field);

				titleView.setText(getString(R.string.fld_begin_title));
				// The begin header is the first row, so its top divider is hidden again; the end
				// header keeps its divider to separate the two sections.
				dividerView.setVisibility(View.GONE);
			}
			// The row objects are kept so that onItemClick2 can identify the tapped row by
			// reference comparison.
			beginDateField = new LifecycleGroupView(context, this, root);
			beginDateField.setTitle(getString(R.string.fld_date_title));
			beginDateField.setClickListener(this);

			beginTimeField = new LifecycleGroupView(context, this, root);
			beginTimeField.setTitle(getString(R.string.fld_time_title));
			beginTimeField.setClickListener(this);

			{
				View field = LayoutInflater.from(context).inflate(layoutId, root, false);
				TextView titleView = (TextView)ViewFinder.requireView(field, titleId);
				ViewFinder.requireView(field, summaryId);
				View dividerView = ViewFinder.requireView(field, dividerId);
				dividerView.setVisibility(View.VISIBLE);
				root.addView(field);

				titleView.setText(getString(R.string.fld_end_title));
			}
			endDateField = new LifecycleGroupView(context, this, root);
			endDateField.setTitle(getString(R.string.fld_date_title));
			endDateField.setClickListener(this);

			endTimeField = new LifecycleGroupView(context, this, root);
			endTimeField.setTitle(getString(R.string.fld_time_title));
			endTimeField.setClickListener(this);

			return root;
		}

		@Override
		public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
		{
			// The activity set event in onCreate before adding this fragment. A null here means
			// the activity is finishing, so no labels are drawn.
			event = ((EditTimeEventWnd)requireActivity()).event;
			if (event == null){
				return;
			}
			updateLabels();
		}

		/**
		 * One Date is reused for both ends and formatted with the long date format and the
		 * localized time format, so each end fills one date summary and one time summary.
		 */
		public final void updateLabels()
		{
			if (event == null){
				return;
			}
			FragmentActivity ctx = getActivity();
			Date dt = new Date();
			Locale locale = AppLocale.getCurrentLocale();
			DateFormat dtFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
			DateFormat timeFormat = ColorUtilsHelper.getLocalizedTimeFormat(ctx, locale);

			dt.setTime(event.startTime);
			beginDateField.setSummary(dtFormat.format(dt));
			beginTimeField.setSummary(timeFormat.format(dt));

			dt.setTime(event.endTime);
			endDateField.setSummary(dtFormat.format(dt));
			endTimeField.setSummary(timeFormat.format(dt));
		}

		@Override
		public final void onItemClick2(ListItemHolder item)
		{
			// Ignores taps that arrive while the fragment is detached, because the pickers need an
			// activity.
			if (getActivity() == null){
				return;
			}
			if (item == beginDateField){
				showDatePicker(true);
			}else if (item == beginTimeField){
				showTimePicker(true);
			}else if (item == endDateField){
				showDatePicker(false);
			}else if (item == endTimeField){
				showTimePicker(false);
			}
		}

		/**
		 * The dialog receives the current millisecond value as "t" and which end is being edited
		 * as "bg". The tag check keeps a quick double tap from opening two pickers. Showing it
		 * through the child manager makes this fragment its parent.
		 */
		public final void showDatePicker(boolean isBeginTime)
		{
			long time = isBeginTime ? event.startTime : event.endTime;

			FragmentManager fm = getChildFragmentManager();
			String tag = "DatePickerDlgFrg";
			if (fm.findFragmentByTag(tag) == null){
				EventDatePickerFragment p = new EventDatePickerFragment();
				Bundle arg = new Bundle();
				arg.putLong("t", time);
				arg.putBoolean("bg", isBeginTime);
				p.setArguments(arg);

				DialogHelper.DialogShower.show(requireActivity(), p, fm, tag);
			}
		}

		/**
		 * Same contract as showDatePicker, with its own tag, so a date picker and a time picker
		 * can coexist.
		 */
		public final void showTimePicker(boolean isBeginTime)
		{
			long time = isBeginTime ? event.startTime : event.endTime;

			FragmentManager fm = getChildFragmentManager();
			String tag = "TimePickerDlgFrg";
			if (fm.findFragmentByTag(tag) == null){
				EventTimePickerFragment p = new EventTimePickerFragment();
				Bundle arg = new Bundle();
				arg.putLong("t", time);
				arg.putBoolean("bg", isBeginTime);
				p.setArguments(arg);

				DialogHelper.DialogShower.show(requireActivity(), p, fm, tag);
			}
		}

		/**
		 * Runs after a picker has changed one end. When start is not before end (equal also
		 * counts), the end just edited is moved 30 minutes (1,800,000 ms) away from the other end,
		 * the labels are redrawn and an error dialog is shown. Example: end 10:00, user sets start
		 * 11:00, start becomes 9:30.
		 */
		public final void enforceTimeRange(boolean isBeginTime)
		{
			if (event.startTime >= event.endTime){
				if (isBeginTime){
					event.startTime = event.endTime - 30 * 60 * 1000;
				}else{
					event.endTime = event.startTime + 30 * 60 * 1000;
				}
				updateLabels();
				DialogHostFragment.show(EventConfigFragment.this, null, getString(R.string.dlg_illegal_time_range_error));
			}
		}

		public static final class EventDatePickerFragment extends BaseDialogFragment3
		{
			@NonNull
			@Override
			public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
			{
				FragmentActivity ctx = getActivity();
				// A missing "t" falls back to 0, the epoch.
				long time = requireArguments().getLong("t", 0L);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);
				int year = cal.get(Calendar.YEAR);
				// Calendar months are zero-based, the same convention DatePickerDialog uses, so no
				// adjustment is needed.
				int month = cal.get(Calendar.MONTH);
				int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dlg = new DatePickerWrapper(ctx, (view, yearIn, monthIn, dayOfMonthIn)->{
					final EventDatePickerFragment fragment = EventDatePickerFragment.this;
					// A missing "bg" is treated as the begin end.
					boolean isBeginTime = fragment.requireArguments().getBoolean("bg", true);
					EventConfigFragment cfgFrg = ((EventConfigFragment)fragment.getParentFragment());
					TimeEventCond.Event event = cfgFrg.event;
					if (event != null){
						// Starts from the event's current value instead of the "t" argument. Only
						// year, month and day are replaced, so the hour and minute are kept, while
						// seconds and milliseconds are zeroed.
						long time1 = isBeginTime ? event.startTime : event.endTime;
						Calendar cal1 = Calendar.getInstance();
						cal1.setTimeInMillis(time1);
						cal1.set(Calendar.YEAR, yearIn);
						cal1.set(Calendar.MONTH, monthIn);
						cal1.set(Calendar.DATE, dayOfMonthIn);
						cal1.set(Calendar.SECOND, 0);
						cal1.set(Calendar.MILLISECOND, 0);
						long newTime = cal1.getTimeInMillis();
						if (isBeginTime){
							event.startTime = newTime;
						}else{
							event.endTime = newTime;
						}
						// The labels are refreshed first; enforceTimeRange may then change a value
						// again and redraw them.
						cfgFrg.updateLabels();
						cfgFrg.enforceTimeRange(isBeginTime);
					}
				}, year, month, dayOfMonth);
				return dlg;
			}
		}

		public static final class EventTimePickerFragment extends BaseDialogFragment3
		{
			@NonNull
			@Override
			public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
			{
				FragmentActivity ctx = getActivity();
				long time = requireArguments().getLong("t", 0L);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);
				int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				// The picker follows the device's 12/24-hour setting, not the locale of the
				// summaries.
				boolean is24 = android.text.format.DateFormat.is24HourFormat(ctx);
				TimePickerDialog dlg = new ThemedTimePickerDialog(ctx,
					(view, hourOfDayIn, minuteIn)->{
						final EventTimePickerFragment fragment = EventTimePickerFragment.this;
						boolean isBeginTime = fragment.requireArguments().getBoolean("bg", true);
						EventConfigFragment cfgFrg = ((EventConfigFragment)fragment.getParentFragment());
						TimeEventCond.Event event = cfgFrg.event;
						if (event != null){
							// Only hour and minute are replaced, so the date part stays. Example:
							// start at 14:20 picked as 08:05 keeps the day and becomes
							// 08:05:00.000.
							long time1 = isBeginTime ? event.startTime : event.endTime;
							Calendar cal1 = Calendar.getInstance();
							cal1.setTimeInMillis(time1);
							cal1.set(Calendar.HOUR_OF_DAY, hourOfDayIn);
							cal1.set(Calendar.MINUTE, minuteIn);
							cal1.set(Calendar.SECOND, 0);
							cal1.set(Calendar.MILLISECOND, 0);
							long newTime = cal1.getTimeInMillis();
							if (isBeginTime){
								event.startTime = newTime;
							}else{
								event.endTime = newTime;
							}
							cfgFrg.updateLabels();
							cfgFrg.enforceTimeRange(isBeginTime);
						}
					}, hourOfDay, minute, is24);
				return dlg;
			}
		}
	}

	// ad
	@Nullable
	@Override
	public final NativeAdHolder CreateAdManager()
	{
		// Supplies the ad holder that the base window uses for this screen.
		return new AdVisibilityController();
	}

	@Override
	public final void onStateChanged(boolean added)
	{
		// Registration happens only on the added notification; onDestroy is the matching removal.
		if (added){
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
		// Limited to the first resume, so the ad is requested and the dispatcher posted only once
		// per activity instance rather than on every return to the screen.
		if (GetResumeFragmentsCalledCount() == 1){
			showAd("/Ad/EditTimeEvent");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public final String getAdUnitId()
	{
		// Ad unit path reported to the base window; it differs from the path passed to showAd
		// above.
		return "/EditTimeEvent";
	}
}
