/*
 * Dialog that asks when a profile should run. The preset duration buttons, the duration picker and
 * the clock-time picker all lead to scheduleTrigger, which creates a pending rule with a
 * TimeEventCond that starts the profile and names the currently active profile as its end profile;
 * the execute button runs the profile at once instead. The nested picker dialogs are shown in the
 * child fragment manager and reach back through getParentFragment to the shared profileId and
 * startTime fields, then dismiss this dialog. onCreateDialog must run before any click, because it
 * reads the profile id and binds every button field. Static helpers also let callers run, toggle
 * or schedule a profile by id without showing the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.condition.TimeEventCond;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;

public class RunProfileQuestionDlgFrg extends BaseDialogFragment3 implements View.OnClickListener {
    /**
     * Argument and saved-state keys are built from the class name and a short suffix, so they stay
     * apart from other entries in the same Bundle.
     */
    public static final String PID_KEY = StringUtils.withSuffix(RunProfileQuestionDlgFrg.class.getName(), ".pid");
    public static final String START_TIME_KEY = StringUtils.withSuffix(RunProfileQuestionDlgFrg.class.getName(), ".st");
    public static final String MORE_KEY = StringUtils.withSuffix(RunProfileQuestionDlgFrg.class.getName(), ".mo");

    public Button btn5Min;
    public Button btn10Min;
    public Button btn15Min;
    public Button btn30Min;
    public Button btn1Hour;
    public Button btn2Hours;
    public Button btn4Hours;
    public Button btn8Hours;

    public Button btn1Week;
    public Button btn9999Days;

    public Button executeActionsBtn;
    public View executeActionsDesc;

    public Button pickDurationBtn;
    public Button pickTimeBtn;
    public Button startTimeBtn;

    public View startTimeGroup;
    public Button moreBtn;

    /**
     * True while the extra buttons are expanded; saved in onSaveInstanceState and restored in
     * onCreateDialog.
     */
    public boolean moreShown;
    public long profileId;
    /**
     * Epoch millis that scheduling treats as the earliest "now". It starts at the current time, is
     * moved forward by StartTimeDlgFrg and survives recreation through the saved state.
     */
    public long startTime;

    /**
     * Guards against a second click. Paths that schedule or execute leave it set because the
     * dialog is dismissed right after; paths that open a picker clear it so the dialog stays
     * usable.
     */
    public boolean clicking;

    /**
     * A null cls falls back to this class. The fragment is created with Class.newInstance, so a
     * subclass needs an accessible no-argument constructor. Any exception is reported and gives
     * false; otherwise the result of DialogShower.show is returned.
     */
    public static boolean show(Class<? extends RunProfileQuestionDlgFrg> cls, FragmentActivity ctx, FragmentManager fm, long profileId, String tag) {
        if (null == cls) {
            cls = RunProfileQuestionDlgFrg.class;
        }
        try {
            RunProfileQuestionDlgFrg frg = cls.newInstance();
            Bundle args = new Bundle();
            args.putLong(PID_KEY, profileId);
            frg.setArguments(args);
            return DialogShower.show(ctx, frg, fm, tag);
        } catch (Exception ex) {
            BaseApp.reportException("show RunProfileQuestionDlgFrg", ex);
        }
        return false;
    }

    /**
     * Restores the user profile before running the requested one. The message appears only when
     * showMsg is set and runProfile returns true; an unknown id or id 0 does nothing.
     */
    public static void executeAndNotify(Context ctx, long profileId, boolean showMsg) {
        final ProfileManager profileMgr = ProfileManager.SingletonHolder.INSTANCE;
        final Profile2 profile = findProfile(profileMgr, profileId);
        if (null != profile) {
            profileMgr.restoreUserProfile();
            if (profileMgr.runProfile(profile, null, false, false)) {
                if (showMsg) {
                    showExecOkMsg(ctx, profile);
                }
            }
        }
    }

    /**
     * Runs the profile through the static execProfile and shows the success message whenever the
     * profile was found, without checking a result.
     */
    public static void executeNow(Context ctx, long profileId) {
        final ProfileManager profileMgr = ProfileManager.SingletonHolder.INSTANCE;
        final Profile2 profile = findProfile(profileMgr, profileId);
        if (null != profile) {
            ProfileManager.execProfile(profile, null);
            showExecOkMsg(ctx, profile);
        }
    }

    /**
     * now is the later of nowTime and the clock, so a future start time chosen in the dialog
     * becomes the base. The start is now plus the delay, or scheduledTime itself when absolute,
     * and is then cut to whole minutes. Example: now 10:00:30 with a 5-minute delay gives
     * 10:05:30, rounded to 10:05:00. An absolute 09:00 when now is 10:00 is at or before now, so
     * it moves one day ahead to 09:00 tomorrow.
     */
    public static void scheduleTrigger(long profileId, long scheduledTime, boolean absolute, long nowTime) {
        final long now = Math.max(nowTime, System.currentTimeMillis());
        final ProfileManager profileMgr = ProfileManager.SingletonHolder.INSTANCE;
        final Profile2 p = findProfile(profileMgr, profileId);
        if (null != p) {
            long startTime;
            if (absolute) {
                startTime = scheduledTime;
            } else {
                startTime = now + scheduledTime;
            }
            final RuleManager ruleRegistry = RuleManager.ProfileRegistryHolder.INSTANCE;
            final Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(startTime);
            cl.set(Calendar.SECOND, 0);
            cl.set(Calendar.MILLISECOND, 0);

            long tm0545 = cl.getTimeInMillis();
            // next day if already passed
            if (tm0545 <= now) {
                cl.add(Calendar.DAY_OF_YEAR, 1);
                tm0545 = cl.getTimeInMillis();
            }
            // startTime is replaced only when the rounded value lies ahead of now.
            if (tm0545 > now) {
                startTime = tm0545;
            }
            // A rule is created only when the profile has no pending rule; if one exists, nothing
            // is changed and no rule check is scheduled.
            if (null == ruleRegistry.findPendingRule(p)) {
                Profile rule = ruleRegistry.findPendingRule(p);
                if (null == rule) {
                    rule = ruleRegistry.createRule(0, true, false);
                    // The new rule copies name (with a "* " prefix), notify flag, icon and color
                    // from the profile and starts that profile by id.
                    rule.name = "* " + p.name;
                    rule.notify = p.notify;
                    rule.icon = p.icon;
                    rule.bgColor = p.color;
                    rule.profileStart = p.id;
                    rule.dirty = true;
                    // Records the profile active at scheduling time as the rule's end profile.
                    rule.setEndProfile(ProfileManager.SingletonHolder.INSTANCE.getActiveProfile());
                    // The condition gets both the scheduling moment and the computed start time.
                    rule.addCond(new TimeEventCond(now, startTime));
                    rule.dirty = true;
                    rule.setEnabled(true);
                    // dirty is set again after the condition is added, so saveIfDirty writes the
                    // finished, enabled rule.
                    rule.saveIfDirty();
                }
                // Asks the rule manager to re-evaluate rules so the new time condition is picked
                // up.
                RuleManager.scheduleRuleCheck();
            }
        }
    }

    /**
     * If isUserProfile is true for the profile, it is looked up again by id and activated;
     * otherwise it is run through executeAndNotify, which passes showMsg along.
     */
    public static void toggleExecution(Context ctx, long profileId, boolean showMsg) {
        final ProfileManager profileMgr = ProfileManager.SingletonHolder.INSTANCE;
        final Profile2 profile = findProfile(profileMgr, profileId);
        if (null != profile) {
            if (profileMgr.isUserProfile(profile)) {
                final Profile2 reloaded = findProfile(ProfileManager.SingletonHolder.INSTANCE, profileId);
                if (null != reloaded) {
                    profileMgr.activateProfile(reloaded, null);
                }
            } else {
                executeAndNotify(ctx, profileId, showMsg);
            }
        }
    }

    /**
     * Id 0 means "no profile" and returns null without a lookup; any other id returns whatever
     * getProfileById finds, which may be null.
     */
    public static Profile2 findProfile(ProfileManager profileMgr, long profileId) {
        if (0 == profileId) {
            return null;
        }
        final Profile2 profile = profileMgr.getProfileById(profileId);
        if (null != profile) {
            return profile;
        }
        return null;
    }

    /**
     * A plain Activity that is not a ThemedActivity gets a short Snackbar on its content view, and
     * nothing is shown if that view is missing. Every other context, including non-Activity ones,
     * gets a toast.
     */
    public static void showExecOkMsg(Context ctx, Profile2 profile) {
        final String msg = ctx.getString(R.string.exec_action_ok, profile.name);
        if ((ctx instanceof Activity) && !(ctx instanceof ThemedActivity)) {
            final Activity act = (Activity) ctx;
            final View contentView = act.findViewById(android.R.id.content);
            if (null != contentView) {
                final Snackbar mySnackbar = Snackbar.make(contentView, msg, Snackbar.LENGTH_SHORT);
                mySnackbar.getView().getContext();
                mySnackbar.show();
            }
        } else {
            AppUtils.showToast(0, ctx, msg);
        }
    }

    /**
     * Clock-time picker for an absolute start. It opens at the "start_time" argument plus 30
     * minutes (1800000 ms).
     */
    public static final class PickTimeDlgFrg extends BaseDialogFragment3 {
        public static final int DEFAULT_VALUE = 0;

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final long startTime = getArguments().getLong("start_time", System.currentTimeMillis());
            final Context ctx = getContext();
            final Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(startTime + 1800000L);
            final ThemedTimePickerDialog timePicker = new ThemedTimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Ignores the callback once the hosting window is no longer valid.
                    if (WindowUtils.IsWndInvalid(PickTimeDlgFrg.this.getActivity())) {
                        return;
                    }
                    // The cast holds only while this picker is shown in the child fragment manager
                    // of a RunProfileQuestionDlgFrg, as onClick does.
                    final RunProfileQuestionDlgFrg parentDlg = (RunProfileQuestionDlgFrg) getParentFragment();
                    if (null != parentDlg) {
                        final Calendar cld = Calendar.getInstance();
                        // The picked hour and minute are applied to the date of the parent's
                        // startTime, with seconds zeroed. Example: startTime 22:50 and a pick of
                        // 08:00 gives 08:00 of that same date, which lies before now, so
                        // scheduleTrigger moves it to the next day.
                        cld.setTimeInMillis(parentDlg.startTime);
                        cld.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cld.set(Calendar.MINUTE, minute);
                        cld.set(Calendar.SECOND, 0);
                        cld.set(Calendar.MILLISECOND, 0);
                        final long scheduleTime = cld.getTimeInMillis();
                        parentDlg.scheduleRelative(parentDlg.profileId, scheduleTime, true);
                        parentDlg.dismiss();
                    }
                }
            }, cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE), DateFormat.is24HourFormat(ctx));
            return timePicker;
        }
    }

    /**
     * Duration picker that opens at 0:20 in 24-hour mode whatever the locale setting, and
     * schedules relative to the parent's start time.
     */
    public static final class DurationPickerDlgFrg extends BaseDialogFragment3 {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity ctx = getActivity();
            final ThemedTimePickerDialog timePicker = new ThemedTimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public final void onTimeSet(TimePicker view, int hour, int min) {
                    if (WindowUtils.IsWndInvalid(getActivity())) {
                        return;
                    }
                    final RunProfileQuestionDlgFrg parentDlg = (RunProfileQuestionDlgFrg) getParentFragment();
                    if (null != parentDlg) {
                        // Hours and minutes become milliseconds. Example: 1 h 30 min gives 3600000
                        // + 1800000 = 5400000.
                        final long delay = (hour * 3600000L) + (min * 60000L);
                        parentDlg.scheduleRelative(parentDlg.profileId, delay, false);
                        parentDlg.dismiss();
                    }
                }
            }, 0, 20, true);
            return timePicker;
        }
    }

    /**
     * Picker that only moves the parent's startTime; it schedules nothing and just refreshes the
     * start-time button text.
     */
    public static final class StartTimeDlgFrg extends BaseDialogFragment3 {
        public static final int DEFAULT_VALUE = 0;

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final long startTime = getArguments().getLong("start_time", System.currentTimeMillis());
            final Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(startTime);
            final Context ctx = getContext();
            final ThemedTimePickerDialog timePicker = new ThemedTimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if (WindowUtils.IsWndInvalid(StartTimeDlgFrg.this.getActivity())) {
                        return;
                    }
                    final RunProfileQuestionDlgFrg parentDlg = (RunProfileQuestionDlgFrg) getParentFragment();
                    if (null != parentDlg) {
                        // The picked time is resolved against the real clock, not the previous
                        // startTime. Example: at 18:00 a pick of 07:30 is already past today, so
                        // startTime becomes 07:30 tomorrow; a pick of 19:00 stays today.
                        final long now = System.currentTimeMillis();

                        final Calendar cl = Calendar.getInstance();
                        cl.setTimeInMillis(now);
                        cl.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cl.set(Calendar.MINUTE, minute);
                        cl.set(Calendar.SECOND, 0);
                        cl.set(Calendar.MILLISECOND, 0);
                        final long tm0545 = cl.getTimeInMillis();
                        // next day if already passed
                        if (tm0545 <= now) {
                            cl.add(Calendar.DAY_OF_YEAR, 1);
                            parentDlg.startTime = cl.getTimeInMillis();
                        } else {
                            parentDlg.startTime = tm0545;
                        }
                        parentDlg.updateStartTimeText();
                    }
                }
            }, cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE), DateFormat.is24HourFormat(ctx));
            return timePicker;
        }
    }

    /**
     * Passes the dialog's startTime as nowTime, so relative delays count from a chosen future
     * start rather than from the clock; absolute is forwarded unchanged.
     */
    public final void scheduleRelative(long profileId, long delay, boolean absolute) {
        scheduleTrigger(profileId, delay, absolute, startTime);
    }

    @Override
    public final void onClick(View v) {
        final int vid = v.getId();
        if (clicking) {
            return;
        }
        // The more button only expands the layout and leaves clicking unset.
        if (vid == moreBtn.getId()) {
            setMoreVisible(true);
        } else {
            clicking = true;
            if (vid == btn5Min.getId()) {
                // The preset delays match the labels set in onCreateDialog and must change
                // together with them: 300000 ms is 5 minutes, and so on up to 28800000 ms for 8
                // hours.
                scheduleRelative(profileId, 300000L, false);
            } else if (vid == btn10Min.getId()) {
                scheduleRelative(profileId, 600000L, false);
            } else if (vid == btn15Min.getId()) {
                scheduleRelative(profileId, 900000L, false);
            } else if (vid == btn30Min.getId()) {
                scheduleRelative(profileId, 1800000L, false);
            } else if (vid == btn1Hour.getId()) {
                scheduleRelative(profileId, 3600000L, false);
            } else if (vid == btn2Hours.getId()) {
                scheduleRelative(profileId, 7200000L, false);
            } else if (vid == btn4Hours.getId()) {
                scheduleRelative(profileId, 14400000L, false);
            } else if (vid == btn8Hours.getId()) {
                scheduleRelative(profileId, 28800000L, false);
            } else if (vid == btn1Week.getId()) {
                // 604800000 ms is 7 × 86400000, one week.
                scheduleRelative(profileId, 604800000L, false);
            } else if (vid == btn9999Days.getId()) {
                // 863913600000 ms is 9999 × 86400000, that is 9999 days.
                scheduleRelative(profileId, 863913600000L, false);
            } else if (vid == pickDurationBtn.getId()) {
                {
                    final FragmentManager fm = getChildFragmentManager();
                    final String tag = "DurationPickerDlgFrg";
                    // Opens the picker only when no fragment with this tag is present, so a
                    // repeated tap cannot stack two pickers.
                    if (null == fm.findFragmentByTag(tag)) {
                        final DurationPickerDlgFrg frg = new DurationPickerDlgFrg();
                        DialogShower.show(requireActivity(), frg, fm, tag);
                    }
                }
                // The picker does the scheduling later, so this dialog stays open and accepts
                // clicks again.
                clicking = false;
                return;
            } else if (vid == pickTimeBtn.getId()) {
                {
                    final long startTime = this.startTime;
                    final FragmentManager fm = getChildFragmentManager();
                    final String tag = "dwd$aud";
                    if (null == fm.findFragmentByTag(tag)) {
                        final Bundle args = new Bundle();
                        // The current startTime is handed to the picker, which falls back to the
                        // clock only if the argument is absent.
                        args.putLong("start_time", startTime);
                        final PickTimeDlgFrg frg = new PickTimeDlgFrg();
                        frg.setArguments(args);
                        DialogShower.show(requireActivity(), frg, fm, tag);
                    }
                }
                clicking = false;
                return;
            } else if (vid == startTimeBtn.getId()) {
                {
                    final long startTime = this.startTime;
                    final FragmentManager fm = getChildFragmentManager();
                    final String tag = "dwd$ifx";
                    if (null == fm.findFragmentByTag(tag)) {
                        final Bundle args = new Bundle();
                        args.putLong("start_time", startTime);
                        final StartTimeDlgFrg frg = new StartTimeDlgFrg();
                        frg.setArguments(args);
                        DialogShower.show(requireActivity(), frg, fm, tag);
                    }
                }
                clicking = false;
                return;
            } else if (vid == executeActionsBtn.getId()) {
                // Runs the profile immediately instead of scheduling it.
                executeNow(getActivity(), profileId);
            }
            // Every path that did not return above, including any unmatched id, closes the dialog.
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Only the rarely used presets and the execute button are toggled; 15 min, 30 min, 1 h, 2 h
     * and both picker buttons keep their layout visibility. The more button is shown only while
     * the extra buttons are hidden.
     */
    public final void setMoreVisible(boolean visible) {
        moreShown = visible;
        if (visible) {
            btn5Min.setVisibility(View.VISIBLE);
            btn10Min.setVisibility(View.VISIBLE);
            btn4Hours.setVisibility(View.VISIBLE);
            btn8Hours.setVisibility(View.VISIBLE);
            btn1Week.setVisibility(View.VISIBLE);
            btn9999Days.setVisibility(View.VISIBLE);
            executeActionsBtn.setVisibility(View.VISIBLE);
            // The execute description appears only while the app use count is below 20.
            executeActionsDesc.setVisibility(PrefWnd.getAppUseCount(requireContext()) < 20 ? View.VISIBLE : View.GONE);
            moreBtn.setVisibility(View.GONE);
        } else {
            btn5Min.setVisibility(View.GONE);
            btn10Min.setVisibility(View.GONE);
            btn4Hours.setVisibility(View.GONE);
            btn8Hours.setVisibility(View.GONE);
            btn1Week.setVisibility(View.GONE);
            btn9999Days.setVisibility(View.GONE);
            executeActionsBtn.setVisibility(View.GONE);
            executeActionsDesc.setVisibility(View.GONE);
            moreBtn.setVisibility(View.VISIBLE);
        }
    }

    public final void updateStartTimeText() {
        final String text;
        // A start time at or before the clock shows the "now" string; only a future time is
        // formatted as a date and time.
        if (startTime <= System.currentTimeMillis()) {
            text = getString(R.string.now);
        } else {
            // abbreviated date with year and time
            text = DateUtils.formatDateTime(getContext(), startTime, 524309);
        }
        startTimeBtn.setText(text);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores both values that onCreateDialog restores, overriding its screen-size and clock
        // defaults.
        outState.putBoolean(MORE_KEY, moreShown);
        outState.putLong(START_TIME_KEY, startTime);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context ctx = getContext();
        final Bundle args = getArguments();

        // A missing id becomes 0, which findProfile treats as no profile, so every action then
        // does nothing.
        profileId = args.getLong(PID_KEY, 0L);

        final Point pt = new Point();
        DisplayUtils.getWindowSize(ctx, pt);
        final float dipX = DisplayUtils.pxToDp(pt.x);
        final float dipY = DisplayUtils.pxToDp(pt.y);
        pt.set((int) dipX, (int) dipY);
        // The extra buttons start expanded when the window is at least 526 dp tall, and collapsed
        // below that (for example at 480 dp).
        moreShown = (pt.y >= 526);
        startTime = System.currentTimeMillis();

        // Saved state overrides both defaults after recreation.
        if (null != savedInstanceState) {
            moreShown = savedInstanceState.getBoolean(MORE_KEY, moreShown);
            startTime = savedInstanceState.getLong(START_TIME_KEY, startTime);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.dlg_run_profile_title);

        final View vg = LayoutInflater.from(ctx).inflate(R.layout.run_profile_question_dlg_frg, null, false);
        final FragmentActivity wrapCtx = getActivity();

        btn5Min = ViewFinder.findView(vg, R.id.min_5);
        // Each label is the formatted form of the same millisecond value that onClick schedules
        // for that button.
        btn5Min.setText(TimeFormat.formatDuration(wrapCtx, 300000L, 0, Integer.MAX_VALUE));
        btn5Min.setOnClickListener(this);

        btn10Min = ViewFinder.findView(vg, R.id.min_10);
        btn10Min.setText(TimeFormat.formatDuration(wrapCtx, 600000L, 0, Integer.MAX_VALUE));
        btn10Min.setOnClickListener(this);

        btn15Min = ViewFinder.findView(vg, R.id.min_15);
        btn15Min.setText(TimeFormat.formatDuration(wrapCtx, 900000L, 0, Integer.MAX_VALUE));
        btn15Min.setOnClickListener(this);

        btn30Min = ViewFinder.findView(vg, R.id.min_30);
        btn30Min.setText(TimeFormat.formatDuration(wrapCtx, 1800000L, 0, Integer.MAX_VALUE));
        btn30Min.setOnClickListener(this);

        btn1Hour = ViewFinder.findView(vg, R.id.min_60);
        btn1Hour.setText(TimeFormat.formatDuration(wrapCtx, 3600000L, 0, Integer.MAX_VALUE));
        btn1Hour.setOnClickListener(this);

        btn2Hours = ViewFinder.findView(vg, R.id.min_120);
        btn2Hours.setText(TimeFormat.formatDuration(wrapCtx, 7200000L, 0, Integer.MAX_VALUE));
        btn2Hours.setOnClickListener(this);

        btn4Hours = ViewFinder.findView(vg, R.id.min_240);
        btn4Hours.setText(TimeFormat.formatDuration(wrapCtx, 14400000L, 0, Integer.MAX_VALUE));
        btn4Hours.setOnClickListener(this);

        btn8Hours = ViewFinder.findView(vg, R.id.min_480);
        btn8Hours.setText(TimeFormat.formatDuration(wrapCtx, 28800000L, 0, Integer.MAX_VALUE));
        btn8Hours.setOnClickListener(this);

        btn1Week = ViewFinder.findView(vg, R.id.day_7);
        btn1Week.setText(TimeFormat.formatDuration(wrapCtx, 604800000L, 0, Integer.MAX_VALUE));
        btn1Week.setOnClickListener(this);

        btn9999Days = ViewFinder.findView(vg, R.id.day_9999);
        btn9999Days.setText(TimeFormat.formatDuration(wrapCtx, 863913600000L, 0, Integer.MAX_VALUE));
        btn9999Days.setOnClickListener(this);

        pickDurationBtn = ViewFinder.findView(vg, R.id.pick_duration);
        pickDurationBtn.setOnClickListener(this);

        pickTimeBtn = ViewFinder.findView(vg, R.id.pick_time);
        pickTimeBtn.setOnClickListener(this);

        startTimeBtn = ViewFinder.findView(vg, R.id.start_time);
        startTimeBtn.setOnClickListener(this);

        startTimeGroup = ViewFinder.findView(vg, R.id.start_time_group);
        // The start-time text is filled in even though its group is hidden right after.
        updateStartTimeText();
        startTimeGroup.setVisibility(View.GONE);

        moreBtn = ViewFinder.findView(vg, R.id.more);
        moreBtn.setOnClickListener(this);

        executeActionsBtn = ViewFinder.findView(vg, R.id.execute_actions);
        executeActionsBtn.setOnClickListener(this);

        executeActionsDesc = ViewFinder.findView(vg, R.id.execute_actions_desc);

        // Called last because it touches button fields assigned above; calling it earlier would
        // dereference null fields.
        setMoreVisible(moreShown);

        builder.setView(vg);
        return builder.create();
    }
}
