/*
 * Builds, posts and cancels the app's status notifications, and on Android O and later creates
 * their notification channels on first use. A caller builds a ChannelNotificationBuilder whose
 * channel comes from NotificationChannels.createChannel and calls notifyById to choose its group
 * key. It then calls showSafely, which goes through postOrShow to showNotification, or after a
 * delay through ShowNotificationTask on GlobalWorker. Each show or cancel of a non-summary id
 * calls updateSummary, which reschedules ProfileNotificationTask one second later so the bundle
 * summary matches the active notifications. Bundling and visibility choices are read from default
 * shared preferences on every call.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Pair;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.main.MainWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Locale;

public final class NotificationHelper2 {

  /**
   * Notification ids are passed to NotificationManager.notify and cancel, and applyChannelSettings
   * switches on them to pick a group. NOTY_SUMMARY_ID is the bundle summary and never triggers a
   * summary update itself.
   */
  static final int NOTY_ENABLE_RULE_DISABLED = 101;
  static final int NOTY_NO_ACTIVE_RULE = 102;
  static final int NOTY_PROFILE_LAST_ACTIVATED = 103;
  static final int NOTY_PROFILE_ID = 104;
  static final int NOTY_RULE_ID = 105;
  static final int NOTY_GENERIC_ID = 106;
  static final int NOTY_QUICK_BTNS_ID = 205;
  static final int NOTY_SUMMARY_ID = 207;

  /**
   * Shows the no-active-rule notice only when rules are enabled, notify_no_active_rule is set and
   * RuleManager has no running ids; otherwise it cancels the notice. scheduleNoActiveCheck runs it
   * after a debounce.
   */
  public static final ScheduledTask noActiveRuleTask = new ScheduledTask() {
    @Override
    public void run() {
      Context context = BaseApp.getInstance();
      if ((PrefWnd.isRuleEnabled(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notify_no_active_rule", false))
        && RuleManager.ProfileRegistryHolder.INSTANCE.runningIds.size() <= 0) {
        // When notifications are blocked it returns here without reaching the cancel branch, so a
        // notice already shown stays.
        if (!NotificationHelper.areNotificationsEnabled(context)) {
          return;
        }
        final PendingIntent pi1 = createMainIntent(context, 0, 5);
        final ChannelNotificationBuilder b1 = new ChannelNotificationBuilder(context, NotificationChannels.createChannel(context, NotificationChannels.ID_NO_ACTIVE_RULE));
        b1.setColor(ColorUtilsHelper.primaryColor(context));
        b1.setSmallIcon(R.drawable.ic_action_normal);
        b1.setCategory(Notification.CATEGORY_STATUS);
        b1.setPriority(Notification.PRIORITY_DEFAULT);
        // The notice can be swiped away unless the noty_sticky preference makes it ongoing.
        b1.setOngoing(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("noty_sticky", false));
        b1.setAutoCancel(false);
        b1.setOnlyAlertOnce(true);
        b1.setContentTitle(context.getString(R.string.noty_no_active_rule_title));
        b1.setContentText(context.getString(R.string.noty_no_active_rule_desc));
        b1.setContentIntent(pi1);
        // -1 equals Notification.VISIBILITY_SECRET, the same constant ProfileNotificationTask
        // passes here when its sensitive preference is on.
        NotificationHelper.setNotificationPriority(-1, b1);
        // The group key must be set on the builder before showSafely calls build(), otherwise the
        // posted notification has no group.
        notifyById(NOTY_NO_ACTIVE_RULE, b1);
        showSafely(NOTY_NO_ACTIVE_RULE, b1);
      } else {
        cancelNotification(NOTY_NO_ACTIVE_RULE);
      }
    }
  };

  /**
   * Maps fixed channel ids to channel settings and registers each channel with the system once per
   * known-id set.
   */
  public static final class NotificationChannels extends NotificationHelper.NotificationChannelHelper {
    private static final String ACTION_TYPE_CHANNEL_PREFIX = "show_noty_action_type_";
    static final String ACTION_GROUP_ID = "show_noty_action_group";
    static final String ID_PROFILE_AND_RULE = "profile_and_rule";
    static final String ID_QUICK_BTNS = "quick_btns";
    static final String ID_PROFILE_LAST_ACTIVATED = "profile_last_activated";
    static final String ID_ENABLE_RULE_DISABLED = "enable_rule_disabled";
    static final String ID_NO_ACTIVE_RULE = "no_active_rule";
    static final String ID_BACKUP_RESTORE = "backup_restore";
    static final String ID_GENERAL_ERROR = "general_error";
    static final String ID_MISC = "bl_misc";
    static final String ID_PROF_RULE_GROUP = "prof_rule_group";
    static final String ID_PROFILE_PREFIX = "profile_";
    static final String ID_RULE_PREFIX = "rule_";
    static final String ID_GENERIC_PREFIX = "noty_";

    /**
     * Builds the id by appending the index to the prefix, so index 3 gives
     * show_noty_action_type_3. Locale.US keeps the digits ASCII whatever the device locale is.
     */
    public static String getActionChannel(ContextWrapper cw, final int idx) {
      final String id = String.format(Locale.US, "%s%d", ACTION_TYPE_CHANNEL_PREFIX, idx);
      return createChannel(cw, id);
    }

    @SuppressLint("WrongConstant")
    public static String createChannel(Context cw, String id) {
      // Before Android O channels do not exist, so the id is returned untouched and nothing is
      // registered.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return id;
      }
      // Each branch below calls addKnownChannel before creating the channel, so later calls with
      // the same id return here without touching the system.
      if (isKnownChannel(id)) {
        return id;
      }
      String groupId = null;
      // Action-type channels get a low-importance channel titled like "Type #4", with badges off,
      // and are placed in a shared action group.
      if (id.startsWith(ACTION_TYPE_CHANNEL_PREFIX)) {
        addKnownChannel(id);

        NotificationApiHelper.warmUp();
        final NotificationChannel c = NotificationApiHelper.createLowChannel(id, NotificationHelper2.getChannelTitle(cw, id));
        NotificationApiHelper.disableBadge(c);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // the action group is created only once
          boolean registered;
          // actionGroupIds is read under the helper class lock so that concurrent callers see a
          // consistent set.
          synchronized (NotificationHelper.NotificationChannelHelper.class) {
            ArraySet<String> ids = actionGroupIds;
            // A null actionGroupIds counts as not registered.
            registered = ids != null && ids.contains(ACTION_GROUP_ID);
          }
          if (!registered) {
            // The group is registered in the id set before the system group is created, so later
            // action channels skip this block. Its name is the actions title followed by the
            // action-notification label in parentheses.
            registerActionGroup();
            AppLocale.getCurrentLocale();
            final NotificationChannelGroup g = NotificationApiHelper.createChannelGroup(cw.getString(R.string.fld_actions_title)
              + " (" + cw.getString(R.string.action_notification) + ")");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              ((NotificationManager) cw.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannelGroup(g);
            }
          }
          // groupId is set whether or not the group was created just now, so every action channel
          // joins the same group.
          groupId = ACTION_GROUP_ID;
        }

        if (groupId != null) {
          NotificationApiHelper.setChannelGroup(c, groupId);
        }
        createChannel(cw, c);
      } else if (ID_PROFILE_AND_RULE.equals(id)) {
        addKnownChannel(id);
        final int importance;
        // Maps the legacy priority preference to channel importance: PRIORITY_MIN gives
        // IMPORTANCE_MIN, PRIORITY_MAX gives IMPORTANCE_DEFAULT, and every other value, such as
        // PRIORITY_DEFAULT or PRIORITY_HIGH, gives IMPORTANCE_LOW.
        switch (PrefWnd.getProfileNotyPriority(cw)) {
          case Notification.PRIORITY_MIN:
            importance = NotificationManager.IMPORTANCE_MIN;
            break;
          case Notification.PRIORITY_MAX:
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            break;
          default:
            importance = NotificationManager.IMPORTANCE_LOW;
            break;
        }
        NotificationApiHelper.warmUp();
        final NotificationChannel c = NotificationApiHelper.createChannelWithImportance(id
          , cw.getString(R.string.pref_profile_noty_group), importance);
        // With profile_noty_sensitive set, the channel is hidden on the lock screen; otherwise it
        // is fully public.
        NotificationApiHelper.setLockscreenVisibility(c, PreferenceManager.getDefaultSharedPreferences(cw).getBoolean("profile_noty_sensitive", false)
          ? Notification.VISIBILITY_SECRET : Notification.VISIBILITY_PUBLIC);
        NotificationApiHelper.silenceSound(c);
        NotificationApiHelper.disableLights(c);
        NotificationApiHelper.disableBadge(c);
        createChannel(cw, c);
      } else if (ID_QUICK_BTNS.equals(id)) {
        addKnownChannel(id);
        final int importance;
        // This uses the same priority-to-importance mapping as the profile channel, driven by the
        // quick-button priority preference.
        switch (PrefWnd.getNotyQuickBtnPriority(cw)) {
          case Notification.PRIORITY_MIN:
            importance = NotificationManager.IMPORTANCE_MIN;
            break;
          case Notification.PRIORITY_MAX:
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            break;
          default:
            importance = NotificationManager.IMPORTANCE_LOW;
            break;
        }
        NotificationApiHelper.warmUp();
        final NotificationChannel c = NotificationApiHelper.createChannelWithImportance(id
          , cw.getString(R.string.pref_profile_quick_btn_title), importance);
        NotificationApiHelper.resetLockscreenVisibility(c);
        NotificationApiHelper.silenceSound(c);
        NotificationApiHelper.disableLights(c);
        NotificationApiHelper.disableBadge(c);
        createChannel(cw, c);
      } else if (ID_PROFILE_LAST_ACTIVATED.equals(id)) {
        addKnownChannel(id);
        final int importance;
        // This uses the same mapping, driven by the last-activated-profile priority preference.
        switch (PrefWnd.getLastActivatedProfilePriority(cw)) {
          case Notification.PRIORITY_MIN:
            importance = NotificationManager.IMPORTANCE_MIN;
            break;
          case Notification.PRIORITY_MAX:
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            break;
          default:
            importance = NotificationManager.IMPORTANCE_LOW;
            break;
        }
        NotificationApiHelper.warmUp();
        final NotificationChannel c = NotificationApiHelper.createChannelWithImportance(id
          , cw.getString(R.string.pref_last_activated_profile_title), importance);
        NotificationApiHelper.resetLockscreenVisibility(c);
        NotificationApiHelper.silenceSound(c);
        NotificationApiHelper.disableLights(c);
        NotificationApiHelper.disableBadge(c);
        createChannel(cw, c);
      } else if (ID_ENABLE_RULE_DISABLED.equals(id)) {
        addKnownChannel(id);
        NotificationApiHelper.warmUp();
        final NotificationChannel c = NotificationApiHelper.createMinChannel(id
          , cw.getString(R.string.pref_notify_rule_disabled_title));
        NotificationApiHelper.setChannelDescription(c, cw.getString(R.string.pref_notify_rule_disabled_desc));
        NotificationApiHelper.resetLockscreenVisibility(c);
        NotificationApiHelper.silenceSound(c);
        NotificationApiHelper.disableLights(c);
        NotificationApiHelper.disableBadge(c);
        createChannel(cw, c);
      } else if (ID_NO_ACTIVE_RULE.equals(id)) {
        addKnownChannel(id);
        NotificationApiHelper.warmUp();
        final NotificationChannel c = NotificationApiHelper.createMinChannel(id
          , cw.getString(R.string.pref_notify_no_active_rule_title));
        NotificationApiHelper.setChannelDescription(c, cw.getString(R.string.pref_notify_no_active_rule_desc));
        NotificationApiHelper.resetLockscreenVisibility(c);
        NotificationApiHelper.silenceSound(c);
        NotificationApiHelper.disableLights(c);
        NotificationApiHelper.disableBadge(c);
        createChannel(cw, c);
      } else if (ID_BACKUP_RESTORE.equals(id)) {
        addKnownChannel(id);
        NotificationApiHelper.warmUp();
        final NotificationChannel c = NotificationApiHelper.createChannel(id
          , cw.getString(R.string.pref_backup_restore_title));
        NotificationApiHelper.resetLockscreenVisibility(c);
        NotificationApiHelper.silenceSound(c);
        NotificationApiHelper.disableLights(c);
        NotificationApiHelper.disableBadge(c);
        createChannel(cw, c);
      } else if (ID_GENERAL_ERROR.equals(id)) {
        addKnownChannel(id);
        NotificationApiHelper.warmUp();
        final NotificationChannel c = NotificationApiHelper.createDefaultChannel(id
          , cw.getString(R.string.bl_error));
        NotificationApiHelper.resetLockscreenVisibility(c);
        NotificationApiHelper.silenceSound(c);
        NotificationApiHelper.disableLights(c);
        NotificationApiHelper.disableBadge(c);
        createChannel(cw, c);
      } else {
        // Any other id, such as profile_, rule_, noty_ or prof_rule_group ids, is not created
        // itself. The value ensureChannel returns for the misc channel replaces id and becomes the
        // result.
        id = ensureChannel(cw, ID_MISC, null);
      }
      return id;
    }
  }

  /**
   * A single shared updater instance lets updateSummary cancel the exact Runnable it posted
   * earlier before posting it again.
   */
  public static final class ProfileNotifier {
    public static final ProfileNotifier instance = new ProfileNotifier();

    public final ProfileNotificationTask updater = new ProfileNotificationTask();
  }

  /**
   * A single handler serves every delayed show; the id and notification travel as the posted
   * token.
   */
  public static final ShowNotificationTask showTask = new ShowNotificationTask();

  public static boolean isNougatOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  /**
   * Parses the digits after the action prefix and shows them one-based, so show_noty_action_type_3
   * becomes "<type> #4". A non-numeric suffix leaves idx at 0, giving "#1". Only
   * NumberFormatException is caught, so the id is expected to start with the prefix.
   */
  public static String getChannelTitle(Context context, final String id) {
    int idx = 0;
    try {
      idx = Integer.parseInt(id.substring(NotificationChannels.ACTION_TYPE_CHANNEL_PREFIX.length()));
    } catch (NumberFormatException ignore) {
    }
    final String prefix = context.getString(R.string.type);
    return String.format(AppLocale.getCurrentLocale(), "%s #%d", prefix, idx + 1);
  }

  /**
   * Creates or looks up the ten action channels for indexes 0 to 9 and returns their ids in index
   * order.
   */
  public static String[] getActionChannelIds(FragmentActivity activity) {
    final String[] channels = new String[10];
    for (int i = 0; i < channels.length; ++i) {
      channels[i] = NotificationChannels.getActionChannel(activity, i);
    }
    return channels;
  }

  /**
   * Removing the pending run first debounces the check, so a burst of calls leads to a single run
   * 500 ms after the last one.
   */
  public static void scheduleNoActiveCheck() {
    GlobalWorker.INSTANCE.removeCallbacks(noActiveRuleTask);
    GlobalWorker.INSTANCE.postDelayed(noActiveRuleTask, 500);
  }

  /**
   * Passes 0 as the rule id, so an unbundled profile or rule notification shown through here gets
   * the group profile_0 or rule_0.
   */
  public static void notifyById(final int id, ChannelNotificationBuilder b) {
    applyChannelSettings(b, id, 0);
  }

  // Picks the group key of the notification; bundled profile and rule notifications share one group.
  public static void applyChannelSettings(final ChannelNotificationBuilder b, int id, final long ruleId) {
    CoreApp app = (CoreApp) BaseApp.getInstance();
    String channelId = null;
    // Each bundling flag requires Nougat or later. Profile bundling defaults to on, last-activated
    // bundling needs both its enable and bundle preferences (both default on), and quick-button
    // bundling needs both of its preferences (both default off).
    final boolean profilesBundled = isNougatOrLater() && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("profile_noty_bundle", true);
    final boolean lastProfileBundled = isNougatOrLater() && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noty_last_activated_profile_enable", true)
      && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noty_last_activated_profile_bundle", true);
    final boolean quickBtnsBundled = isNougatOrLater() && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noty_quick_btn_enable", false)
      && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noty_quick_btn_bundle", false);
    switch (id) {
      case NOTY_ENABLE_RULE_DISABLED:
        channelId = NotificationChannels.ID_ENABLE_RULE_DISABLED;
        break;
      case NOTY_NO_ACTIVE_RULE:
        channelId = NotificationChannels.ID_NO_ACTIVE_RULE;
        break;
      case NOTY_PROFILE_ID:
        // The shared group is dropped only when none of the three bundling options is on. Then
        // ruleId 7 gives the group profile_7, so each profile stands alone.
        if (!profilesBundled && !lastProfileBundled && !quickBtnsBundled) {
          channelId = NotificationChannels.ID_PROFILE_PREFIX + ruleId;
        } else {
          channelId = NotificationChannels.ID_PROF_RULE_GROUP;
        }
        break;
      case NOTY_RULE_ID:
        if (!profilesBundled && !lastProfileBundled && !quickBtnsBundled) {
          channelId = NotificationChannels.ID_RULE_PREFIX + ruleId;
        } else {
          channelId = NotificationChannels.ID_PROF_RULE_GROUP;
        }
        break;
      case NOTY_SUMMARY_ID:
        channelId = NotificationChannels.ID_PROF_RULE_GROUP;
        break;
      case NOTY_PROFILE_LAST_ACTIVATED:
        if (!lastProfileBundled) {
          channelId = NotificationChannels.ID_PROFILE_LAST_ACTIVATED;
        } else {
          channelId = NotificationChannels.ID_PROF_RULE_GROUP;
        }
        break;
      case NOTY_QUICK_BTNS_ID:
        if (!quickBtnsBundled) {
          channelId = NotificationChannels.ID_QUICK_BTNS;
        } else {
          channelId = NotificationChannels.ID_PROF_RULE_GROUP;
        }
        break;
      case NOTY_GENERIC_ID:
        channelId = NotificationChannels.ID_GENERIC_PREFIX + ruleId;
        break;
    }
    // Ids outside the switch leave the group unset. Only the summary id is also flagged as the
    // group summary, which is what lets the system collapse the other members under it.
    if (channelId != null) {
      b.setGroup(channelId);
      if (id == NOTY_SUMMARY_ID) {
        b.setGroupSummary(true);
      }
    }
  }

  public static PendingIntent createMainIntent(Context context, final int mode, final int origin) {
    Intent i = new Intent(context, MainWnd.class);
    i.putExtra(MainWnd.EXTRA_MODE, mode);
    i.putExtra(MainWnd.EXTRA_SOURCE, origin);
    // Storing the intent's own URI as its data makes intents with different mode or source values
    // unequal under Intent.filterEquals, so their PendingIntents are not merged and keep their own
    // extras.
    i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));
    return PendingIntents.forActivity(context, i);
  }

  /**
   * Posts the notification and returns false only when an exception is thrown. A null
   * NotificationManager skips notify but still returns true and still schedules the summary
   * update.
   */
  public static boolean showNotification(final int id, final Notification notification, boolean updateSummary) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && id != NOTY_SUMMARY_ID) {
      AppLog.logInfo((CoreApp) BaseApp.getInstance(), "show noty " + CoreApp.getPrefKey(id) + ", group (" + notification.getGroup() + "), show/hide summary:" + updateSummary);
    } else {
      AppLog.logInfo((CoreApp) BaseApp.getInstance(), "show noty " + CoreApp.getPrefKey(id) + ", group (" + notification.getGroup() + ")");
    }
    try {
      final NotificationManager nm = ((CoreApp) BaseApp.getInstance()).getNotificationManager();
      if (nm != null) {
        nm.notify(id, notification);
      }
      // The summary is excluded because ProfileNotificationTask posts it through this path, and an
      // update here would reschedule that task endlessly.
      if (updateSummary && id != NOTY_SUMMARY_ID) {
        updateSummary();
      }
      return true;
    } catch (Exception e) {
      AppLog.logInfo((CoreApp) BaseApp.getInstance(), "failed to show #" + id + " notification");
      return false;
    }
  }

  /**
   * build() and posting are both inside the try, so a builder failure is logged and reported as
   * false. A delay of 0 means the notification is shown at once.
   */
  public static boolean showSafely(final int id, final ChannelNotificationBuilder b) {
    try {
      return postOrShow(id, b.build(), 0);
    } catch (Exception e) {
      AppLog.logInfo((CoreApp) BaseApp.getInstance(), "failed to show #" + id + " notification");
      return false;
    }
  }

  public static boolean postOrShow(final int id, final Notification notification, long delayMs) {
    if (!NotificationHelper.areNotificationsEnabled((CoreApp) BaseApp.getInstance())) {
      return false;
    }
    // With a positive delay, true only means the show was queued; ShowNotificationTask later calls
    // showNotification with the Pair token.
    if (delayMs > 0) {
      GlobalWorker.INSTANCE.postDelayedWithToken(showTask, new Pair<>(id, notification), delayMs);
      return true;
    }
    return showNotification(id, notification, true);
  }

  public static void updateSummary() {
    if (!isNougatOrLater()) {
      return;
    }
    // The updater is removed and then posted again, so several shows or cancels within one second
    // lead to a single summary rebuild.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      final GlobalWorker handler = GlobalWorker.INSTANCE;
      final ProfileNotificationTask upd = ProfileNotifier.instance.updater;
      handler.removeCallbacks(upd);
      handler.postDelayed(upd, 1000L);
    }
  }

  public static void notifyRuleDisabled(final Context context) {
    // The notice appears only while notify_rule_disabled is on and enable_rule is off; any other
    // combination cancels it.
    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notify_rule_disabled", false)
      && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_rule", false)) {
      if (!NotificationHelper.areNotificationsEnabled(context)) {
        return;
      }
      final PendingIntent pi1 = PendingIntents.forActivity(context, new Intent(context, PrefWnd.class));
      final ChannelNotificationBuilder b1 = new ChannelNotificationBuilder(context, NotificationChannels.createChannel(context, NotificationChannels.ID_ENABLE_RULE_DISABLED));
      b1.setColor(ColorUtilsHelper.primaryColor(context));
      b1.setSmallIcon(R.drawable.ic_action_normal);
      b1.setCategory(Notification.CATEGORY_STATUS);
      b1.setPriority(Notification.PRIORITY_DEFAULT);
      b1.setOngoing(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("noty_sticky", false));
      b1.setAutoCancel(false);
      b1.setOnlyAlertOnce(true);
      b1.setContentTitle(context.getString(R.string.noty_enable_rule_disabled_title));
      b1.setContentText(context.getString(R.string.noty_enable_rule_disabled_desc));
      b1.setContentIntent(pi1);
      NotificationHelper.setNotificationPriority(-1, b1);
      notifyById(NOTY_ENABLE_RULE_DISABLED, b1);
      showSafely(NOTY_ENABLE_RULE_DISABLED, b1);
    } else {
      cancelNotification(NOTY_ENABLE_RULE_DISABLED);
    }
  }

  /**
   * Cancels only if the id is among the active notifications, so a missing one causes no log and
   * no summary update. If getActiveNotifications throws, for example because nm is null, the
   * failure is reported and nothing is cancelled. Every other exception is swallowed.
   */
  public static void cancelNotification(int notyId) {
    final CoreApp app = (CoreApp) BaseApp.getInstance();
    final NotificationManager nm = app.getNotificationManager();
    try {
      boolean exists = false;
      StatusBarNotification[] list = null;
      try {
        list = nm.getActiveNotifications();
      } catch (Exception e) {
        BaseApp.reportException("getActiveNotifications", e);
      }
      if (list != null) {
        for (StatusBarNotification sb : list) {
          if (sb != null && sb.getId() == notyId) {
            exists = true;
            break;
          }
        }
      }
      if (exists) {
        AppLog.logInfo(app, "hide noty " + CoreApp.getPrefKey(notyId));
        if (nm != null) {
          nm.cancel(notyId);
        }
        // Cancelling the summary itself does not reschedule the summary task.
        if (notyId != NOTY_SUMMARY_ID) {
          updateSummary();
        }
      }
    } catch (Exception ignore) {
    }
  }
}
