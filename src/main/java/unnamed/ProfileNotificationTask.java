/*
 * Rebuilds or removes the bundle summary for the prof_rule_group group, and runs after the
 * debounce in NotificationHelper2.updateSummary. When no bundling option is on it just cancels the
 * summary. Otherwise it counts the active notifications in that group: with at most one it drops
 * the summary, and with two or more it posts a summary whose icon, color and title come from the
 * first running rule that notifies, else from the last activated profile, else from a placeholder.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.List;

public final class ProfileNotificationTask extends ScheduledTask {

    @Override
    public void run() {
        // Group summaries are used only from Android N, so earlier versions do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // without any bundling option the summary notification is not needed
        if ((!NotificationHelper2.isNougatOrLater() || !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("profile_noty_bundle", true))
                && (!NotificationHelper2.isNougatOrLater() || !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noty_last_activated_profile_enable", true)
                || !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noty_last_activated_profile_bundle", true))
                && (!NotificationHelper2.isNougatOrLater() || !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noty_quick_btn_enable", false)
                || !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noty_quick_btn_bundle", false))) {
            NotificationHelper2.cancelNotification(NotificationHelper2.NOTY_SUMMARY_ID);
            return;
        }
        // With notifications blocked the summary is neither rebuilt nor cancelled.
        if (!NotificationHelper.areNotificationsEnabled(app)) {
            return;
        }
        final NotificationManager nm = app.getNotificationManager();
        StatusBarNotification[] list = null;
        if (nm != null) {
            try {
                list = nm.getActiveNotifications();
            } catch (Exception ignore) {
                BaseApp.reportException("getActiveNotifications", ignore);
            }
        }
        boolean hasBundle = false;
        int profiles = 0;
        int foundIdx = -1;
        // The summary id only marks that a summary exists. Every other notification whose group is
        // prof_rule_group is counted, and foundIdx keeps the first one so it can be posted again
        // on its own.
        if (list != null && list.length > 0) {
            for (int i1 = 0; i1 < list.length; ++i1) {
                StatusBarNotification sb = list[i1];
                if (sb.getId() != NotificationHelper2.NOTY_SUMMARY_ID) {
                    final Notification n = sb.getNotification();
                    if ("prof_rule_group".equals(n != null ? n.getGroup() : null)) {
                        if (foundIdx == -1) {
                            foundIdx = i1;
                        }
                        ++profiles;
                    }
                } else {
                    hasBundle = true;
                }
            }
        }
        // With one grouped notification and a summary shown, the summary is cancelled and that
        // notification is posted again with updateSummary false, so it does not re-queue this
        // task. With zero, only the summary is cancelled, and with no summary nothing changes.
        if (profiles <= 1) {
            if (hasBundle) {
                if (profiles == 1) {
                    NotificationHelper2.cancelNotification(NotificationHelper2.NOTY_SUMMARY_ID);
                    StatusBarNotification sb = list[foundIdx];
                    NotificationHelper2.showNotification(sb.getId(), sb.getNotification(), false);
                } else {
                    NotificationHelper2.cancelNotification(NotificationHelper2.NOTY_SUMMARY_ID);
                }
            }
            return;
        }

        // Mode 1 and source 9 are the extras MainWnd receives when the summary is tapped.
        final PendingIntent pi1 = NotificationHelper2.createMainIntent(app, 1, 9);

        int icon = 0;
        int color = 0;
        CharSequence title = "";
        Profile rule2 = null;
        // Rules are checked only while rules are enabled and profile_noty_force_hide is off, and
        // the list is locked during the scan. The first rule in list order that is running and has
        // notify set supplies the summary.
        if (PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_rule", false)
                && !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("profile_noty_force_hide", false)) {
            final RuleManager pm = RuleManager.ProfileRegistryHolder.INSTANCE;
            List<Profile> rules = pm.rules;
            synchronized (rules) {
                for (Profile r : pm.rules) {
                    if (pm.runningIds.contains(r.id)) {
                        if (r.notify) {
                            rule2 = r;
                            break;
                        }
                    }
                }
            }
        }
        if (rule2 != null) {
            icon = rule2.icon;
            color = rule2.bgColor;
            title = rule2.name;
        } else {
            // When no rule qualifies, the first element of the loaded last-activated data is used
            // as a Profile2. A null result falls back to the default icon, the light primary color
            // and the "none" title.
            Object[] objs = ProfileManager.loadLastActivated(app);
            Profile2 act = objs != null ? ((Profile2) objs[0]) : null;
            if (act != null) {
                icon = act.icon;
                color = act.color;
                title = act.name;
            } else {
                icon = R.drawable.ic_action_normal;
                color = ContextCompat.getColor(app, R.color.color_light_primary);
                title = app.getString(R.string.last_activated_profile_none);
            }
        }
        final Object[] data = new Object[]{icon, color, title};
        final ChannelNotificationBuilder b1 = new ChannelNotificationBuilder(app, NotificationHelper2.NotificationChannels.createChannel(app, NotificationHelper2.NotificationChannels.ID_PROFILE_AND_RULE));
        b1.setSmallIcon((Integer) data[0]);
        b1.setColor((Integer) data[1]);
        b1.setPriority(PrefWnd.getProfileNotyPriority(app));
        b1.setOngoing(true);
        b1.setContentTitle((String) data[2]);
        b1.setContentIntent(pi1);

        // The sensitive preference picks VISIBILITY_SECRET, and otherwise VISIBILITY_PUBLIC, for
        // the summary.
        NotificationHelper.setNotificationPriority(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("profile_noty_sensitive", false)
                ? Notification.VISIBILITY_SECRET : Notification.VISIBILITY_PUBLIC, b1);

        // The summary id gives the group prof_rule_group with the summary flag. showNotification
        // does not call updateSummary for this id, so posting it does not trigger another run.
        NotificationHelper2.notifyById(NotificationHelper2.NOTY_SUMMARY_ID, b1);
        NotificationHelper2.showSafely(NotificationHelper2.NOTY_SUMMARY_ID, b1);
    }

}
