/*
 * Dialog fragments that stop a running profile or move its end time. StopProfileDialog loads the
 * profile whose id is in its arguments. Its Stop button dispatches the profile's pending rule with
 * false, and its Change button opens ChangeEndTimeDialog. That dialog starts from the rule's
 * current end time and lets the user shift it by a picked duration or set a time of day, each
 * through a nested picker dialog. Each child reports back as a fragment result under its own class
 * name, and the parent applies the value to the rule. An end time can be read or changed only when
 * the pending rule's first condition is a TimeEventCond with exactly one event.
 */
package unnamed;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.condition.TimeEventCond;
import com.lorsaza.gphone.aprofile.R;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

public class StopProfileDialog extends BaseDialogFragment3 {
    /**
     * Argument key for the profile id, shared by StopProfileDialog and ChangeEndTimeDialog.
     */
    public static final String PID_KEY = StopProfileDialog.class.getName() + ".pid";

    /**
     * Filled in onCreateDialog; it stays null when the id is 0 or unknown, and that selects the
     * error dialog.
     */
    public Profile2 profile;

    /**
     * Dismissing and cancelling both set the inherited dismissed flag, and resuming clears it.
     */
    @Override
    public final void markDismissed() {
        dismissed = true;
    }

    @Override
    public final void markResumed() {
        dismissed = false;
    }

    @Override
    public final void markCancelled() {
        dismissed = true;
    }

