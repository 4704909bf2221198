/*
 * Drives a headless permission flow for the app's rules and profiles. onResume posts a task that
 * builds the set of needed permissions, and checkPermissions then walks a fixed sequence of
 * explanatory dialogs, settings screens and a PermissionRequester, stopping at the first step that
 * shows something. Each dialog dismissal, settings return or requester outcome calls back into
 * checkPermissions, so the flow resumes from the top and skips steps already shown or already
 * granted. The shared dialogShowing flag keeps onResume from restarting the flow while a step is
 * in progress. When nothing is left to ask, notifyResult reports to the attached
 * PermissionFlowCallback, first running an add-on check when any profile has a "bts" action.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.collection.ArraySet;
import androidx.collection.MutableScatterMap;
import androidx.core.os.HandlerCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BtRecv;
import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Implements both the requester and the dialog listener interfaces, so both kinds of outcome come
 * back here and re-enter checkPermissions.
 */
public final class PermissionCheckFragment extends BaseCondFrg implements PermissionRequestListener, DialogActionListener {

    /**
     * Argument keys read by pendingRunnable in the order RID_KEY, PID_KEY, ARG_PERMISSIONS; a zero
     * or absent value counts as unset.
     */
    public static final String RID_KEY = PermissionCheckFragment.class.getName() + ".rid";
    public static final String PID_KEY = PermissionCheckFragment.class.getName() + ".pid";
    public static final String ARG_PERMISSIONS = PermissionCheckFragment.class.getName() + ".ps";

    /**
     * Fragment tag that show uses to find an instance already added, so repeated calls reuse one
     * fragment instead of stacking several.
     */
    private static final String TAG = "CheckRequiredPermissionsFrg";
    /**
     * Tags passed to MessageDialogFragment; onDialogDismissed and onDialogCancelled switch on them
     * to tell which step just ended.
     */
    private static final String TAG_NOTY_ACCESS = "noty_access_dlg";
    private static final String TAG_NOTY_POLICY_ACCESS = "noty_policy_access_dlg";
    private static final String TAG_BG_LOCATION_POLICY = "bg_location_policy_dlg";
    private static final String TAG_FINE_LOCATION = "need_fine_location_dlg";
    private static final String TAG_ACTIVITY_RECOGNITION = "activity_recognition_policy_dlg";
    private static final String TAG_SEND_SMS_POLICY = "send_sms_policy_dlg";

    /**
     * Created lazily in checkPermissions and set to null whenever the set changes or a retry must
     * ask again, so the next pass builds a fresh requester for the current permissions.
     */
    public PermissionRequester permissionRequester;

    /**
     * Request codes for the notification listener and notification policy settings screens;
     * onActivityResult re-runs checkPermissions for both and sends any other code to the
     * requester.
     */
    private static final int RQ_APP_NOTIFY_ACCESS = 10;
    private static final int RQ_APP_NOTIFY_POLICY_ACCESS = 11;

    /**
     * Maps each permission name to the display label handed to PermissionRequester.create.
     */
    public final Map<String, CharSequence> permissionLabels = new MutableScatterMap<String, CharSequence>().asMutableMap();

    public boolean dialogShowing; // when false, onResume -> checkPermissions will be re-executed
    /**
     * Each flag limits its explanatory dialog to one showing per fragment instance; once it is
     * set, checkPermissions moves past that step even if the permission is still missing.
     */
    public boolean bgLocationPolicyShown, smsPolicyShown, fineLocationDialogShown, activityRecognitionShown;

    /**
     * The permissions the flow must obtain. onCreate2 starts it empty, and pendingRunnable
     * replaces it each time it runs with arguments.
     */
    public PermissionSet permissionSet;
    /**
     * Set in onAttach when the host activity implements the interface and cleared in onDetach, so
     * results arriving after detach are dropped.
     */
    public PermissionFlowCallback callback;

