/*
 * Rule condition that is met when the phone's current call state is one of those selected in a
 * bitmask, where 1 is idle, 2 is ringing and 4 is off-hook. The mask is saved in JSON under "cs"
 * with the type tag "csc". It is described both as plain text and as localised labels, and it is
 * edited through a view holder kept in the container tag. It needs the phone-state permission and
 * is valid only with a non-zero mask on a voice-capable device.
 */
package unnamed;

import android.telephony.TelephonyManager;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallStateCondition extends ConditionBase {
    /**
     * Bits may be combined, so 5 selects idle or off-hook; zero means nothing is selected.
     */
    public int callStateMask;

    @Override
    public String getTypeTag() {
        return "csc";
    }

    public CallStateCondition() {
        // The default selects only the off-hook state.
        this(4);
    }

    public CallStateCondition(int mask) {
        callStateMask = mask;
    }

    /**
     * A null object, or a missing or non-integer "cs" value, gives the default condition after any
     * parse error is reported.
     */
    @Override
    public ConditionBase fromJson(JSONObject json) {
        CallStateCondition result;

        if (null == json) {
            result = new CallStateCondition();
        } else {
            try {
                result = new CallStateCondition(json.getInt("cs"));
            } catch (JSONException jsonException) {
                BaseApp.reportException("parse call state condition", jsonException);
                result = new CallStateCondition();
            }
        }

        return result;
    }

    @Override
    public void addPermissions(PermissionSet permissions) {
        permissions.addPermission("android.permission.READ_PHONE_STATE");
    }

    @Override
    public boolean isSupported() {
        return DeviceTelephony.isVoiceCapable2();
    }

    @Override
    public JSONObject toJson() {
        // Returns null if building the object fails.
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("t", "csc");
            json.put("cs", callStateMask);
        } catch (JSONException jsonException) {
            BaseApp.reportException("call state cond", jsonException);
            json = null;
        }

        return json;
    }

    /**
     * Without the phone-state permission the call throws SecurityException and 0 is returned. That
     * equals TelephonyManager.CALL_STATE_IDLE, so a missing permission reads as idle.
     */
    public static int getCurrentCallState() {
        int callState = 0;

        try {
            Random random = CoreApp.random;
            CoreApp coreApp = (CoreApp) BaseApp.getInstance();
            callState = coreApp.getTelephonyManager().getCallState();
        } catch (SecurityException e) {
            Random random = CoreApp.random;
            CoreApp coreApp = (CoreApp) BaseApp.getInstance();
            AppLog.logInfo(coreApp, "GetCurrentCallState(): READ_PHONE_STATE permission is not granted");
        }

        return callState;
    }

    @Override
    public void describe(int level, BaseApp baseApp, StringBuilder output) {
        String status;

        // Selected states are joined with " or ", so a mask of 6 gives "ringing or offhook".
        if (callStateMask == 0) {
            status = "not specified";
        } else {
            int[] flags = new int[]{1, 2, 4};
            String[] labels = new String[]{"idle", "ringing", "offhook"};
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < flags.length; ++i) {
                if ((callStateMask & flags[i]) == flags[i]) {
                    if (sb.length() != 0) {
                        sb.append(" or ");
                    }

                    sb.append(labels[i]);
                }
            }

            status = sb.toString();
        }

        // The label is followed by the status text and then "$\n".
        StringUtils.appendLabel(level, output, ": ", "CallState", ", ");
        output.append(status);
        output.append("$\n");
    }

    @Override
    public boolean isValid() {
        // A zero mask is invalid even on a supported device.
        if (callStateMask == 0) return false;
        return isSupported();
    }

    @Override
    public boolean matches() {
        int callState = getCurrentCallState();
        // The three tests are ORed. With mask 6 and a ringing phone the second test matches; with
        // mask 6 and an idle phone none match.
        boolean met = (callStateMask & 0x1) == 1 && TelephonyManager.CALL_STATE_IDLE == callState;

        if (!met && (callStateMask & 0x2) == 2 && TelephonyManager.CALL_STATE_RINGING == callState)
            met = true;

        if (!met && (callStateMask & 0x4) == 4 && TelephonyManager.CALL_STATE_OFFHOOK == callState)
            met = true;

        return met;
    }

    @Override
    public String getTypeName() {
        return "CallState";
    }

    @Override
    public String getTitle() {
        Random random = CoreApp.random;
        CoreApp coreApp = (CoreApp) BaseApp.getInstance();

        return coreApp.getString(R.string.cond_call_state);
    }

    @Override
    public String getSummary() {
        Random random = CoreApp.random;
        CoreApp coreApp = (CoreApp) BaseApp.getInstance();

        // Unlike describe, the summary uses localised labels, and an empty mask shows the
        // localised not-specified string.
        if (callStateMask == 0) {
            return coreApp.getString(R.string.not_specified);
        } else {
            int[] flags = new int[]{1, 2, 4};
            int[] labels = new int[]{R.string.call_idle, R.string.call_ringing, R.string.call_off_hook};
            ArrayList<String> stateNames = new ArrayList<>();

            for (int i = 0; i < flags.length; ++i) {
                if ((callStateMask & flags[i]) == flags[i]) {
                    stateNames.add(coreApp.getString(labels[i]));
                }
            }

            return TextFormatter.joinLimited(stateNames);
        }
    }

    @Override
    public void bindView(EditRuleWnd rule, EditRuleWnd action, View container, Profile profile) {
        // The holder is created once per container and cached in its tag; later binds reuse it and
        // only rebind the rule and profile.
        Object tag = container.getTag();
        CallStateViewHolder viewHolder;

        if (tag instanceof CallStateViewHolder) {
            viewHolder = (CallStateViewHolder) tag;
        } else {
            viewHolder = new CallStateViewHolder(rule, action, container);
            tag = viewHolder;
            CharSequence[] callStateLabels = new CharSequence[]{rule.getString(R.string.call_idle), rule.getString(R.string.call_ringing), rule.getString(R.string.call_off_hook)};
            // These values must match the mask bits used by matches and getSummary.
            int[] associatedData = new int[]{1, 2, 4};
            viewHolder.entries = callStateLabels;
            viewHolder.entryValues = associatedData;
            container.setTag(tag);
        }

        viewHolder.bindRule(this, profile);
    }

    @Override
    public void scheduleNextTrigger(RuleContext ruleContext, PrefSnapshot prefSnapshot) {
        // Only sets the snapshot's setting23 flag; nothing else is touched.
        prefSnapshot.setting23 = true;
    }
}
