/*
 * Static one-line wrappers around newer Android platform calls: building and reading notification
 * channels and groups, job constraints, shortcut result intents, instant app checks, font
 * variation settings and path building. No wrapper checks the SDK level or catches exceptions, so
 * callers must guard the API level, and any platform exception reaches them.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.text.TextPaint;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public final class NotificationApiHelper {
    /**
     * Empty body; a call only triggers loading and initializing this class.
     */
    public static void warmUp() {
    }

    /**
     * Importance 2 is NotificationManager.IMPORTANCE_LOW.
     */
    public static NotificationChannel createChannel(String str, String str2) {
        return new NotificationChannel(str, str2, 2);
    }

    public static CharSequence getChannelName(NotificationChannel notificationChannel) {
        return notificationChannel.getName();
    }

    /**
     * Importance 1 is NotificationManager.IMPORTANCE_MIN.
     */
    public static NotificationChannel createMinChannel(String str, String str2) {
        return new NotificationChannel(str, str2, 1);
    }

    /**
     * Joins the first segment and the rest with the default file system's separator; java.nio.file
     * is available on Android from API 26.
     */
    public static Path buildPath(String str, String[] strArr) {
        return Paths.get(str, strArr);
    }

    /**
     * The importance is passed on as given, with no range check here.
     */
    public static NotificationChannel createChannelWithImportance(String str, String str2, int i) {
        return new NotificationChannel(str, str2, i);
    }

    public static void setChannelGroup(NotificationChannel notificationChannel, String str) {
        notificationChannel.setGroup(str);
    }

    /**
     * Job constraint available from API 26; true keeps the job from running while the battery is
     * low.
     */
    public static void setRequiresBatteryNotLow(JobInfo.Builder builder, boolean z) {
        builder.setRequiresBatteryNotLow(z);
    }

    /**
     * Plain cast: a non-group object throws ClassCastException, and null passes through as null.
     */
    public static NotificationChannelGroup toChannelGroup(Object obj) {
        return (NotificationChannelGroup) obj;
    }

    public static int getLockscreenVisibility(NotificationChannel notificationChannel) {
        return notificationChannel.getLockscreenVisibility();
    }

    public static boolean canShowBadge(NotificationChannel notificationChannel) {
        return notificationChannel.canShowBadge();
    }

    /**
     * Job constraint available from API 26; true keeps the job from running while storage is low.
     */
    public static void setRequiresStorageNotLow(JobInfo.Builder builder, boolean z) {
        builder.setRequiresStorageNotLow(z);
    }

    public static String getFontVariationSettings(TextPaint textPaint) {
        return textPaint.getFontVariationSettings();
    }

    /**
     * Returns the channels created by this app.
     */
    public static List getNotificationChannels(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannels();
    }

    /**
     * API 26 check for whether the named package runs as an instant app.
     */
    public static boolean isInstantApp(PackageManager packageManager, String str) {
        return packageManager.isInstantApp(str);
    }

    /**
     * Same importance as createChannel: 2, IMPORTANCE_LOW.
     */
    public static NotificationChannel createLowChannel(String str, String str2) {
        return new NotificationChannel(str, str2, 2);
    }

    /**
     * Builds the intent a pin-shortcut configuration activity returns as its result.
     */
    public static Intent createShortcutResultIntent(ShortcutManager shortcutManager, ShortcutInfo shortcutInfo) {
        return shortcutManager.createShortcutResultIntent(shortcutInfo);
    }

    public static void setLockscreenVisibility(NotificationChannel notificationChannel, int i) {
        notificationChannel.setLockscreenVisibility(i);
    }

    public static boolean shouldShowLights(NotificationChannel notificationChannel) {
        return notificationChannel.shouldShowLights();
    }

    public static CharSequence getGroupName(NotificationChannelGroup notificationChannelGroup) {
        return notificationChannelGroup.getName();
    }

    public static boolean shouldVibrate(NotificationChannel notificationChannel) {
        return notificationChannel.shouldVibrate();
    }

    public static Uri getSound(NotificationChannel notificationChannel) {
        return notificationChannel.getSound();
    }

    public static void setChannelDescription(NotificationChannel notificationChannel, String str) {
        notificationChannel.setDescription(str);
    }

    public static void disableBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(false);
    }

    /**
     * A null sound with null audio attributes leaves the channel with no sound.
     */
    public static void silenceSound(NotificationChannel notificationChannel) {
        notificationChannel.setSound(null, null);
    }

    public static void resetLockscreenVisibility(NotificationChannel notificationChannel) {
        // -1 is Notification.VISIBILITY_SECRET.
        notificationChannel.setLockscreenVisibility(-1);
    }

    public static NotificationChannel createDefaultChannel(String str, String str2) {
        // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT.
        return new NotificationChannel(str, str2, 3);
    }

    public static void disableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(false);
    }

    public static NotificationChannelGroup createChannelGroup(String str) {
        // The group id is fixed, so every group built here has the id show_noty_action_group and
        // only the shown name differs.
        return new NotificationChannelGroup("show_noty_action_group", str);
    }
}
