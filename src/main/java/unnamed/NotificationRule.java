/*
 * Action that posts a user-defined notification; its title, text, icon, colors, priority,
 * persistence, visibility and channel are kept as fields and saved to JSON under type "nty". init
 * normalizes the constructor's inputs: it folds high and low priority into max and min, caps the
 * title at 24 and the text at 1024 characters, and marks the text linkable when it contains
 * placeholders. When linkable, onPrepare and onInit let the expression template visit those
 * placeholders, and isEnabled expands them before building and showing the notification.
 * computeHash turns the settings into the notification id, so canRunInBackground cancels the same
 * id that isEnabled posts with.
 */
package unnamed;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Color;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationRule extends BaseAction {
    public int icon;
    public int ledColor;
    /**
     * Holds the notification color: init stores its badgeColor argument here, isEnabled passes it
     * to setColor and toJson writes it as "bc".
     */
    public int badgeCount;
    public String title;
    public String summary;
    /**
     * True when summary contains placeholders; recomputed only in init, so assigning summary
     * directly does not update it.
     */
    public boolean linkable;
    public String channelId;
    /**
     * Stored after init has folded PRIORITY_HIGH into PRIORITY_MAX and PRIORITY_LOW into
     * PRIORITY_MIN.
     */
    public int priority;
    public boolean persistent;
    public boolean headsUp;
    public boolean sensitive;

    public NotificationRule() {
        // Defaults: the icon mapped from code "nom", the app's primary color, priority 0
        // (PRIORITY_DEFAULT), not persistent, heads-up or sensitive, empty title and text after
        // init, black meaning no light, and the first action channel.
        this(ActionIconCodes.idOf("nom"), ColorUtilsHelper.primaryColor((CoreApp) BaseApp.getInstance()),
                0, false, false, false, null, null, Color.BLACK,
                NotificationHelper2.NotificationChannels.getActionChannel((CoreApp) BaseApp.getInstance(), 0));
    }

    public NotificationRule(final int icon0, final int badgeColor, final int priority0, final boolean persistent0,
                            final boolean headsUp0, final boolean sensitive0, final String title0,
                            final String content, final int ledColor0, final String channelId0) {
        init(icon0, badgeColor, priority0, persistent0, headsUp0, sensitive0, title0, content, ledColor0, channelId0);
    }

    @Override
    public final void onPrepare(Flag2 liveState) {
        // Placeholders are visited only when the summary contains any; the handler gets 0 with the
        // live state here and 1 with the permission set in onInit.
        if (linkable) {
            ExprEvaluator.template.visitPlaceholders(summary, new ResultHandler(0, liveState));
        }
    }

    @Override
    public final boolean canRunInBackground() {
        // Cancels any notification already posted under this action's hash id before reporting
        // that the action can run.
        NotificationHelper2.cancelNotification(computeHash());
        return true;
    }

    @Override
    public final boolean isEnabled() {
        // Placeholders are expanded at run time, so the posted text shows values current at that
        // moment; plain summaries are used as stored.
        final String realContent = linkable ? ExprEvaluator.INSTANCE.expand(summary).toString() : summary;
        // Identical settings give an identical id, the same one canRunInBackground cancels.
        final int hashCode = computeHash();
        final int icon0 = icon;
        final int badgeColor0 = badgeCount;
        final int priority0 = priority;
        final boolean persistent0 = persistent;
        final boolean headsUp0 = headsUp;
        final boolean sensitive0 = sensitive;
        final String title0 = title;
        final int ledColor0 = ledColor;
        final String channelId0 = channelId;
        boolean isSuccess = false;
        final CoreApp context = (CoreApp) BaseApp.getInstance();

        // When notifications are off for the app nothing is built, isSuccess stays false and the
        // failure is still logged below.
        if (NotificationHelper.areNotificationsEnabled(context)) {
            final PendingIntent mainIntent = NotificationHelper2.createMainIntent(context, 1, 2);
            final ChannelNotificationBuilder builder = new ChannelNotificationBuilder(context, channelId0);
            builder.setColor(badgeColor0);
            builder.setSmallIcon(icon0);
            builder.setOnlyAlertOnce(true);
            // A persistent notification is ongoing and is not removed on tap; otherwise tapping it
            // dismisses it.
            builder.setAutoCancel(!persistent0);
            builder.setOngoing(persistent0);
            builder.setPriority(priority0);
            builder.setContentTitle(title0);
            builder.setContentText(
                    TextFormatter.ellipsize(48, realContent));
            builder.setContentIntent(mainIntent);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(realContent));
            builder.setWhen(System.currentTimeMillis());
            // The visibility constant, secret when sensitive and public otherwise, is handed to
            // NotificationHelper.setNotificationPriority.
            NotificationHelper.setNotificationPriority(sensitive0 ? NotificationCompat.VISIBILITY_SECRET :
                    NotificationCompat.VISIBILITY_PUBLIC, builder);
            NotificationHelper2.applyChannelSettings(builder, 106, hashCode);
            // Black means no light; any other color blinks 250 ms on and 750 ms off.
            if (ledColor0 != Color.BLACK) {
                builder.setLights(ledColor0, 250, 750);
            }
            // Vibration is added only for heads-up at maximum priority; because init folds high
            // into max, a high-priority input qualifies as well.
            if (headsUp0 && priority0 == NotificationCompat.PRIORITY_MAX) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            isSuccess = NotificationHelper2.showSafely(hashCode, builder);
        }
        // Logs "noty: " followed by the shortened title, plus ", error" when the notification was
        // not shown.
        AppLog.appendAndLog(new StringBuilder("noty: ").append(getDescription()), isSuccess ? "" : ", error",
                (CoreApp) BaseApp.getInstance());

        return isSuccess;
    }

    @Override
    public final String getLabel() {
        return "Notification";
    }

    @Override
    public final boolean isSuppressed() {
        return true;
    }

    @Override
    public final void onInit(PermissionSet permissionSet) {
        // POST_NOTIFICATIONS is added to the permission set only when DeviceInfoUtils reports
        // Android 8 or newer.
        if (DeviceInfoUtils.isAndroid8OrNewer()) {
            permissionSet.addPermission(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (linkable) {
            ExprEvaluator.template.visitPlaceholders(summary, new ResultHandler(1, permissionSet));
        }
    }

    @Override
    public final BaseAction parseJson(JSONObject actionJson) {
        // A null object yields the default notification action.
        if (actionJson == null) {
            return new NotificationRule();
        }

        final CoreApp context = (CoreApp) BaseApp.getInstance();
        // Every key is read with an opt method, so missing or mistyped values fall back to the
        // defaults given here instead of throwing.
        final int iconId = ActionIconCodes.idOf(actionJson.optString("ic"));
        final int badgeColor0 = actionJson.optInt("bc",
                ColorUtilsHelper.primaryColor(context));
        final int priority = actionJson.optInt("pt", NotificationCompat.PRIORITY_DEFAULT);
        final boolean persistent0 = actionJson.optBoolean("ps", false);
        final boolean headsUp0 = actionJson.optBoolean("hu", false);
        final boolean sensitive0 = actionJson.optBoolean("sst", false);
        final String title = actionJson.optString("tt");
        final String summary = actionJson.optString("sm");
        final int ledColor0 = actionJson.optInt("lc", Color.BLACK);
        final String channelId0 = actionJson.optString("nc",
                NotificationHelper2.NotificationChannels.getActionChannel(context, 0));

        // The constructor runs init, so parsed values get the same priority folding and length
        // caps as any other input.
        return new NotificationRule(iconId, badgeColor0, priority, persistent0, headsUp0, sensitive0, title, summary,
                ledColor0, channelId0);
    }

    @Override
    public final void appendLogDescription(BaseApp ctx, StringBuilder description) {
        description.append("Notification");

        // For Android 8 targets the log entry holds persistence and channel; otherwise it holds
        // persistence, sensitivity, heads-up and the LED color in hex, e.g. "light:#ff00ff00".
        if (DeviceInfoUtils.targetsAndroid8(ctx)) {
            description.append(", persistent:")
                    .append(persistent)
                    .append(", channel:")
                    .append(channelId)
                    .append("$\n");
        } else {
            description.append(", persistent:")
                    .append(persistent)
                    .append(", sensitive:")
                    .append(sensitive)
                    .append(", heads-up:")
                    .append(headsUp)
                    .append(", light:#")
                    .append(Integer.toHexString(ledColor))
                    .append("$\n");
        }
    }

    @Override
    public final String getKey() {
        return "nty";
    }

    @Override
    public final String getName() {
        final CoreApp context = (CoreApp) BaseApp.getInstance();
        return context.getString(R.string.action_notification);
    }

    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public final boolean isRunnable() {
        return true;
    }

    @Override
    public final void bindView(final EditProfileWnd m, final int position, final EditProfileWnd c, final View view,
                               final Profile2 rule) {
        // Stores the list position in the inherited type field, then reuses or creates the text
        // holder cached in the view's tag.
        this.type = position;
        final Object tag = view.getTag();
        TextActionViewHolder viewHolder0 = null;
        if (tag instanceof TextActionViewHolder) {
            viewHolder0 = (TextActionViewHolder) tag;
        } else {
            viewHolder0 = new TextActionViewHolder(m, c, view);
            view.setTag(viewHolder0);
        }
        viewHolder0.bind(this, rule);
    }

    @Override
    public final BaseAction copy() {
        // Always returns null, so this action never produces a copy.
        return null;
    }

    @Override
    public final boolean isDisplayable() {
        return false;
    }

    @Override
    public final String getDescription() {
        // The description is the title limited through ellipsize with 8.
        return TextFormatter.ellipsize(8, title);
    }

    /**
     * Concatenates all the displayed settings as text and hashes the result, so changing any one
     * of them, e.g. only the LED color, gives a new notification id; the channel is included only
     * for Android 8 targets.
     */
    public final int computeHash() {
        final StringBuilder builder = new StringBuilder();
        builder.append(title)
                .append(summary)
                .append(icon)
                .append(badgeCount)
                .append(priority)
                .append(persistent)
                .append(headsUp)
                .append(sensitive)
                .append(ledColor);
        final CoreApp context = (CoreApp) BaseApp.getInstance();
        if (DeviceInfoUtils.targetsAndroid8(context)) {
            builder.append(channelId);
        }

        return builder.toString().hashCode();
    }

    @Override
    public final JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("t", "nty");
            // The icon is saved as its code, which parseJson maps back to a resource id through
            // idOf.
            json.put("ic", ActionIconCodes.codeOf(icon));
            json.put("bc", badgeCount);
            json.put("pt", priority);
            json.put("ps", persistent);
            json.put("hu", headsUp);
            json.put("sst", sensitive);
            json.put("tt", title);
            json.put("sm", summary);
            json.put("lc", ledColor);
            json.put("nc", channelId);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("notification", e);
            return null;
        }
    }

    /**
     * Assigns every field from raw values; the ten-argument constructor delegates here, so all
     * instances pass through these rules.
     */
    public final void init(final int icon0, final int badgeColor0, final int priority0, final boolean persistent0,
                           final boolean headsUp0, final boolean sensitive0, final String title0, final String content,
                           final int ledColor0, final String channelId0) {
        icon = icon0;
        badgeCount = badgeColor0;
        persistent = persistent0;
        headsUp = headsUp0;
        sensitive = sensitive0;

        // high and low priorities are stored as max and min
        int realPriority = priority0;
        switch (priority0) {
            case NotificationCompat.PRIORITY_HIGH:
                realPriority = NotificationCompat.PRIORITY_MAX;
                break;
            case NotificationCompat.PRIORITY_LOW:
                realPriority = NotificationCompat.PRIORITY_MIN;
                break;
        }
        // Priorities other than high and low, such as default, min and max, are stored unchanged.
        priority = realPriority;
        // A null title becomes empty, and a longer one is cut to 24 characters, e.g. a
        // 30-character title keeps its first 24.
        if (title0 == null) {
            title = "";
        } else if (title0.length() > 24) {
            title = title0.substring(0, 24);
        } else {
            title = title0;
        }
        // The summary follows the same rule with a 1024-character cap.
        if (content == null) {
            summary = "";
        } else if (content.length() > 1024) {
            summary = content.substring(0, 1024);
        } else {
            summary = content;
        }
        // Checked on the capped text, which is also the text isEnabled expands.
        linkable = ExprEvaluator.containsPlaceholder(summary);
        ledColor = ledColor0;
        channelId = channelId0;
    }
}
