/*
 * Opens the system notification settings screen for the app, or for a single channel if that
 * channel exists, and creates the app's notification channels on Android O and later.
 * NotificationChannelHelper.ensureChannel maps a requested id to a channel id and builds that
 * channel once through NotificationApiHelper and createChannel. It records the id in a static set
 * guarded by the class lock, so later calls for the same id return early. Below O, channel work is
 * skipped and ids pass through unchanged. FlagChecker tests an int for a fixed set of nine bits.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.aprofile.R;

public final class NotificationHelper {

    /**
     * Starts with the app-level settings action and the older app_package and app_uid extras. On O
     * and later it also adds the package extra, and switches to the channel screen if channelId
     * names an existing channel. Returns false when launching throws.
     */
    @SuppressLint("InlinedApi")
    public static boolean startNotificationSettings(Context ctx, Object host,
                                                    String channelId, int reqCode) {
        final int sdk = Build.VERSION.SDK_INT;
        final Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", ctx.getPackageName());
        intent.putExtra("app_uid", ctx.getApplicationInfo().uid);
        if (sdk >= Build.VERSION_CODES.O) {
            intent.putExtra("android.provider.extra.APP_PACKAGE", ctx.getPackageName()); // Settings.EXTRA_APP_PACKAGE == "android.provider.extra.APP_PACKAGE"
            if (null != channelId) {
                if ((sdk >= Build.VERSION_CODES.O)) {
                    final NotificationChannel uc = ((NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                            .getNotificationChannel(channelId);
                    // A null result means no channel exists under that id, so the app-level screen
                    // is kept.
                    if (null != uc) {
                        intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                    }
                }
            }
        }

        try {
            // An Activity, an AndroidX Fragment or a framework Fragment launches for a result with
            // reqCode. Any other host, null included, falls through to the else branch.
            if (host instanceof Activity) {
                ((Activity)host).startActivityForResult(intent, reqCode);
            } else if (host instanceof Fragment) {
                ((Fragment)host).startActivityForResult(intent, reqCode, null);
            } else if (host instanceof android.app.Fragment) {
                ((android.app.Fragment)host).startActivityForResult(intent, reqCode);
            } else {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            // Any failure, such as no activity handling the intent, is reported as false.
            return false;
        }
    }

    /**
     * Only applied below O, since from O on the channel's importance governs.
     */
    public static void setNotificationPriority(int priority, ChannelNotificationBuilder ncb) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ncb.setPriority(priority);
        }
    }

    public static boolean areNotificationsEnabled(Context ctx) {
        return NotificationManagerCompat.from(ctx).areNotificationsEnabled();
    }

    public static class NotificationChannelHelper {
        private static final String BL_RUNNING_JOB = "bl_run_job";
        private static final String BL_NEW_VERSION = "bl_new_version";
        private static final String BL_MISCELLANEOUS = "bl_misc";
        private static final String MISCELLANEOUS = "miscellaneous";
        private static final String NOTY_ACTION_GROUP = "show_noty_action_group";

        /**
         * Created lazily, and registerActionGroup only ever adds NOTY_ACTION_GROUP to it.
         */
        public static ArraySet<String> actionGroupIds;
        /**
         * Holds the ids already handled by ensureChannel in this process. It stays null until the
         * first addKnownChannel and is only touched under the class lock.
         */
        public static ArraySet<String> knownChannelIds;

        /**
         * Does nothing below O, where the platform has no channels.
         */
        public static void createChannel(Context context, NotificationChannel channel) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationManager nm =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.createNotificationChannel(channel);
            }
        }

        /**
         * Returns false while the set has not been created yet, or when the lookup throws.
         */
        public static boolean isKnownChannel(String id) {
            synchronized (NotificationChannelHelper.class) {
                if (null == knownChannelIds) {
                    return false;
                }
                try {
                    return knownChannelIds.contains(id);
                } catch (Exception e) {
                    return false;
                }
            }
        }

        public static void addKnownChannel(String id) {
            synchronized (NotificationChannelHelper.class) {
                if (null == knownChannelIds) {
                    knownChannelIds = new ArraySet<>();
                }
                knownChannelIds.add(id);
            }
        }
        
        public static void registerActionGroup() {
            synchronized (NotificationChannelHelper.class) {
                if (null == actionGroupIds) {
                    actionGroupIds = new ArraySet<>();
                }
                actionGroupIds.add(NOTY_ACTION_GROUP);
            }
        }

        /**
         * Returns the id to post under. Below O, or for an id already known, the input comes back
         * unchanged. The four recognised ids come back after first-time setup. Anything else
         * yields "bl_misc", so "foo" gives "bl_misc". That recursion ends because "bl_misc"
         * matches its own branch.
         */
        public static String ensureChannel(Context ctx, final String id,
                                           final String name) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return id;
            }

            if (isKnownChannel(id)) {
                return id;
            }

            // The id is marked known before the channel is built. The name argument is ignored
            // here in favour of a string resource, and sound, lights and badge are turned off.
            if (BL_RUNNING_JOB.equals(id)) {
                addKnownChannel(id);
                NotificationApiHelper.warmUp();

                final NotificationChannel channel = NotificationApiHelper.
                        createMinChannel(id, ctx.getString(R.string.bl_running_services));
                NotificationApiHelper.resetLockscreenVisibility(channel);
                NotificationApiHelper.silenceSound(channel);
                NotificationApiHelper.disableLights(channel);
                NotificationApiHelper.disableBadge(channel);
                createChannel(ctx, channel);
                return id;
            }

            if (BL_MISCELLANEOUS.equals(id)) {
                addKnownChannel(id);
                NotificationApiHelper.warmUp();

                final NotificationChannel channel = NotificationApiHelper
                        .createLowChannel(id, ctx.getString(R.string.bl_miscellaneous));
                NotificationApiHelper.silenceSound(channel);
                NotificationApiHelper.disableLights(channel);
                createChannel(ctx, channel);
                return id;
            }

            // Only this branch uses the caller's name, and it also turns vibration off.
            if (BL_NEW_VERSION.equals(id)) {
                addKnownChannel(id);

                final NotificationChannel channel = NotificationApiHelper.createDefaultChannel(id, name);
                NotificationApiHelper.silenceSound(channel);
                NotificationApiHelper.disableLights(channel);
                channel.enableVibration(false);
                createChannel(ctx, channel);
                return id;
            }

            // Recorded as known without creating any channel.
            if (MISCELLANEOUS.equals(id)) {
                addKnownChannel(id);
                return id;
            }

            // unknown ids fall back to the miscellaneous channel
            return ensureChannel(ctx, BL_MISCELLANEOUS, null);
        }
    }

    public static final class FlagChecker {
        public static final int[] requiredFlags = {1, 4, 8, 128, 2, 64, 32, 16, 256};

        /// true only if every one of the required bits is set
        public static boolean hasAllFlags(int flags) {
            for (int requiredFlag : requiredFlags) {
                // Returns at the first missing bit. The nine values cover bits 0 to 8, so 511
                // passes and 255 fails on 256.
                if ((flags & requiredFlag) == 0) {
                    return false;
                }
            }
            return true;
        }
    }
}