    /**
     * Returns the fragment already added under TAG if there is one, and then rid and pid are
     * ignored. Only one id is stored and a non-zero rid wins: show(a, 5, 7) stores only RID_KEY=5.
     * With both ids zero the bundle stays empty, and pendingRunnable then collects permissions
     * from all rules and profiles.
     */
    public static PermissionCheckFragment show(final FragmentActivity context, long rid, long pid) {
        final FragmentManager fManager = context.getSupportFragmentManager();
        PermissionCheckFragment fragment = (PermissionCheckFragment) fManager.findFragmentByTag(TAG);
        if (null != fragment) {
            return fragment;
        }
        fragment = new PermissionCheckFragment();
        final Bundle bundle = new Bundle();
        if (rid != 0) {
            bundle.putLong(RID_KEY, rid);
        } else if (pid != 0) {
            bundle.putLong(PID_KEY, pid);
        }
        fragment.setArguments(bundle);

        // The fragment is added without a container, so it has no view and only drives dialogs and
        // requests.
        final FragmentTransaction ft = fManager.beginTransaction();
        ft.add(fragment, TAG);
        AppHelpers.commitSafely(context, ft);
        return fragment;
    }

    @Override
    public final void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        initialize();

        // The helper holds the fragment for the delayed tasks posted from onResume and
        // onActivityResult.
        mPermissionHelper = new PermissionFlowHelper(this);

        // Labels shown by the requester for each permission, filled from PermissionRegistry.
        for (final PermissionRegistry.Entry entry : PermissionRegistry.ENTRIES) {
            permissionLabels.put(entry.permission, entry.label);
        }

