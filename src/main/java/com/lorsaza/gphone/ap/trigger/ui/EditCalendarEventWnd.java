/*
 * Edits one calendar-event trigger condition. The activity reads a CalEvent and its list index
 * from saved state or the launching intent, attaches a configuration fragment, and returns the
 * event with its index when it finishes. The fragment binds that same event object to checkboxes,
 * radio groups and buttons. Listener callbacks write widget changes into the event, and the update
 * methods redraw widgets from it while a suppress flag keeps those redraws from being read back as
 * edits. A nested picker dialog loads calendars from a cursor and toggles them in a set. Only when
 * OK is pressed does it store the chosen ids in the fragment's event.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.MutableLongSet;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.condition.CalendarEventCond;
import com.lorsaza.gphone.ap.wnd.EditKeywordListWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import kotlin.Unit;
import unnamed.AdVisibilityController;
import unnamed.ActivityDispatcher;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.BaseApp;
import unnamed.BaseCondFrg;
import unnamed.CalendarQueries;
import unnamed.DialogHelper;
import unnamed.InterstitialManager;
import unnamed.MinutesPickerDialog;
import unnamed.NativeAdHolder;
import unnamed.ProgressDialogFragment;
import unnamed.TextFormatter;
import unnamed.TimeFormat;
import unnamed.ViewFinder;

/**
 * The result stays CANCELED unless both the event and the index are valid when finish runs. In
 * that case finish replaces it with OK and both extras.
 */
