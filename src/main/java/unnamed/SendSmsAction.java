/*
 * An action that texts either a fixed number or the most recent incoming or missed caller. The
 * send happens in isEnabled, which expands message placeholders, resolves the number and checks a
 * per-day counter in the "misc"/"sms" store. It then sends one or more parts and bumps that
 * counter. The action round-trips through JSON keys t, lc, pn and mg. Whether the device can send
 * SMS is computed once and shared by all instances.
 */
package unnamed;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.srvc.SmsResultRecv;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendSmsAction extends BaseAction {
    /**
     * Filled once under double-checked locking; volatile lets other threads see the stored value
     * without taking the lock.
     */
    public static volatile Boolean smsCapableCache;

    public boolean lastCaller;
    public String phoneNumber;
    public String message;
    /**
     * True when the stored message holds placeholders. It causes expansion at send time and a
     * placeholder visit in onInit and onPrepare.
     */
    public boolean messageRef;

    public SendSmsAction() {
        this(null, null, false);
    }

    public SendSmsAction(String number, String message, boolean lastCaller) {
        init(number, message, lastCaller);
    }

    /**
     * Normalises input: an empty number becomes null, and an empty or null message becomes "".
     * Messages over 150 characters are cut, so a 200-character text keeps its first 150.
     */
    public final void init(String number, String message, boolean lastCaller) {
        this.lastCaller = lastCaller;
        if (TextUtils.isEmpty(number)) {
            this.phoneNumber = null;
        } else {
            this.phoneNumber = number;
        }
        if (TextUtils.isEmpty(message)) {
            this.message = "";
        } else {
            if (message.length() > 150) {
                this.message = message.substring(0, 150);
            } else {
                this.message = message;
            }
            // The placeholder check runs on the truncated text, so a placeholder cut off at
            // character 150 is not detected.
            messageRef = ExprEvaluator.containsPlaceholder(this.message);
        }
    }

    @Override
    public final boolean isEnabled() {
        String msg = this.message;
        if (messageRef) {
            msg = ExprEvaluator.INSTANCE.expand(msg).toString();
        }
        boolean success = false;
        // Works on local copies, so looking up the last caller never overwrites the stored
        // phoneNumber.
        boolean lastCaller = this.lastCaller;
        String phoneNumber = this.phoneNumber;
        if (isSmsCapable()) {
            CoreApp app = (CoreApp) BaseApp.getInstance();

            if (lastCaller) {
                // Cleared first, so a failed or empty call-log query leaves no number and the send
                // is aborted with a log entry.
                phoneNumber = null;
                try {
                    String[] projection = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE};
                    // most recent incoming or missed call
                    Cursor cursor = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, "(type=1 OR type=3)", null, CallLog.Calls.DEFAULT_SORT_ORDER);
                    if (cursor != null) {
                        // An empty cursor gives a null number.
                        String number = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)) : null;
                        cursor.close();
                        phoneNumber = number;
                    }
                } catch (Throwable ex) {
                    AppLog.logInfo(app, "send sms error: cannot read last caller: " + ex);
                }
            }
            if (TextUtils.isEmpty(phoneNumber)) {
                AppLog.logInfo(app, "send sms error: phone number is not specified!");
            } else {
                int maxSend = PrefWnd.getSendSmsMaxLimit(app);
                // the counter only applies to the day it was stored for
                long day = TimeFormat.startOfDay(System.currentTimeMillis());
                JsonPrefs counter = CacheRegistry.getOrCreate(app, "misc", "sms");
                // The stored count applies only when the stored day equals today's start. With
                // today stored, send_sms 3 and a limit of 3, the send is aborted; if yesterday is
                // stored, the count reads as 0.
                int sentToday = day == counter.getLong(0L, "today") ? counter.getInt(0, "send_sms") : 0;
                if (sentToday >= maxSend) {
                    AppLog.logInfo(app, "abort as we already sent " + maxSend + " SMS today");
                } else {
                    SmsManager smsManager = SmsManager.getDefault();
                    try {
                        ArrayList<String> msgList = smsManager.divideMessage(msg);
                        // Each part gets its own sent and delivery intent with a matching index i,
                        // so the intent lists line up with msgList position by position.
                        if (msgList.size() == 1) {
                            smsManager.sendTextMessage(phoneNumber, null, msg, SmsResultRecv.createSentIntent(0, app, phoneNumber, msg), SmsResultRecv.createDeliveryIntent(0, app, phoneNumber, msg));
                        } else {
                            ArrayList<PendingIntent> sentIntentList = new ArrayList<PendingIntent>(msgList.size());
                            int i = 0;
                            for (String msgChunk : msgList) {
                                sentIntentList.add(SmsResultRecv.createSentIntent(i++, app, phoneNumber, msgChunk));
                            }
                            ArrayList<PendingIntent> deliveryIntentList = new ArrayList<PendingIntent>(msgList.size());
                            i = 0;
                            for (String msgChunk : msgList) {
                                deliveryIntentList.add(SmsResultRecv.createDeliveryIntent(i++, app, phoneNumber, msgChunk));
                            }
                            smsManager.sendMultipartTextMessage(phoneNumber, null, msgList, sentIntentList, deliveryIntentList);
                        }
                        // The store is read again here. The same day increments send_sms; a new
                        // day writes today and resets the count to 1, so the first send after
                        // midnight stores 1.
                        long today = TimeFormat.startOfDay(System.currentTimeMillis());
                        JsonPrefs store = CacheRegistry.getOrCreate(app, "misc", "sms");
                        JsonPrefs.Editor editor = store.new Editor();
                        if (today == store.getLong(0L, "today")) {
                            editor.putInt(store.getInt(0, "send_sms") + 1, "send_sms");
                        } else {
                            editor.putLong(today, "today");
                            editor.putInt(1, "send_sms");
                        }
                        editor.apply();
                        success = true;
                    } catch (Throwable ex) {
                        AppLog.logInfo(app, "send sms error: " + ex);
                    }
                }
            }
        }

        // The log line is written on every call, even when the device cannot send SMS. It uses the
        // stored number and the unexpanded message, not the resolved values.
        CoreApp app = (CoreApp) BaseApp.getInstance();
        StringBuilder logStr = new StringBuilder("sms: to ");
        logStr.append(this.lastCaller ? "last caller" : TextFormatter.ellipsize(6, this.phoneNumber));
        logStr.append(" [");
        logStr.append(TextFormatter.ellipsize(8, this.message)).append("]");
        StringUtils.logResult(logStr, success ? "" : ", error", app);

        return success;
    }

    @Override
    public final boolean isDisplayable() {
        return false;
    }

    @Override
    public final String getName() {
        return BaseApp.getInstance().getString(R.string.action_send_sms);
    }

    @Override
    public final void appendLogDescription(BaseApp app, StringBuilder builder) {
        String displayText;
        if (phoneNumber == null) {
            displayText = "null";
        } else {
            displayText = TextFormatter.ellipsize(6, phoneNumber);
        }
        builder.append("SendSms").append(", to:").
                append(lastCaller ? "last caller" : displayText).
                append(", msg:").append(message).append("$\n");
    }

    @Override
    public final String getLabel() {
        return "SendSms";
    }

    @Override
    public final String getKey() {
        return "sms";
    }

    @Override
    public final BaseAction copy() {
        return null;
    }

    @Override
    public final Feature getCondition() {
        return Feature.sysNotSupported();
    }

    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public final boolean isRunnable() {
        return isSmsCapable();
    }

    @Override
    public final void bindView(EditProfileWnd editWnd, int index, EditProfileWnd rootWnd, View container, Profile2 profile) {
        this.type = index;

        Object viewHolder = container.getTag();
        if (!(viewHolder instanceof TextActionViewHolder)) {
            viewHolder = new TextActionViewHolder(editWnd, rootWnd, container);
            container.setTag(viewHolder);
        }
        ((TextActionViewHolder) viewHolder).bind(this, profile);
    }

    @Override
    public final boolean isConfirmable() {
        // Confirmable when there is either a number or the last-caller mode, and the device can
        // send SMS.
        return (!TextUtils.isEmpty(phoneNumber) || lastCaller) && isRunnable();
    }

    /**
     * Returns false without asking TelephonyManager when telephony is absent. The first answer is
     * kept for the rest of the process.
     */
    public static boolean isSmsCapable() {
        if (smsCapableCache == null) {
            synchronized (SendSmsAction.class) {
                if (smsCapableCache == null) {
                    boolean capable = false;
                    if (DeviceTelephony.hasTelephony()) {
                        capable = ((CoreApp) BaseApp.getInstance()).getTelephonyManager().isSmsCapable();
                    }
                    smsCapableCache = capable;
                }
            }
        }
        return smsCapableCache;
    }

    @Override
    public final void onInit(PermissionSet pool) {
        pool.addPermission(Manifest.permission.SEND_SMS);
        pool.addPermission(Manifest.permission.READ_CALL_LOG);
        if (messageRef) {
            ExprEvaluator.template.visitPlaceholders(message, new ResultHandler(1, pool));
        }
    }

    @Override
    public final String getDescription() {
        Context context = BaseApp.getInstance();
        String target;
        // The last-caller mode wins over a stored number. The message part is added in parentheses
        // only when the message is not empty.
        if (lastCaller) {
            target = context.getString(R.string.last_caller);
        } else if (TextUtils.isEmpty(phoneNumber)) {
            target = context.getString(R.string.not_specified);
        } else {
            target = TextFormatter.ellipsize(6, phoneNumber);
        }
        if (message.length() == 0) {
            return target;
        }
        return StringUtils.builderOf(target, "(").append(TextFormatter.ellipsize(8, message)).append(")").toString();
    }

    @Override
    public final void onPrepare(Flag2 flag) {
        if (messageRef) {
            ExprEvaluator.template.visitPlaceholders(message, new ResultHandler(0, flag));
        }
    }

    @Override
    public final JSONObject toJson() {
        try {
            JSONObject actionJson = new JSONObject();
            actionJson.put("t", "sms");
            actionJson.put("lc", lastCaller);
            actionJson.put("pn", phoneNumber);
            actionJson.put("mg", message);
            return actionJson;
        } catch (JSONException e) {
            BaseApp.reportException("send sms", e);
            return null;
        }
    }

    @Override
    public final BaseAction parseJson(JSONObject json) {
        BaseAction action;
        if (json == null) {
            action = new SendSmsAction();
        } else {
            try {
                boolean lastCaller = json.getBoolean("lc");
                String number = json.optString("pn");
                String message = json.getString("mg");
                action = new SendSmsAction(number, message, lastCaller);
            } catch (JSONException ignored) {
                action = new SendSmsAction();
            }
        }
        return action;
    }

    @Override
    public final boolean isSuppressed() {
        return true;
    }
}