        // Stays empty until pendingRunnable runs after the first onResume.
        permissionSet = new PermissionSet();
    }

    /**
     * Re-checks location after the requester reports success, because the grant can be partial. On
     * Android 11+ background location is requested apart from foreground location, so the first
     * pass asks only for foreground. If background is still missing, or neither foreground
     * permission is granted, the requester is dropped and checkPermissions runs another pass.
     */
    @OnResult(Activity.RESULT_OK)
    public void OnRequiredPermissionsGranted() {
        dialogShowing = false;
        final Context context = requireContext();
        if (DeviceInfoUtils.isAndroid11OrNewer() && DeviceInfoUtils.targetsAndroid11(context)) {
            final ArraySet<String> permissions = permissionSet.permissions;
            if (permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
                    && (!PermissionUtils.allGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    || PermissionUtils.countGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) == 0)) {
                // Example: with the set {COARSE, BACKGROUND}, COARSE now granted and BACKGROUND
                // not, the next pass removes COARSE and keeps BACKGROUND, so the new requester
                // asks for background alone.
                permissionRequester = null;
                checkPermissions();
                return;
            }
        }
        // On Android 12+ the user can grant approximate instead of precise location; if fine
        // location is still missing, the rerun can reach the precise-location dialog and ask
        // again.
        if (DeviceInfoUtils.isAndroid12OrNewer()
                && permissionSet.permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.allGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionRequester = null;
            checkPermissions();
            return;
        }
        notifyResult(true);
    }

    /**
     * Runs the flow steps in order and returns after the first one that shows UI. Each UI step
     * ends by calling this method again, so every decision here must come only from the shown-once
     * flags, the set and the current grant state.
     */
    public final void checkPermissions() {
        // The filtering below runs against this local set rather than the field.
        final PermissionSet permissionSet = new PermissionSet(this.permissionSet);
        // An empty set needs nothing, so the flow finishes as granted at once.
        if (permissionSet.permissions.isEmpty()) {
            notifyResult(true);
            return;
        }
        final Context context = requireContext();

        final ArraySet<String> permissions = permissionSet.permissions;

        // Applies when the app targets Android 11 and both background and a foreground location
        // are needed. Granted permissions are dropped first; if background then still sits beside
        // a missing foreground permission, it is dropped too, so this pass asks for foreground
        // only. Example: {FINE, BACKGROUND} with none granted becomes {FINE}, and background is
        // left to the pass that OnRequiredPermissionsGranted starts.
        if (DeviceInfoUtils.isAndroid11OrNewer()) {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            if (DeviceInfoUtils.targetsAndroid11(app)
                    && permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))) {
                if (PermissionUtils.allGranted(app, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    permissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
                if (PermissionUtils.allGranted(app, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    permissions.remove(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (PermissionUtils.allGranted(app, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    permissions.remove(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        && (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))) {
                    permissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
            }
        }
        // Before Android 10 there is no separate background permission, so fine location takes its
        // place for the disclosure.
        final String bgPermission = DeviceInfoUtils.isAndroid10OrNewer() ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION;
        // Builds a disclosure naming each condition title, trigger description and action name
        // whose own permissions include bgPermission. tmpSet is cleared before each item so one
        // item's permissions do not carry over into the next.
        if (!bgLocationPolicyShown && permissions.contains(bgPermission) && !PermissionUtils.allGranted(context, bgPermission)) {
            final StringBuilder builder = new StringBuilder();
            final PermissionSet tmpSet = new PermissionSet();
            for (ConditionBase cond : ConditionRegistry.getConditions(true)) {
                tmpSet.permissions.clear();
                cond.addPermissions(tmpSet);
                CoreApp.appendIfContains(tmpSet, bgPermission, builder, cond.getTitle());
            }
            for (BaseTrigger t : TriggerRegistry.getTriggers(true)) {
                tmpSet.permissions.clear();
                t.addPermissions(tmpSet);
                CoreApp.appendIfContains(tmpSet, bgPermission, builder, t.getDescription());
            }
            for (BaseAction act : (List<BaseAction>) ActionRegistry.getActions(true)) {
                tmpSet.permissions.clear();
                act.onInit(tmpSet);
                CoreApp.appendIfContains(tmpSet, bgPermission, builder, act.getName());
            }
            CharSequence msg = getString(R.string.bg_location_data_policy_full, builder.toString());
            // On Android 11+ the system's label for the background option is appended in bold, and
            // newlines become <br/> because HTML parsing would otherwise collapse them.
            if (DeviceInfoUtils.isAndroid11OrNewer()) {
                final CharSequence label = requireContext().getPackageManager().getBackgroundPermissionOptionLabel();
                if (!TextUtils.isEmpty(label)) {
                    msg = HtmlCompat.fromHtml(
                            (msg + "\n\n"
                                    + getString(R.string.bg_location_permission_desc, "<b>" + label + "</b>")).replace("\n", "<br/>"),
                            HtmlCompat.FROM_HTML_MODE_LEGACY);
                }
            }
            final DialogFragment dlg = MessageDialogFragment.showDialogFromFragment(
                    this, TAG_BG_LOCATION_POLICY, msg,
                    getString(android.R.string.ok), null);
            // A null dialog means it could not be shown; the flag stays false and the flow falls
            // through to the next step instead of stalling. Every dialog below follows this
            // pattern and is made non-cancelable, so only its button can end it, which routes
            // through onDialogDismissed.
            if (null != dlg) {
                bgLocationPolicyShown = true;
                dialogShowing = true;
                dlg.setCancelable(false);
                return;
            }
        }

        // Shown only when coarse location is granted but fine is not, which on Android 12+ is the
        // approximate-location choice.
        if (DeviceInfoUtils.isAndroid12OrNewer() && !fineLocationDialogShown
                && PermissionUtils.allGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) && !PermissionUtils.allGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            final DialogFragment dlg = MessageDialogFragment.showDialogFromFragment(
                    this, TAG_FINE_LOCATION,
                    Html.fromHtml(context.getString(R.string.precise_location_needed,
                            "<b>" + app.getDisplayName() + "</b>")),
                    getString(R.string.bl_allow), null);
            if (null != dlg) {
                fineLocationDialogShown = true;
                dialogShowing = true;
                dlg.setCancelable(false);
                return;
            }
        }

        // One shared disclosure covers sending SMS and reading the call log; it appears if either
        // one is needed and not yet granted.
        if (!smsPolicyShown && (permissions.contains(Manifest.permission.SEND_SMS) && !PermissionUtils.allGranted(context, Manifest.permission.SEND_SMS)
                || permissions.contains(Manifest.permission.READ_CALL_LOG) && !PermissionUtils.allGranted(context, Manifest.permission.READ_CALL_LOG))) {
            final DialogFragment dlg = MessageDialogFragment.showDialogFromFragment(
                    this, TAG_SEND_SMS_POLICY, getString(R.string.send_sms_policy_full), getString(android.R.string.ok), null);
            if (null != dlg) {
                smsPolicyShown = true;
                dialogShowing = true;
                dlg.setCancelable(false);
                return;
            }
        }

        if (DeviceInfoUtils.isAndroid10OrNewer() && !activityRecognitionShown
                && permissions.contains(Manifest.permission.ACTIVITY_RECOGNITION)
                && !PermissionUtils.allGranted(context, Manifest.permission.ACTIVITY_RECOGNITION)) {
            final DialogFragment dlg = MessageDialogFragment.showDialogFromFragment(
                    this, TAG_ACTIVITY_RECOGNITION, getString(R.string.activity_recognition_policy_full), getString(android.R.string.ok), null);
            if (null != dlg) {
                activityRecognitionShown = true;
                dialogShowing = true;
                dlg.setCancelable(false);
                return;
            }
        }

        // Unlike the disclosures above, the two access dialogs have no shown-once flag, so they
        // come back on each pass until access is granted. Both have a cancel button, which ends
        // the flow through onDialogCancelled.
        if (permissions.contains(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)
                && NotificationAccess.isSupportedDevice() && !NotyListenerSrvc.isNotificationAccessGranted(context)) {
            final DialogFragment dlg = MessageDialogFragment.showDialogFromFragment(
                    this, TAG_NOTY_ACCESS,
                    getString(R.string.dlg_grant_noty_access_desc),
                    getString(R.string.bl_allow), getString(android.R.string.cancel));
            if (null != dlg) {
                dialogShowing = true;
                dlg.setCancelable(false);
                return;
            }
        }

        if (permissions.contains(Manifest.permission.ACCESS_NOTIFICATION_POLICY)
                && DoNotDisturbUtil.isSupported() && !DoNotDisturbUtil.hasPolicyAccess(context)) {
            final DialogFragment dlg = MessageDialogFragment.showDialogFromFragment(
                    this, TAG_NOTY_POLICY_ACCESS,
                    getString(R.string.dlg_grant_noty_policy_access_desc),
                    getString(R.string.bl_allow), getString(android.R.string.cancel));
            if (null != dlg) {
                dialogShowing = true;
                dlg.setCancelable(false);
                return;
            }
        }

        // The requester is built once per set and reused across passes. It receives only the
        // permissions the set reports as supported on this device, with request code 12.
        if (null == permissionRequester) {
            final String[] requiredPermissions = permissionSet.getSupportedPermissions(context);

            this.permissionRequester = PermissionRequester.create(this, 12, true, permissionLabels, requiredPermissions);

            // On Android 12+ the requester's own result dialog is turned off.
            if (null != permissionRequester && DeviceInfoUtils.isAndroid12OrNewer()) {
                permissionRequester.showResultDialog = false;
            }
        }

        // If no requester could be created, the flow ends as granted.
        if (null != permissionRequester) {
            dialogShowing = true;
            permissionRequester.start();
            return;
        }
        notifyResult(true);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the requester can match the result to its request; the result is ignored
        // once the requester has been dropped.
        if (null != permissionRequester) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reports the end of the flow. A granted result while any profile holds a "bts" action first
     * runs an asynchronous add-on check and reports from its completion; every other case reports
     * at once. Both paths run BtRecv.refresh on Android 12+ before reporting.
     */
    public final void notifyResult(final boolean granted) {
        if (granted) {
            boolean hasBt = false;
            for (Profile2 p : ProfileManager.SingletonHolder.INSTANCE.getProfiles()) {
                if (null != p.findAction("bts")) {
                    hasBt = true;
                    break;
                }
            }
            if (hasBt) {
                // Reads the fragment's callback when it runs, not when it is built, so a fragment
                // detached in the meantime reports nothing.
                final Transform callback = new Transform() {
                    @Override
                    public final Object apply(Object param) {
                        if (DeviceInfoUtils.isAndroid12OrNewer()) {
                            BtRecv.refresh();
                        }
                        if (null != PermissionCheckFragment.this.callback) {
                            PermissionCheckFragment.this.callback.onPermissionFlowFinished(granted);
                        }
                        return null;
                    }
                };
                // If the add-on is present, shell access is available and the add-on is installed,
                // AddOnPermissionCheck runs on the default coroutine context; otherwise the
                // continuation runs on the main context. The returns keep the direct report below
                // from running as well.
                if (BtSwitchAction.isBluetoothAddonPresent() && AddonSettings.hasShellAccess() && AddonSettings.isBtAddonInstalled()) {
                    AddOnPermissionCheck acc = new AddOnPermissionCheck((CoreApp) BaseApp.getInstance(), ok -> {
                        callback.apply(ok);
                        return Unit.INSTANCE;
                    });
                    DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null, (s, c) -> acc.check(c), 2);
                    return;
                }
                DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.mainNowContext, null, new CheckAddOnPermissionsContinuation(callback, null), 2);
                return;
            }
        }
        if (DeviceInfoUtils.isAndroid12OrNewer()) {
            BtRecv.refresh();
        }
        if (null != this.callback) {
            this.callback.onPermissionFlowFinished(granted);
        }
    }

    @Override
    public final void onDetach() {
        // Cleared before super so that no later result reaches the detached activity.
        callback = null;
        super.onDetach();
    }

    @Override
    public final void onDialogDismissed(String tag) {
        // The four disclosures only explain, so dismissing one re-enters the flow, which now moves
        // past it because its shown flag is set.
        switch (tag) {
            case TAG_BG_LOCATION_POLICY:
            case TAG_FINE_LOCATION:
            case TAG_ACTIVITY_RECOGNITION:
            case TAG_SEND_SMS_POLICY: {
                dialogShowing = false;
                checkPermissions();
                break;
            }
            // On dismissal the notification access settings screen is opened, and the flow waits
            // for onActivityResult with RQ_APP_NOTIFY_ACCESS; it continues right away only if the
            // screen cannot be opened.
            case TAG_NOTY_ACCESS: {
                if (!NotyListenerSrvc.openNotificationAccessSettings(RQ_APP_NOTIFY_ACCESS, this)) {
                    dialogShowing = false;
                    checkPermissions();
                }
                break;
            }
            // Same as above for policy access, with isSupported checked again before the settings
            // screen is opened.
            case TAG_NOTY_POLICY_ACCESS: {
                if (!DoNotDisturbUtil.isSupported() || !NotificationAccess.openPolicySettings(RQ_APP_NOTIFY_POLICY_ACCESS, this)) {
                    dialogShowing = false;
                    checkPermissions();
                }
                break;
            }
        }
    }

    @Override
    public final void onDialogCancelled(String tag) {
        // Only the two access dialogs have a cancel button. Cancelling ends the flow as not
        // granted without opening settings.
        if (TAG_NOTY_ACCESS.equals(tag) || TAG_NOTY_POLICY_ACCESS.equals(tag)) {
            dialogShowing = false;
            notifyResult(false);
        }
    }

    @Override
    public final void onPermissionsDenied(List<String> permissionsList) {
        final Context context = requireContext();
        AppLog.logInfo(context, "denied permissions:" + permissionsList);
        dialogShowing = false;
        if (null != callback) {
            callback.onPermissionsChanged();
        }
        boolean retried = false;
        if (DeviceInfoUtils.isAndroid12OrNewer() && permissionsList.size() == 1 && permissionsList.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.allGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionRequester = null;
            checkPermissions();
            retried = true;
        }
        if (!retried) {
            notifyResult(false);
        }
    }

    @Override
    public final void onPermissionsGranted(ArrayList<String> permissionsList) {
        AppLog.logInfo(getActivity(), "granted permissions:" + permissionsList);
        if (null != callback) {
            callback.onPermissionsChanged();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns from the two access settings screens re-enter the flow, because whether access
        // was given is read from current state rather than from resultCode.
        switch (requestCode) {
            case RQ_APP_NOTIFY_ACCESS:
            case RQ_APP_NOTIFY_POLICY_ACCESS: {
                dialogShowing = false;
                checkPermissions();
                if (null != callback) {
                    callback.onPermissionsChanged();
                }
                break;
            }
            default:
                // On Android 8.0+ a result for the requester is delayed 800 ms behind a waiting
                // dialog, reusing a dialog still shown under the saved tag. Removing pending
                // callbacks first means only the latest result is delivered. Below 8.0 the result
                // goes to the requester at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final PermissionFlowHelper helper = mPermissionHelper;
                    final Fragment fragment = helper.getFragment();
                    if (null != fragment) {
                        ProgressDialogFragment waitDialog = null;
                        if (null != helper.mHandlerDialogTag) {
                            final Fragment found = fragment.getParentFragmentManager().findFragmentByTag(helper.mHandlerDialogTag);
                            if (found instanceof ProgressDialogFragment) {
                                waitDialog = (ProgressDialogFragment) found;
                            }
                        }
                        if (null == waitDialog) {
                            Fragment shownDialog = DialogHostFragment.show(fragment, null, fragment.getString(R.string.bl_waiting));
                            if (null != shownDialog) {
                                helper.mHandlerDialogTag = shownDialog.getTag();
                            } else {
                                helper.mHandlerDialogTag = null;
                            }
                        }
                        helper.removeCallbacks(helper.mResultHandler);
                        HandlerCompat.postDelayed(helper, helper.mResultHandler,
                                new PermissionFlowHelper.ActivityResultHolder(requestCode, resultCode, data), 800L);
                    }
                } else {
                    if (null != permissionRequester) {
                        permissionRequester.onActivityResult(requestCode);
                    }
                }
                break;
        }
    }

    //region Oreo handler
    public PermissionFlowHelper mPermissionHelper;

    /**
     * Handler bound to the fragment through WeakActivityHandler. It owns the two delayed tasks and
     * the waiting dialog's tag, so detach can close that dialog.
     */
    public static final class PermissionFlowHelper extends BaseActivity2.WeakActivityHandler {
        /**
         * Carries only requestCode to mResultHandler; resultCode and data are not kept, because
         * the requester is given just the code.
         */
        public static final class ActivityResultHolder {
            public final int requestCode;

            public ActivityResultHolder(int requestCode, int resultCode, Intent data) {
                this.requestCode = requestCode;
            }
        }

        // tag of the waiting dialog shown while an activity result is pending
        public String mHandlerDialogTag;

        /**
         * Runs 800 ms after onActivityResult. It dismisses the waiting dialog if it still exists
         * and clears the tag, so a later result shows a new dialog, then forwards the request code
         * to the current requester. It does nothing once the fragment is gone.
         */
        public final ValueRunnable mResultHandler = new ValueRunnable() {
            @Override
            public final void accept(Object obj) {
                final ActivityResultHolder holder = (ActivityResultHolder) obj;
                if (null != holder) {
                    final PermissionCheckFragment parent = (PermissionCheckFragment) getFragment();
                    if (null != parent) {
                        ProgressDialogFragment waitDialog = null;
                        if (null != mHandlerDialogTag) {
                            final Fragment found = parent.getParentFragmentManager().findFragmentByTag(mHandlerDialogTag);
                            if (found instanceof ProgressDialogFragment) {
                                waitDialog = (ProgressDialogFragment) found;
                            }
                        }
                        if (null != waitDialog) {
                            waitDialog.dismissSafely();
                        }
                        mHandlerDialogTag = null;
                        if (null != parent.permissionRequester) {
                            parent.permissionRequester.onActivityResult(holder.requestCode);
                        }
                    }
                }
            }
        };

        /**
         * Posted from onResume; rebuilds the permission set from the arguments and starts
         * checkPermissions. It checks dialogShowing again because a step may have begun between
         * posting and running.
         */
        public final ScheduledTask pendingRunnable = new ScheduledTask() {
            @Override
            public final void run() {
                final PermissionCheckFragment parent = (PermissionCheckFragment) getFragment();
                if (null != parent && !parent.dialogShowing) {
                    final Bundle bundle = parent.getArguments();
                    if (null != bundle) {
                        // Sources are tried in the order rid, pid, direct array. With none of
                        // them, the set gathers permissions from rules, but only when the
                        // "enable_rule" preference is on and only from valid conditions, and then
                        // from each profile's runnable actions. Example: a bundle holding only
                        // ARG_PERMISSIONS uses that array as is.
                        final long rid = bundle.containsKey(RID_KEY) ? bundle.getLong(RID_KEY) : 0;
                        final long pid = bundle.containsKey(PID_KEY) ? bundle.getLong(PID_KEY) : 0;
                        final String[] directPermissions = bundle.containsKey(ARG_PERMISSIONS) ? bundle.getStringArray(ARG_PERMISSIONS) : null;
                        final PermissionSet permissionSet;
                        final CoreApp app = (CoreApp) BaseApp.getInstance();
                        if (rid != 0) {
                            permissionSet = CoreApp.collectProfileData(rid);
                        } else if (pid != 0) {
                            permissionSet = CoreApp.collectProfileRules(pid);
                        } else if (null != directPermissions) {
                            permissionSet = new PermissionSet(directPermissions);
                        } else {
                            permissionSet = new PermissionSet();
                            if (PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_rule", false)) {
                                final List<Profile> rules = new ArrayList<>(RuleManager.ProfileRegistryHolder.INSTANCE.getRules());
                                // When rules are enabled and the app targets Android 12, exact
                                // alarms are added as well; the filter further down may remove
                                // them again.
                                if (DeviceInfoUtils.targetsAndroid12(app)) {
                                    permissionSet.addPermission(Manifest.permission.SCHEDULE_EXACT_ALARM);
                                }
                                for (Profile rule : rules) {
                                    for (ConditionBase cond : Collections.unmodifiableList(rule.conds)) {
                                        if (cond.isValid()) {
                                            cond.addPermissions(permissionSet);
                                        }
                                    }
                                    for (BaseTrigger t : Collections.unmodifiableList(rule.triggers)) {
                                        t.addPermissions(permissionSet);
                                    }
                                }
                            }
                            // Profile actions are collected whether or not rules are enabled, and
                            // the loop runs over a snapshot of the profile list.
                            for (Profile2 profile : new ArrayList<>(ProfileManager.SingletonHolder.INSTANCE.getProfiles())) {
                                for (BaseAction act : Collections.unmodifiableList(profile.actionList)) {
                                    if (act.isRunnable()) {
                                        act.onInit(permissionSet);
                                    }
                                }
                            }
                        }
                        // On Android 12+ fine location is requested together with coarse, so
                        // coarse is added whenever fine is present.
                        if (DeviceInfoUtils.isAndroid12OrNewer()) {
                            if (permissionSet.permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                permissionSet.addPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                        }
                        // SCHEDULE_EXACT_ALARM is kept only when the app's own requested
                        // permissions include it; otherwise it is removed from the set.
                        if (DeviceInfoUtils.targetsAndroid12(app) && permissionSet.permissions.contains(Manifest.permission.SCHEDULE_EXACT_ALARM)) {
                            // drop the exact alarm permission when the app does not request it
                            if (!DeviceInfoUtils.targetsAndroid12(app) || !DeviceUtils.containsElement(PackageUtils2.getOwnRequestedPermissions(app), Manifest.permission.SCHEDULE_EXACT_ALARM)) {
                                permissionSet.permissions.remove(Manifest.permission.SCHEDULE_EXACT_ALARM);
                            }
                        }
                        // A new set needs a new requester, so the old one is dropped before the
                        // flow starts.
                        parent.permissionSet = permissionSet;
                        parent.permissionRequester = null;
                    }
                    // Runs even when there are no arguments, using whatever set the fragment
                    // already holds.
                    parent.checkPermissions();
                }
            }
        };

        public PermissionFlowHelper(Fragment fragment) {
            super(fragment);
        }

        /**
         * Dismisses a waiting dialog still shown under the saved tag and clears the tag before the
         * base detach runs.
         */
        @Override
        public final void detach() {
            final Fragment fragment = getFragment();
            if (null != fragment) {
                ProgressDialogFragment waitDialog = null;
                if (null != mHandlerDialogTag) {
                    final Fragment found = fragment.getParentFragmentManager().findFragmentByTag(mHandlerDialogTag);
                    if (found instanceof ProgressDialogFragment) {
                        waitDialog = (ProgressDialogFragment) found;
                    }
                }
                if (null != waitDialog) {
                    waitDialog.dismissSafely();
                }
                mHandlerDialogTag = null;
            }
            super.detach();
        }
    }
    //endregion

    public interface PermissionFlowCallback {
        /**
         * Called after any grant or denial reported by the requester and after a return from an
         * access settings screen.
         */
        void onPermissionsChanged();

        /**
         * Called when the flow ends, with false on a denial or a cancelled access dialog.
         */
        void onPermissionFlowFinished(boolean granted);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Only an activity implementing the interface is taken as the callback; otherwise the
        // field is left as it was.
        if (context instanceof PermissionFlowCallback) {
            callback = (PermissionFlowCallback) context;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts the flow on each resume unless a step is showing, which also picks up grants
        // changed in system settings in the meantime. Removing the pending task before posting
        // keeps at most one run queued.
        if (!dialogShowing) {
            PermissionFlowHelper helper = mPermissionHelper;
            Fragment frg = helper.getFragment();
            if (null != frg) {
                helper.removeCallbacks(helper.pendingRunnable);
                helper.postDelayed(helper.pendingRunnable, 0);
            }
        }
    }
}