public final class EditCalendarEventWnd extends AppBaseWnd implements
		InterstitialManager.Listener {
	/**
	 * These keys are shared by the intent extras, the saved instance state and the result intent,
	 * so all three must use the same names.
	 */
	public static final String EXTRA_EVENT = EditCalendarEventWnd.class
			.getName() + ".evt";
	public static final String EXTRA_INDEX = EditCalendarEventWnd.class
			.getName() + ".idx";
	/**
	 * The fragment assigns this same instance to its own field in onActivityCreated and changes it
	 * there, so the result built in finish carries the fragment's edits.
	 */
	public CalendarEventCond.CalEvent event;
	/**
	 * This is the event's position in the caller's list, or -1 when the extra is absent. A
	 * negative value makes the activity finish without an OK result.
	 */
	public int eventIndex;

	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final void finish() {
		// Both checks matter because onCreate calls finish when the extras are missing. In that
		// case the CANCELED result set earlier is what the caller receives.
		if (null != event && eventIndex >= 0) {
			final Intent out = new Intent();
			out.putExtra(EXTRA_INDEX, eventIndex);
			out.putExtra(EXTRA_EVENT, event);
			setResult(RESULT_OK, out);
		}
		super.finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.config_condition_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		// The default is set before any early exit, so a launch without a valid event reports
		// CANCELED.
		setResult(RESULT_CANCELED);

		// Saved state takes priority over the intent, so edits made before a recreation survive.
		// After a rotation, for example, the saved event is restored instead of the intent's
		// original.
		final Bundle extras = null != savedInstanceState ? savedInstanceState : getIntent().getExtras();
		if (null != extras) {
			event = BundleCompat.getParcelable(extras, EXTRA_EVENT,
					CalendarEventCond.CalEvent.class);
			eventIndex = extras.getInt(EXTRA_INDEX, -1);
		}

		// A missing event or a negative index closes the screen at once. The return skips adding
		// the fragment.
		if (null == event || eventIndex < 0) {
			finish();
			return;
		}

		final FragmentManager fm = getSupportFragmentManager();
		// The lookup by the "config" tag reuses a fragment restored after recreation instead of
		// adding a second copy to the container.
		CalendarEventConfigFrg calendarEventConfigFrg = (CalendarEventConfigFrg) fm
				.findFragmentByTag("config");
		if (null == calendarEventConfigFrg) {
			calendarEventConfigFrg = new CalendarEventConfigFrg();
			final FragmentTransaction fmTran = fm.beginTransaction();
			fmTran.add(R.id.container, calendarEventConfigFrg, "config");
			AppHelpers.commitSafely(this, fmTran);
		}
	}

	@Override
	public final void onDestroy() {
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This is written under the same keys as the intent extras, so onCreate reads either
		// source through one code path.
		outState.putParcelable(EXTRA_EVENT, event);
		outState.putInt(EXTRA_INDEX, eventIndex);
	}

	/**
	 * Two-way binding between the host's CalEvent and the form. The listener methods copy widget
	 * state into the event, and the update methods copy the event into widgets. The event field is
	 * only assigned in onActivityCreated, after onCreateView has wired the listeners.
	 */
	public static final class CalendarEventConfigFrg extends BaseCondFrg implements
			CompoundButton.OnCheckedChangeListener,
			RadioGroup.OnCheckedChangeListener, View.OnClickListener,
			ProgressDialogFragment.OnValueChangedListener {
		public CalendarEventCond.CalEvent event;
		public CheckBox notLogicCheck;
		public CheckBox noAllDayCheck;
		public RadioButton anyEventsRadio;
		public RadioButton keywordEventsRadio;
		public CheckBox titleCheck;
		public CheckBox descCheck;
		public CheckBox locationCheck;
		public CheckBox organizerEmailCheck;
		public CheckBox guestsEmailCheck;
		public CheckBox availabilityCheck;
		public RadioGroup availabilityGroup;
		public CheckBox accessCheck;
		public RadioGroup accessGroup;
		public Button keywordsButton;
		public Button calendarsButton;
		public Button startEarlierButton;
		public Button endLaterButton;
		/**
		 * This is true while the update methods set widgets in code, and every listener callback
		 * returns early while it is set. Without it, each setChecked call during a redraw would be
		 * written back into the event as a user edit.
		 */
		public boolean suppressListeners;

		@Override
		public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (suppressListeners) {
				return;
			}
			final int checkId = button.getId();
			if (notLogicCheck.getId() == checkId) {
				event.negated = isChecked;
			} else if (anyEventsRadio.getId() == checkId) {
				// Only the radio that becomes checked counts. The paired radio's unchecking
				// callback is ignored, so anyEvents is not flipped twice.
				if (isChecked) {
					event.anyEvents = true;
				}
			} else if (keywordEventsRadio.getId() == checkId) {
				if (isChecked) {
					event.anyEvents = false;
				}
			} else if (noAllDayCheck.getId() == checkId) {
				// The box expresses an exclusion, so its state is stored inverted: a checked box
				// means includeAllDay is false.
				event.includeAllDay = !isChecked;
			} else if (titleCheck.getId() == checkId
					|| descCheck.getId() == checkId
					|| locationCheck.getId() == checkId
					|| organizerEmailCheck.getId() == checkId
					|| guestsEmailCheck.getId() == checkId) {
				// All five boxes are re-read rather than only the toggled one, so the five content
				// bits are rebuilt from the form's full current state.
				final boolean title = titleCheck.isChecked();
				final boolean desc = descCheck.isChecked();
				final boolean location = locationCheck.isChecked();
				final boolean organizer = organizerEmailCheck.isChecked();
				final boolean guests = guestsEmailCheck.isChecked();
				// all are unchecked, check Title
				if ((!title && !desc && !location && !organizer && !guests)
						|| title) {
					// event.keywordFlags also holds the availability (8) and access (0x10) bits. Each bit
					// is set or cleared on its own so those bits survive. Example: flags 0x19 with
					// only Description checked becomes 0x1A.
					event.keywordFlags |= 1;
				} else {
					// Title is cleared only when it is unchecked and at least one other content
					// box is checked. If the user unchecks the last checked box, the Title bit is
					// set, so this handler never leaves all five bits clear.
					event.keywordFlags &= ~1;
				}
				if (desc) {
					event.keywordFlags |= 2;
				} else {
					event.keywordFlags &= ~2;
				}
				if (location) {
					event.keywordFlags |= 4;
				} else {
					event.keywordFlags &= ~4;
				}
				if (organizer) {
					event.keywordFlags |= 0x20;
				} else {
					event.keywordFlags &= ~0x20;
				}
				if (guests) {
					event.keywordFlags |= 0x40;
				} else {
					event.keywordFlags &= ~0x40;
				}
				// Pushes the bits back to the boxes, which ticks Title again after the last box
				// was cleared. The return skips updateEventTypeViews because the event type has
				// not changed.
				updateContentFlags();
				return;
			} else if (availabilityCheck.getId() == checkId
					|| accessCheck.getId() == checkId) {
				// Stores both boxes and both radio choices, then redraws so that each radio
				// group's enabled state follows its box.
				readAvailabilityAndAccess();
				updateAvailabilityAndAccessViews();
				return;
			}
			// Reached after a change to the negation box, the any/keyword radios or the all-day
			// box. The redraw enables or disables the content boxes when the event type switches.
			updateEventTypeViews();
		}

		@Override
		public final void onCheckedChanged(RadioGroup group, int checkedId) {
			if (suppressListeners) {
				return;
			}
			final int checkId = group.getId();
			if (accessGroup.getId() == checkId
					|| availabilityGroup.getId() == checkId) {
				// Only the values are stored here. No redraw is needed, because choosing a radio
				// does not change which widgets are enabled.
				readAvailabilityAndAccess();
			}
		}

		@Override
		public final void onClick(View view) {
			final int id = view.getId();
			if (id == keywordsButton.getId()) {
				// Opening the keyword editor implies keyword matching, so the type switches to
				// keywords and the radios are redrawn before the editor is launched.
				event.anyEvents = false;
				updateEventTypeViews();
				EditKeywordListWnd.launchForResult(this, event.keywords);
			} else if (id == calendarsButton.getId()) {
				final FragmentManager FM = getFragmentManager();
				// An existing picker is looked up by tag first, so a second tap or a dialog
				// restored after recreation does not stack another copy.
				CalendarPickerDialog frg = (CalendarPickerDialog) FM
						.findFragmentByTag("com.lorsaza.gphone.ap.trigger.ui.EditCalendarEventWnd$hvd$hvd");
				if (null == frg) {
					frg = new CalendarPickerDialog();
					// The dialog reaches this fragment's event through the target fragment, both
					// to read the current selection and to store the new one.
					frg.setTargetFragment(this, 0);
					DialogHelper.DialogShower.show(getHostActivity(), frg, FM,
							"com.lorsaza.gphone.ap.trigger.ui.EditCalendarEventWnd$hvd$hvd");
				}
			} else if (id == startEarlierButton.getId()) {
				// startEarlier is held in milliseconds, but the picker works in whole minutes. For
				// example, 900000 ms opens the picker at 15. The tag string comes back as the
				// referer in onValueChanged.
				MinutesPickerDialog.showFragmentDialog(this,
						getString(R.string.start_earlier),
						(int) (event.startEarlier / 60000L), "start_earlier");
			} else if (id == endLaterButton.getId()) {
				MinutesPickerDialog.showFragmentDialog(this,
						getString(R.string.end_later),
						(int) (event.endLater / 60000L), "end_later");
			}
		}

		@Override
		public final void onStart() {
			super.onStart();
		}

		public final void updateEventTypeViews() {
			suppressListeners = true;
			if (event.anyEvents) {
				anyEventsRadio.setChecked(true);
				keywordEventsRadio.setChecked(false);
			} else {
				anyEventsRadio.setChecked(false);
				keywordEventsRadio.setChecked(true);
			}
			noAllDayCheck.setChecked(!event.includeAllDay);
			// This is read from the radio that was just set, so the five content boxes are enabled
			// only in keyword mode.
			final boolean kwEnabled = keywordEventsRadio.isChecked();
			titleCheck.setEnabled(kwEnabled);
			descCheck.setEnabled(kwEnabled);
			locationCheck.setEnabled(kwEnabled);
			organizerEmailCheck.setEnabled(kwEnabled);
			guestsEmailCheck.setEnabled(kwEnabled);
			suppressListeners = false;
		}

		public final void updateContentFlags() {
			suppressListeners = true;
			final int flags = event.keywordFlags;
			// Each box shows one bit of keywordFlags. Bits 8 and 0x10 are drawn by
			// updateAvailabilityAndAccessViews instead.
			titleCheck.setChecked((flags & 1) == 1);
			descCheck.setChecked((flags & 2) == 2);
			locationCheck.setChecked((flags & 4) == 4);
			organizerEmailCheck.setChecked((flags & 0x20) == 0x20);
			guestsEmailCheck.setChecked((flags & 0x40) == 0x40);
			suppressListeners = false;
		}

		public final void updateKeywordsText() {
			final Context context = (CoreApp) BaseApp.getInstance();
			final ArrayList<String> keywords = event.keywords;
			// A null list shows the not-specified text. Any other list, including an empty one,
			// goes through joinLimited.
			keywordsButton.setText(null == keywords ? context
					.getString(R.string.not_specified) : TextFormatter
					.joinLimited(keywords));
		}

		public final void updateTimeButtons() {
			final FragmentActivity act = getHostActivity();
			startEarlierButton.setText(TimeFormat.formatDuration(act,
					event.startEarlier, 0, Integer.MAX_VALUE));
			endLaterButton.setText(TimeFormat.formatDuration(act,
					event.endLater, 0, Integer.MAX_VALUE));
		}

		/**
		 * Maps the checked radios to stored codes. Availability is busy 1, available 2, and
		 * anything else 4. The values are stored even while a box is unchecked, so the choice is
		 * kept while its condition is off.
		 */
		public final void readAvailabilityAndAccess() {
			int availability = 4;
			final int availDefCheckId = availabilityGroup
					.getCheckedRadioButtonId();
			if (availDefCheckId == R.id.busy) {
				availability = 1;
			} else if (availDefCheckId == R.id.available) {
				availability = 2;
			}
			int accessLevel = 4;
			final int accessDefCheckId = accessGroup.getCheckedRadioButtonId();
			if (accessDefCheckId == R.id.cal_public) {
				accessLevel = 2;
			} else if (accessDefCheckId != R.id.cal_private) {
				accessLevel = 1;
			}
			if (availabilityCheck.isChecked()) {
				event.keywordFlags |= 8;
			} else {
				event.keywordFlags &= ~8;
			}
			event.availability = availability;
			if (accessCheck.isChecked()) {
				event.keywordFlags |= 0x10;
			} else {
				event.keywordFlags &= ~0x10;
			}
			event.accessLevel = accessLevel;
		}

		public final void updateAvailabilityAndAccessViews() {
			suppressListeners = true;
			final int flags = event.keywordFlags;
			availabilityCheck.setChecked((flags & 8) == 8);
			final int availability = event.availability;
			// This is the reverse mapping: availability 1 is busy, 2 is available, and anything
			// else is tentative. For access, 2 is public, 4 is private, and any other value, such
			// as the 1 stored for default, selects the default radio.
			int availDefCheckId = R.id.tentative;
			if (availability == 1) {
				availDefCheckId = R.id.busy;
			} else if (availability == 2) {
				availDefCheckId = R.id.available;
			}
			availabilityGroup.check(availDefCheckId);

			accessCheck.setChecked((flags & 0x10) == 0x10);
			final int accessLevel = event.accessLevel;
			int accessDefCheckId = R.id.cal_default;
			if (accessLevel == 2) {
				accessDefCheckId = R.id.cal_public;
			} else if (accessLevel == 4) {
				accessDefCheckId = R.id.cal_private;
			}
			accessGroup.check(accessDefCheckId);

			// enable each option only while its condition is checked
			final boolean availEnabled = availabilityCheck.isChecked();
			// Disabling a RadioGroup does not disable its child buttons, so each child is switched
			// on its own to match the box.
			final int availCount = availabilityGroup.getChildCount();
			for (int i = 0; i < availCount; i++) {
				availabilityGroup.getChildAt(i).setEnabled(availEnabled);
			}
			availabilityGroup.setEnabled(availEnabled);
			final boolean accessEnabled = accessCheck.isChecked();
			final int accessCount = accessGroup.getChildCount();
			for (int i = 0; i < accessCount; i++) {
				accessGroup.getChildAt(i).setEnabled(accessEnabled);
			}
			accessGroup.setEnabled(accessEnabled);
			suppressListeners = false;
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final View frgView = inflater.inflate(
					R.layout.config_calendar_event_frg, container, false);
			notLogicCheck = (CheckBox) ViewFinder.findView(frgView, R.id.not_logic);

			calendarsButton = (Button) ViewFinder.findView(frgView, R.id.calendars);
			noAllDayCheck = (CheckBox) ViewFinder.findView(frgView, R.id.no_all_day);
			anyEventsRadio = (RadioButton) ViewFinder.findView(frgView, R.id.any_events);
			keywordEventsRadio = (RadioButton) ViewFinder.findView(frgView, R.id.keyword_events);

			keywordsButton = (Button) ViewFinder.findView(frgView, R.id.keywords);
			titleCheck = (CheckBox) ViewFinder.findView(frgView, R.id.title);
			descCheck = (CheckBox) ViewFinder.findView(frgView, R.id.desc);
			locationCheck = (CheckBox) ViewFinder.findView(frgView, R.id.location);
			organizerEmailCheck = (CheckBox) ViewFinder
					.findView(frgView, R.id.organizer_email);
			// The label is built at runtime from two string resources as "first (second)".
			// Locale.US only fixes the format pattern and does not affect the resource text.
			organizerEmailCheck.setText(String.format(Locale.US,
					"%s (%s)",
					getResources().getText(R.string.organizer),
					getResources().getText(
							R.string.bl_menu_email)));
			guestsEmailCheck = (CheckBox) ViewFinder.findView(frgView, R.id.guests_email);
			guestsEmailCheck.setText(String.format(Locale.US,
					"%s (%s)",
					getResources().getText(R.string.guests),
					getResources().getText(
							R.string.bl_menu_email)));
			availabilityCheck = (CheckBox) ViewFinder.findView(frgView, R.id.availability);
			availabilityGroup = (RadioGroup) ViewFinder.findView(frgView, R.id.availability_opts);
			accessCheck = (CheckBox) ViewFinder.findView(frgView, R.id.access);
			accessGroup = (RadioGroup) ViewFinder.findView(frgView, R.id.access_opts);
			startEarlierButton = (Button) ViewFinder.findView(frgView, R.id.start_earlier);
			endLaterButton = (Button) ViewFinder.findView(frgView, R.id.end_later);

			// The listeners are attached here, but the event is not bound until onActivityCreated.
			notLogicCheck.setOnCheckedChangeListener(this);

			calendarsButton.setOnClickListener(this);
			titleCheck.setOnCheckedChangeListener(this);
			descCheck.setOnCheckedChangeListener(this);
			locationCheck.setOnCheckedChangeListener(this);
			organizerEmailCheck.setOnCheckedChangeListener(this);
			guestsEmailCheck.setOnCheckedChangeListener(this);
			noAllDayCheck.setOnCheckedChangeListener(this);
			availabilityGroup.setOnCheckedChangeListener(this);
			availabilityCheck.setOnCheckedChangeListener(this);
			accessCheck.setOnCheckedChangeListener(this);
			accessGroup.setOnCheckedChangeListener(this);
			anyEventsRadio.setOnCheckedChangeListener(this);
			keywordEventsRadio.setOnCheckedChangeListener(this);

			keywordsButton.setOnClickListener(this);
			startEarlierButton.setOnClickListener(this);
			endLaterButton.setOnClickListener(this);

			return frgView;
		}

		@Override
		public final void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Only request code 100 is handled, and it is read as the keyword editor's result. Its
			// list replaces the event's keywords, and the button text is refreshed.
			switch (requestCode) {
			case 100: {
				final ArrayList<String> result = data
						.getStringArrayListExtra(EditKeywordListWnd.EXTRA_KEYWORDS);
				event.setKeywords(result);
				updateKeywordsText();
			}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}

		@Override
		public final void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Binds to the activity's event field itself rather than a copy, so edits made here
			// appear in the activity's result on finish.
			event = ((EditCalendarEventWnd) getHostActivity()).event;
			// This call is not wrapped in suppressListeners. Its callback writes the same value
			// back to event.negated and redraws the type views.
			notLogicCheck.setChecked(event.negated);

			// The widgets are filled from the event here because onCreateView only finds views and
			// wires listeners.
			calendarsButton.setText(event.getCalendarSummary());
			updateKeywordsText();
			updateEventTypeViews();
			updateContentFlags();
			updateAvailabilityAndAccessViews();
			updateTimeButtons();
		}

		@Override
		public final void onValueChanged(int minutes, String referer) {
			if ("start_earlier".equals(referer)) {
				// Minutes are converted to milliseconds as a long and then cast to int. For
				// example, 15 minutes gives 900000.
				event.startEarlier = (int) (minutes * 60000L);
				updateTimeButtons();
			} else if ("end_later".equals(referer)) {
				event.endLater = (int) (minutes * 60000L);
				updateTimeButtons();
			}
		}

		/**
		 * Loads calendars when it is created and keeps the user's choice in selectedIds. The
		 * choice is written to the target fragment's event only on OK, so Cancel leaves the event
		 * untouched.
		 */
		public static final class CalendarPickerDialog extends
				DialogHelper {
			public ArrayList<CalendarInfo> calendars;
			public CalendarListAdapter adapter;
			public MutableLongSet selectedIds;

			@Override
			public final Dialog onCreateDialog(Bundle savedInstanceState) {
				final FragmentActivity act = getHostActivity();
				// The loop reads the first row without calling moveToFirst, so a non-null cursor
				// from queryCalendars is expected to be positioned on its first row already.
				final Cursor cursor = CalendarQueries.queryCalendars(act);
				if (null != cursor) {
					calendars = new ArrayList<>();
					do {
						final CalendarInfo info = new CalendarInfo();
						info.calendarId = cursor.getLong(0);
						cursor.getInt(1);
						info.displayName = cursor.getString(2);
						info.accountName = cursor.getString(3);
						info.accountType = cursor.getString(4);
						info.name = cursor.getString(5);
						// Null text columns become empty strings, so getView can call equals on
						// accountName. The name column is not replaced, and the LOCAL comparison
						// in getView tolerates null.
						if (null == info.displayName) {
							info.displayName = "";
						}
						if (null == info.accountName) {
							info.accountName = "";
						}
						if (null == info.accountType) {
							info.accountType = "";
						}
						calendars.add(info);
					} while (cursor.moveToNext());
					cursor.close();
					Collections.sort(calendars, new EntryNameComparator());
				} else {
					calendars = null;
				}

				final CalendarEventCond.CalEvent event = null == targetFragment ? null
						: ((CalendarEventConfigFrg) targetFragment).event;
				// Both a calendar list and an event are needed. Otherwise the method falls through
				// to a plain dialog with the no-calendars message.
				if (null != calendars && null != event) {
					// A null id list yields an empty set, and an empty selection is stored back as
					// null at OK, so the two forms round-trip.
					if (null == event.calendarIds) {
						selectedIds = new MutableLongSet();
					} else {
						selectedIds = new MutableLongSet();
						for (long id : event.calendarIds) {
							selectedIds.add(id);
						}
					}

					adapter = new CalendarListAdapter(act);
					final AlertDialog.Builder b = new AlertDialog.Builder(act);
					// The item listener is null because rows toggle through their own click
					// listeners set in getView.
					b.setAdapter(adapter, null);
					b.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog,
										int which) {
									final CalendarEventCond.CalEvent event = null == targetFragment ? null
											: ((CalendarEventConfigFrg) targetFragment).event;
									final CalendarEventConfigFrg frg = (CalendarEventConfigFrg) targetFragment;
									if (null != event && null != frg) {
										final ArrayList<Long> ids = new ArrayList<>();
										// Converts the primitive set to a list of boxed ids. The
										// lambda returns Unit because forEach takes a Kotlin
										// function.
										selectedIds.forEach(value -> {
											ids.add(value);
											return Unit.INSTANCE;
										});
										if (ids.size() == 0) {
											event.calendarIds = null;
										} else {
											event.calendarIds = ids;
										}
										frg.calendarsButton.setText(frg.event
												.getCalendarSummary());
									}
								}
							});
					b.setNegativeButton(android.R.string.cancel, null);
					return b.create();
				}

				final AlertDialog.Builder b = new AlertDialog.Builder(act);
				b.setMessage(R.string.no_calendars);
				b.setPositiveButton(android.R.string.ok, null);
				return b.create();
			}

			/**
			 * Inner class that reads the dialog's calendars list and selectedIds directly.
			 */
			public final class CalendarListAdapter extends BaseAdapter {
				public final LayoutInflater inflater;

				public CalendarListAdapter(FragmentActivity activity) {
					inflater = LayoutInflater.from(activity);
				}

				@Override
				public final int getCount() {
					return calendars.size();
				}

				@Override
				public final CalendarInfo getItem(int position) {
					// Out-of-range positions return null, and both getView and the row listener
					// check for it.
					if (position < 0 || position >= getCount()) {
						return null;
					}
					return calendars.get(position);
				}

				@Override
				public final long getItemId(int position) {
					return position;
				}

				@Override
				public final View getView(int position, View convertView,
						ViewGroup parent) {
					View view = convertView;
					if (null == view) {
						view = inflater.inflate(R.layout.calendar_list_item,
								parent, false);
						// The click listener is attached once per inflated row and finds its data
						// through the tag. A recycled row shows a different position each time
						// getView binds it.
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View v) {
								final int position = (Integer) v.getTag();
								final CalendarInfo info = getItem(position);
								if (null != info) {
									if (selectedIds.contains(info.calendarId)) {
										selectedIds.remove(info.calendarId);
									} else {
										selectedIds.add(info.calendarId);
									}
									final CheckBox checkBox = (CheckBox) ViewFinder.findView(v,
											R.id.check);
									checkBox.setChecked(selectedIds
											.contains(info.calendarId));
								}
							}
						});
					}
					// The tag is updated on every bind, including recycled views, so the listener
					// toggles the calendar currently shown.
					view.setTag(position);
					final Context context = view.getContext();
					final TextView title = (TextView) ViewFinder.findView(view, R.id.title);
					final TextView summary = (TextView) ViewFinder.findView(view, R.id.summary);
					final CheckBox checkBox = (CheckBox) ViewFinder.findView(view, R.id.check);
					final CalendarInfo info = getItem(position);
					if (null != info) {
						// A row whose account name equals its account type shows the generic
						// events label. The summary line hides the account type for a calendar
						// named LOCAL.
						title.setText(info.accountName
								.equals(info.accountType) ? context
								.getString(R.string.events) : info.accountName);
						summary.setText("LOCAL".equals(info.name) ? null
								: info.accountType);
						checkBox.setChecked(selectedIds.contains(info.calendarId));
					}
					return view;
				}
			}

			public static final class CalendarInfo extends
					CalendarQueries.CalendarInfo {
			}
		}
	}

	@Override
	public final void onStateChanged(boolean show) {
		if (show) {
			// A preloaded ad is reported with true and shown now. onDestroy drops the listener.
			ActivityDispatcher.getInstance().showIfAllowed(this);
		}
	}

	@Override
	public final void onClosed() {
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();
		// Runs only when the count equals 1, so later resumes skip both the ad and the delayed
		// dispatcher post.
		if (GetResumeFragmentsCalledCount() == 1) {
			showAd("/Ad/EditCalendarEvent");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public final String getAdUnitId() {
		return "/EditCalendarEvent";
	}
}
