/*
 * Defines the common base for profile actions. Subclasses supply JSON round-tripping, copying,
 * view binding, keys and descriptions, and the base adds overridable defaults. fromJson reads the
 * "t" tag and looks up a prototype in ActionRegistry.actions. That prototype's parseJson then
 * builds the instance, so a type must be in the registry before its JSON can be parsed.
 * notifyExecError logs a failed execution and, when notifications are enabled, posts an error
 * notification under id 108. equals and toString rest on getKey and getName, so two actions with
 * the same key are equal whatever their other fields hold.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAction {
    public int type;
    public Profile2 state;

    public abstract JSONObject toJson();
    public abstract BaseAction copy();
    public abstract BaseAction parseJson(JSONObject json);
    public abstract void bindView(EditProfileWnd context, int index, EditProfileWnd parent, View view, Profile2 profile);

    public abstract String getName();
    public abstract String getDescription();
    public abstract void appendLogDescription(BaseApp app, StringBuilder sb);
    public abstract boolean isEnabled();
    public abstract boolean isRunnable();
    public abstract String getKey();
    public abstract String getLabel();

    /**
     * Returns null when "t" is missing or not a string (the JSONException is reported) and when no
     * prototype is registered. For example, {"t":"x"} with no "x" entry logs "no match action
     * type: x" and returns null, so callers must handle null.
     */
    public static BaseAction fromJson(JSONObject json) {
        Random random = CoreApp.random;
        CoreApp context2 = (CoreApp) BaseApp.getInstance();

        try {
            String type = json.getString("t");
            Map<String, BaseAction> actionTypes = ActionRegistry.actions;
            BaseAction typeObj = actionTypes.get(type);

            if (typeObj == null) {
                AppLog.logInfo(context2, "no match action type: " + type);
                return null;
            }

            // The registered object only serves as a factory: the action returned by its parseJson
            // is what the caller gets.
            return typeObj.parseJson(json);
        } catch (JSONException ex) {
            BaseApp.reportException("parse BaseAction", ex);
            return null;
        }
    }

    public static void notifyExecError(CoreApp context, String message) {
        // The log entry is written before the notification check, so it is recorded even when
        // notifications are off or building one fails.
        ActionLog.logMessage(context, R.string.log_exec_action_err, message);

        if (!NotificationHelper.areNotificationsEnabled(context)) {
            return;
        }

        Notification notif = null;
        // Any Throwable while building leaves notif null, so no notification is posted and the
        // failure stays silent.
        try {
            PendingIntent mainIntent = NotificationHelper2.createMainIntent(context, 3, 11);
            ChannelNotificationBuilder builder = new ChannelNotificationBuilder(context, NotificationHelper2.NotificationChannels.createChannel(context, "general_error"));
            builder.setColor(ColorUtilsHelper.primaryColor(context));
            builder.setSmallIcon(R.drawable.stat_not_complete);
            builder.setContentTitle(context.getString(R.string.noty_exec_action_error_title));
            builder.setContentText(context.getString(R.string.noty_exec_action_error_desc));
            builder.setContentIntent(mainIntent);
            builder.setPriority(1);
            builder.setDefaults(0);
            builder.setWhen(System.currentTimeMillis());
            builder.setOnlyAlertOnce(true);
            builder.setAutoCancel(true);
            NotificationHelper2.notifyById(108, builder);
            notif = builder.build();
        } catch (Throwable ex) {
        }

        // Posting happens only after build() succeeded, under the same id 108 passed to notifyById
        // above.
        if (notif != null) {
            NotificationHelper2.postOrShow(108, notif, 0L);
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (this == other) {
            return true;
        }

        if (other instanceof BaseAction) {
            return this.getKey().equals(((BaseAction)other).getKey());
        } else {
            return this.getKey().equals(other.toString());
        }
    }

    @Override
    public final String toString() {
        return this.getName();
    }

    /**
     * By default an action reports its condition as not supported by the system; subclasses with a
     * real requirement override this.
     */
    public Feature getCondition() {
        return Feature.sysNotSupported();
    }

    public boolean isDisplayable() {
        // ClearAllNotificationAction is the one type hidden here; every other action is
        // displayable unless a subclass overrides this.
        return !(this instanceof ClearAllNotificationAction);
    }

    public boolean isConfirmable() {
        // Confirmation follows isRunnable unless overridden, so an action that cannot run is never
        // offered for confirmation.
        return this.isRunnable();
    }

    public boolean isSuppressed() {
        // Suppression is decided purely by type: every SuppressibleAction instance reports true.
        return this instanceof SuppressibleAction;
    }

    public boolean isReusable() {
        return true;
    }

    /** The action that restores the current state, for a rule's restore point: what copy() makes. */
    public BaseAction invert() {
        return copy();
    }

    public int getPriority() {
        return 1;
    }

    public void onInit(PermissionSet permList) {
    }

    public void onPrepare(Flag2 flag) {
    }

    /**
     * The default hook ignores activity results and reports false.
     */
    public boolean onActivityResult(int requestCode, int result, Intent data) {
        return false;
    }

    public boolean canRunInBackground() {
        return true;
    }
}