    /**
     * A null class falls back to StopProfileDialog. Returns true when a fragment tagged "cls"
     * already exists. Returns false when the activity window is invalid or creating or showing the
     * fragment throws. Otherwise it returns the result of DialogShower.
     */
    public static boolean showStopDialog(Class<? extends StopProfileDialog> simpleClass, FragmentActivity activity, FragmentManager fragMgr, long profileId) {
        if (null == simpleClass) {
            simpleClass = StopProfileDialog.class;
        }
        // Only the tag is checked, so any fragment tagged "cls" counts as already open, whatever
        // its class.
        if (fragMgr.findFragmentByTag("cls") != null) {
            // already open
            return true;
        }
        if (WindowUtils.IsWndInvalid(activity)) {
            return false;
        }
        try {
            // Reflective creation needs an accessible no-argument constructor; any failure is
            // caught below and reported as false.
            final StopProfileDialog dlgFrg = simpleClass.newInstance();
            final Bundle args = new Bundle();
            args.putLong(PID_KEY, profileId);
            dlgFrg.setArguments(args);
            return DialogShower.show(activity, dlgFrg, fragMgr, "cls");
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder b;
        final Context context = getContext();
        // A missing id reads as 0, which skips the lookup and leads to the error dialog.
        final long profileId = requireArguments().getLong(PID_KEY, 0);
        {
            if (profileId != 0) {
                profile = ProfileManager.SingletonHolder.INSTANCE.getProfileById(profileId);
            }
        }
        if (profile != null) {
            final View vLayout;
            {
                final LayoutInflater inflater = LayoutInflater.from(context);
                vLayout = inflater.inflate(R.layout.stop_profile_dlg, null, false);
            }
            ViewFinder.findView(vLayout, R.id.stop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stop dispatches the profile's pending rule with false, if there is one, and
                    // dismisses the dialog either way.
                    final Profile2 stopedProfile = profile;
                    final CoreApp app = (CoreApp) CoreApp.getInstance();
                    final RuleManager ruleMgr = RuleManager.ProfileRegistryHolder.INSTANCE;
                    if (ruleMgr.findPendingRule(stopedProfile) != null) {
                        final Profile rule = ruleMgr.findPendingRule(stopedProfile);
                        if (rule != null) {
                            RuleManager.dispatchRuleCommand(rule, false);
                        }
                    }
                    dismissSafely();
                }
            });
            // Registered with this fragment as lifecycle owner, so it only receives
            // ChangeEndTimeDialog results while this dialog is alive.
            getParentFragmentManager().setFragmentResultListener(ChangeEndTimeDialog.class.getName(), this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                    final long endTime;
                    if (requestKey.equals(ChangeEndTimeDialog.class.getName())) {
                        endTime = result.getLong("et", 0);
                    } else {
                        endTime = 0;
                    }
                    // An "et" of 0 means the change was cancelled or left the time unchanged;
                    // nothing is applied and this dialog stays open.
                    if (endTime != 0) {
                        final CoreApp app = (CoreApp) CoreApp.getInstance();
                        final RuleManager ruleMgr = RuleManager.ProfileRegistryHolder.INSTANCE;
                        final Profile rule = ruleMgr.findPendingRule(profile);
                        TimeEventCond timeCond = null;
                        if (null != rule) {
                            final List<ConditionBase> conds = rule.conds;
                            // Only the first condition is looked at; an empty list gives null, and
                            // the time is then not editable.
                            final ConditionBase c = conds.size() > 0 ? conds.get(0) : null;
                            if (c instanceof TimeEventCond) {
                                final TimeEventCond timeCond2 = (TimeEventCond) c;
                                // With zero or several events the new time is dropped, but the
                                // dialog is still dismissed below.
                                if (timeCond2.events.size() == 1) {
                                    timeCond = timeCond2;
                                }
                            }
                        }
                        if (null != timeCond) {
                            TimeEventCond.Event event = timeCond.events.get(0);
                            long newEndTime = endTime;
                            // An end before the event's start is clamped to the start; e.g. start
                            // 10:00 and picked 09:30 become 10:00.
                            if (newEndTime < event.startTime) {
                                AppLog.logInfo(app, "change the end time of rule to the begin time as it is smaller than the begin time");
                                newEndTime = event.startTime;
                            }
                            event.endTime = newEndTime;
                            AppLog.logInfo(app, "change the end time of rule [" + rule.name + "] #" + rule.id + " to " + TimeFormat.formatDateTime(newEndTime));
                            // The dirty flag is what makes saveIfDirty write the rule. After
                            // saving, the notification is refreshed and a ProfileHolder carrying
                            // the rule is posted on the event bus.
                            rule.dirty = true;
                            rule.saveIfDirty();
                            rule.showNotification();
                            final EventBus bus = EventBusHolder.BusHolder.INSTANCE;
                            final ProfileHolder holder = new ProfileHolder();
                            holder.profile = rule;
                            bus.post(holder);
                            // Rescheduled after the change so the new end time is taken into
                            // account.
                            RuleManager.scheduleRuleCheck();
                        }
                        dismissSafely();
                    }
                }
            });
            ViewFinder.findView(vLayout, R.id.change).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final long profileId2 = profileId;
                    final FragmentManager fragMgr = getParentFragmentManager();
                    final FragmentActivity activity = getActivity();
                    // Tag "cls$bbw" keeps repeated taps from stacking several ChangeEndTimeDialog
                    // instances.
                    if (fragMgr.findFragmentByTag("cls$bbw") != null) {
                        // already open
                        return;
                    }
                    if (WindowUtils.IsWndInvalid(activity)) {
                        return;
                    }
                    try {
                        final ChangeEndTimeDialog dlgFrg = new ChangeEndTimeDialog();
                        final Bundle args = new Bundle();
                        // The child gets the same profile id under the shared key and looks up the
                        // profile itself.
                        args.putLong(PID_KEY, profileId2);
                        dlgFrg.setArguments(args);
                        DialogShower.show(activity, dlgFrg, fragMgr, "cls$bbw");
                    } catch (Exception ex) {
                    }
                }
            });
            final TextView vCurrentEndTime = ViewFinder.findView(vLayout, R.id.cur_end_time);
            {
                // Stays 0 unless the pending rule has a single-event time condition, and 0 is what
                // the formatter is then given.
                long endTime = 0;
                {
                    final CoreApp app = (CoreApp) CoreApp.getInstance();
                    final RuleManager ruleMgr = RuleManager.ProfileRegistryHolder.INSTANCE;
                    final Profile rule = ruleMgr.findPendingRule(profile);
                    TimeEventCond timeCond = null;
                    if (null != rule) {
                        final List<ConditionBase> conds = rule.conds;
                        final ConditionBase c = conds.size() > 0 ? conds.get(0) : null;
                        if (c instanceof TimeEventCond) {
                            final TimeEventCond timeCond2 = (TimeEventCond) c;
                            if (timeCond2.events.size() == 1) {
                                timeCond = timeCond2;
                            }
                        }
                    }
                    if (null != timeCond) {
                        endTime = timeCond.events.get(0).endTime;
                    }
                }
                vCurrentEndTime.setText(DateUtils.formatDateTime(context, endTime,
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
            }
            {
                b = new AlertDialog.Builder(context);
                b.setTitle(profile.name);
                b.setView(vLayout);
                // The only button closes the dialog without an action, even though it sits in the
                // positive slot.
                b.setPositiveButton(android.R.string.cancel, null);
            }
        } else {
            b = new AlertDialog.Builder(context);
            b.setTitle(R.string.bl_error);
            // The id is shown in hexadecimal; e.g. id 255 prints as "ff".
            b.setMessage("Failed to find profile #" + Long.toHexString(profileId));
            b.setPositiveButton(R.string.bl_close, null);
        }
        return b.create();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Edits a working copy of the rule's end time and returns it to StopProfileDialog as a
     * fragment result, never touching the rule itself. It listens for results from its own two
     * picker dialogs.
     */
    public static final class ChangeEndTimeDialog extends BaseDialogFragment3 {
        /**
         * The rule's end time as read when the dialog was built, or 0 if no editable time
         * condition exists; selectEndTime compares against it.
         */
        public long originalEndTime;
        /**
         * The end time being edited, changed by both pickers and shown in newEndTimeView.
         */
        public long pendingEndTime;
        public TextView newEndTimeView;
        public Profile2 profile;

        @Override
        public final void onSaveInstanceState(@NonNull Bundle outState) {
            // Saved so that an edit survives recreation; onCreateDialog reads it back.
            outState.putLong("net", pendingEndTime);
            super.onSaveInstanceState(outState);
        }

        public final void updateEndTimeText() {
            // The view exists only once onCreateDialog has built the layout; before that, calls do
            // nothing.
            if (null != newEndTimeView) {
                newEndTimeView.setText(DateUtils.formatDateTime(getContext(), pendingEndTime,
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
            }
        }

        public final void selectEndTime(final long endTime) {
            // an unchanged end time is reported as 0
            final long endTime2;
            // e.g. with original 18:00, OK at 18:00 sends 0 and OK at 19:00 sends 19:00; an input
            // of 0 is always sent as 0.
            if (0 == endTime || endTime != originalEndTime) {
                endTime2 = endTime;
            } else {
                endTime2 = 0;
            }
            final Bundle args = new Bundle();
            args.putLong("et", endTime2);
            sendResult(args);
        }

        @Override
        public final void onCancel(final DialogInterface dialog) {
            // Back or an outside tap reports 0, so the parent keeps the old time.
            selectEndTime(0);
        }

        @Override
        @SuppressWarnings("unchecked")
        public final @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder b = null;
            final Context context = getContext();
            long profileId = requireArguments().getLong(PID_KEY, 0);
            {
                if (profileId != 0) {
                    profile = ProfileManager.SingletonHolder.INSTANCE.getProfileById(profileId);
                }
            }
            if (profile != null) {
                final View vLayout;
                {
                    final LayoutInflater inflater = LayoutInflater.from(context);
                    vLayout = inflater.inflate(R.layout.change_profile_end_time_dlg, null, false);
                }
                // Listens on the parent fragment manager, the same one showDurationPicker uses, so
                // picker results reach this dialog.
                getParentFragmentManager().setFragmentResultListener(DurationPickerDialog.class.getName(), this, new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                        final long dt;
                        if (requestKey.equals(DurationPickerDialog.class.getName())) {
                            dt = result.getLong("dt", 0);
                        } else {
                            dt = 0;
                        }
                        // The signed offset is added with no clamping; e.g. 18:00 plus -5400000
                        // gives 16:30. Clamping against the start happens only in
                        // StopProfileDialog.
                        pendingEndTime += dt;
                        updateEndTimeText();
                    }
                });
                ViewFinder.findView(vLayout, R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The boolean tells the picker to add the duration; the subtract button
                        // passes false, which negates it.
                        DurationPickerDialog.showDurationPicker(ChangeEndTimeDialog.this, true);
                    }
                });
                ViewFinder.findView(vLayout, R.id.subtract).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DurationPickerDialog.showDurationPicker(ChangeEndTimeDialog.this, false);
                    }
                });
                getParentFragmentManager().setFragmentResultListener(TimeOfDayPickerDialog.class.getName(), this, new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                        final long endTime;
                        if (requestKey.equals(TimeOfDayPickerDialog.class.getName())) {
                            endTime = result.getLong("et", 0);
                        } else {
                            endTime = 0;
                        }
                        // A result of 0 is ignored, so pendingEndTime is kept.
                        if (endTime != 0) {
                            pendingEndTime = endTime;
                            updateEndTimeText();
                        }
                    }
                });
                ViewFinder.findView(vLayout, R.id.pick_time).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current working value seeds the picker's initial hour and minute.
                        final long endTime = pendingEndTime;
                        final FragmentManager fragMgr = getParentFragmentManager();
                        // A fragment already tagged "TimePickerDlgFrg" means a picker is open, so
                        // no second one is shown.
                        if (fragMgr.findFragmentByTag("TimePickerDlgFrg") != null) {
                            // already open
                            return;
                        }
                        final Bundle args = new Bundle();
                        args.putLong("et", endTime);
                        final TimeOfDayPickerDialog dlgFrg = new TimeOfDayPickerDialog();
                        dlgFrg.setArguments(args);
                        DialogShower.show(getActivity(), dlgFrg, fragMgr, "TimePickerDlgFrg");
                    }
                });
                final TextView vCurrentEndTime = ViewFinder.findView(vLayout, R.id.cur_end_time);
                {
                    // Reset first so that a rule without a single-event time condition leaves it
                    // at 0, using the same lookup as StopProfileDialog.
                    originalEndTime = 0;
                    {
                        final CoreApp app = (CoreApp) CoreApp.getInstance();
                        final RuleManager ruleMgr = RuleManager.ProfileRegistryHolder.INSTANCE;
                        final Profile rule = ruleMgr.findPendingRule(profile);
                        TimeEventCond timeCond = null;
                        if (null != rule) {
                            final List<ConditionBase> conds = rule.conds;
                            final ConditionBase c = conds.size() > 0 ? conds.get(0) : null;
                            if (c instanceof TimeEventCond) {
                                final TimeEventCond timeCond2 = (TimeEventCond) c;
                                if (timeCond2.events.size() == 1) {
                                    timeCond = timeCond2;
                                }
                            }
                        }
                        if (null != timeCond) {
                            originalEndTime = timeCond.events.get(0).endTime;
                        }
                    }
                    vCurrentEndTime.setText(DateUtils.formatDateTime(context, originalEndTime,
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                }
                newEndTimeView = ViewFinder.findView(vLayout, R.id.new_end_time);
                if (savedInstanceState != null) {
                    // After recreation the saved working value wins; originalEndTime is the
                    // default if the key is absent.
                    pendingEndTime = savedInstanceState.getLong("net", originalEndTime);
                } else {
                    pendingEndTime = originalEndTime;
                }
                updateEndTimeText();
                {
                    b = new AlertDialog.Builder(context);
                    b.setTitle(profile.name);
                    b.setView(vLayout);
                    b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK sends the working value, which selectEndTime turns into 0 when it
                            // equals the original.
                            selectEndTime(pendingEndTime);
                        }
                    });
                    b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectEndTime(0);
                        }
                    });
                }
            } else {
                b = new AlertDialog.Builder(context);
                b.setTitle(R.string.bl_error);
                b.setMessage("Failed to find profile #" + Long.toHexString(profileId));
                b.setPositiveButton(R.string.bl_close, null);
            }
            return b.create();
        }

        public static final class DurationPickerDialog extends BaseDialogFragment3 {

            /**
             * Shown on the ChangeEndTimeDialog's parent fragment manager, where that dialog
             * registered its result listener, and guarded by the "DurationPickerDlgFrg" tag.
             */
            public static void showDurationPicker(final ChangeEndTimeDialog changeEndTimeDialog, final boolean addSub) {
                final FragmentManager fragMgr = changeEndTimeDialog.getParentFragmentManager();
                if (fragMgr.findFragmentByTag("DurationPickerDlgFrg") != null) {
                    // already open
                    return;
                }
                final Bundle args = new Bundle();
                args.putBoolean("as", addSub);
                final DurationPickerDialog dlgFrg = new DurationPickerDialog();
                dlgFrg.setArguments(args);
                DialogShower.show(changeEndTimeDialog.getActivity(), dlgFrg, fragMgr, "DurationPickerDlgFrg");
            }

            @Override
            public final @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
                // The time picker is used as a duration picker, starting at 0:05 in 24-hour mode.
                return new ThemedTimePickerDialog(requireActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        final boolean addSub = requireArguments().getBoolean("as");
                        // e.g. 1 h 30 min gives 3600000 + 1800000 = 5400000 ms; it is negated when
                        // "as" is false.
                        final long dt = hourOfDay * 3600L * 1000L + minute * 60L * 1000L;
                        final Bundle args = new Bundle();
                        args.putLong("dt", addSub ? dt : -dt);
                        sendResult(args);
                    }
                }, 0, 5, true);
            }
        }

        public static final class TimeOfDayPickerDialog extends BaseDialogFragment3 {
            @Override
            public final @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
                final Context context = requireActivity();
                // The given end time seeds the picker's hour and minute in the default time zone
                // and locale calendar.
                final long endTime = requireArguments().getLong("et");
                final Calendar c = Calendar.getInstance();
                c.setTimeInMillis(endTime);
                return new ThemedTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Builds today's date at the picked hour and minute, with seconds and
                        // milliseconds zeroed.
                        final long invokeTime = System.currentTimeMillis();
                        final Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(invokeTime);
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        long endTime = c.getTimeInMillis();
                        // a time not after now means the same time tomorrow
                        if (endTime <= invokeTime) {
                            // e.g. at 22:00 picking 07:30 gives 07:30 the next day, and picking
                            // exactly 22:00 also moves to the next day.
                            c.add(Calendar.DAY_OF_YEAR, 1);
                            endTime = c.getTimeInMillis();
                        }
                        final Bundle args = new Bundle();
                        args.putLong("et", endTime);
                        sendResult(args);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
            }
        }
    }
}
