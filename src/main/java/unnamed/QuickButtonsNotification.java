/*
 * Builds and refreshes an ongoing notification with up to six profile buttons. While registered,
 * the single Holder instance listens on the event bus. Every event it receives, and every change
 * of registration, calls Refresher.schedule. Refresher waits 500 ms and then either rebuilds the
 * notification from preferences and the profile list and posts it under id 205, or cancels id 205
 * when the instance is no longer registered.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.ap.wnd.ShowDialogDummyWnd;
import com.lorsaza.gphone.aprofile.R;

public final class QuickButtonsNotification {
    /**
     * Read by Refresher's task to decide between posting and cancelling, so it must match the
     * actual event-bus subscription.
     */
    public boolean registered;
    public final Refresher updater = new Refresher();

    public final void setRegistered(boolean regi) {
        // Returning early on an unchanged value prevents a second register or unregister call on
        // the bus.
        if (registered == regi) {
            return;
        }
        registered = regi;
        if (registered) {
            EventBusHolder.Holder.INSTANCE.register(this);
        } else {
            EventBusHolder.Holder.INSTANCE.unregister(this);
        }
        // A refresh is scheduled in both directions, so turning this off also removes the
        // notification through the cancel branch of the task.
        updater.schedule();
    }

    @SuppressWarnings({"unused", "UnusedDeclaration"})
    public void onEventMainThread(DataHolder event) {
        updater.schedule();
    }
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    public void onEventMainThread(LastProfileNotifier event) { updater.schedule(); }

    @SuppressWarnings({"unused", "UnusedDeclaration"})
    public void onEventMainThread(ProfileChangeNotifier event) { updater.schedule(); }


    public static Notification build(Context context) {
        // The v31 layout is used when targetsAndroid12 is true. That layout is later set as the
        // custom content view inside DecoratedCustomViewStyle, while the legacy layout replaces
        // the whole content.
        boolean isLegacy = !DeviceInfoUtils.targetsAndroid12(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), isLegacy ? R.layout.noty_quick_btns : R.layout.noty_quick_btns_v31);
        // The five id arrays are parallel and indexed by slot 0–5. They must keep the same length
        // and order, because the loop below hard-codes 6 slots.
        int[] btnGroupIds = {
                R.id.btn1_group,
                R.id.btn2_group,
                R.id.btn3_group,
                R.id.btn4_group,
                R.id.btn5_group,
                R.id.btn6_group
        };
        int[] btnIds = {
                R.id.btn1,
                R.id.btn2,
                R.id.btn3,
                R.id.btn4,
                R.id.btn5,
                R.id.btn6
        };
        int[] bgIds = {
                R.id.bg1,
                R.id.bg2,
                R.id.bg3,
                R.id.bg4,
                R.id.bg5,
                R.id.bg6
        };
        int[] chkIds = {
                R.id.chk1,
                R.id.chk2,
                R.id.chk3,
                R.id.chk4,
                R.id.chk5,
                R.id.chk6
        };
        int[] textIds = {
                R.id.text1,
                R.id.text2,
                R.id.text3,
                R.id.text4,
                R.id.text5,
                R.id.text6
        };
        ProfileManager profileMgr = ProfileManager.SingletonHolder.INSTANCE;
        Profile2 lastProf = ProfileManager.getLastActivatedProfile(context);
        int btnTxtColor = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("noty_quick_btn_text_color",
                        ContextCompat.getColor(context, R.color.noty_quick_btn_text_color_default));
        boolean showBtnName = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("noty_quick_btn_show_name", true);
        boolean defIconColor = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("noty_quick_btn_icon_default_color", true);
        int iconFgColor;
        int iconBgColor;

        // With default icon colors, the foreground filter is transparent and each button
        // background takes its profile's color. Otherwise both colors come from preferences, and
        // the foreground defaults to -1, which is opaque white.
        if (defIconColor) {
            iconFgColor = iconBgColor = Color.TRANSPARENT;
        } else {
            iconFgColor = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("noty_quick_btn_icon_fg_color", -1);
            iconBgColor = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("noty_quick_btn_icon_bg_color", ContextCompat.getColor(context, R.color.color_light_primary));
        }
        for (int i = 0; i < 6; ++i) {
            final int btnGroupId = btnGroupIds[i];
            final int btnId = btnIds[i];
            final int bgId = bgIds[i];
            final int chkId = chkIds[i];
            final int textId = textIds[i];
            final Profile2 prof;

            // The size check and the get run under profilesLock, so the list cannot change between
            // them. Slot i shows the i-th profile, and slots past the end of the list get null.
            synchronized (profileMgr.profilesLock) {
                if (i >= 0 && i < profileMgr.profiles.size()) {
                    prof = profileMgr.profiles.get(i);
                } else {
                    prof = null;
                }
            }

            // An empty slot hides its views with INVISIBLE rather than GONE, so the filled slots
            // keep their positions.
            if (prof == null) {
                rv.setOnClickPendingIntent(btnId, null);
                rv.setViewVisibility(bgId, View.INVISIBLE);
                rv.setViewVisibility(btnId, View.INVISIBLE);
                rv.setViewVisibility(chkId, View.INVISIBLE);
                rv.setViewVisibility(textId, View.INVISIBLE);
                continue;
            }
            // btn
            final int bgColor = defIconColor ? ColorUtilsHelper.
                    withAlphaFraction(prof.color, 1.0F) : iconBgColor;

            rv.setInt(bgId, "setColorFilter", bgColor);
            rv.setViewVisibility(bgId, View.VISIBLE);
            rv.setImageViewResource(btnId, prof.icon);
            rv.setInt(btnId, "setColorFilter", defIconColor ? Color.TRANSPARENT : iconFgColor);

            // click
            Intent intent = ShowDialogDummyWnd.createShowDialogIntent(context, prof.id, false, 0);
            // Setting the data to the intent's own URI makes each profile's intent compare as
            // distinct. Without it, the PendingIntents for different profiles could be treated as
            // equal and share one target.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setOnClickPendingIntent(btnGroupId, PendingIntents.forActivity(context, intent));
            rv.setViewVisibility(btnId, View.VISIBLE);

            // active
            if (lastProf != null && lastProf.equals(prof)) {
                rv.setInt(chkId, "setColorFilter", bgColor);
                rv.setViewVisibility(chkId, View.VISIBLE);
            } else {
                rv.setViewVisibility(chkId, View.INVISIBLE);
            }
            if (showBtnName) {
                // text
                rv.setTextViewText(textId, prof.name);
                rv.setTextColor(textId, btnTxtColor);
                rv.setViewVisibility(textId, View.VISIBLE);
            } else {
                // A hidden name uses GONE, so the text takes no space, unlike the INVISIBLE used
                // for empty slots.
                rv.setViewVisibility(textId, View.GONE);
            }
        }

        // The status-bar icon follows the last activated profile and falls back to
        // ic_action_normal when there is none.
        int smallIcon = lastProf != null ? lastProf.icon : R.drawable.ic_action_normal;
        PendingIntent contentIntent = NotificationHelper2.createMainIntent(context, 1, 7);

        final ChannelNotificationBuilder builder = new ChannelNotificationBuilder(context,
                NotificationHelper2.NotificationChannels.createChannel(context, "quick_btns"));
        builder.setOngoing(true);
        builder.setPriority(PrefWnd.getNotyQuickBtnPriority(context));
        builder.setSmallIcon(smallIcon);
        builder.setWhen(0L);
        builder.setContentTitle(context.getString(R.string.pref_profile_quick_btn_title));
        builder.setContentIntent(contentIntent);
        NotificationHelper.setNotificationPriority(-1, builder);
        NotificationHelper2.notifyById(205, builder);

        boolean transBg;
        int bgColor;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The top background is hidden when the transparent preference is on or the chosen color
        // has alpha 0. For example, 0x00FF0000 hides it.
        transBg = prefs.getBoolean("noty_quick_btn_trans_bg", false);
        bgColor = !transBg ? prefs.getInt("noty_quick_btn_bg_color",
                ContextCompat.getColor(context, R.color.noty_quick_btn_bg_color_default)) :
                Color.TRANSPARENT;
        transBg = transBg || Color.alpha(bgColor) == 0;
        if (transBg) {
            rv.setViewVisibility(R.id.top_bg, View.GONE);
        } else {
            rv.setInt(R.id.top_bg, "setColorFilter", bgColor);
        }

        if (isLegacy) {
            builder.setContent(rv);
        } else {
            // Colorizing is skipped when alpha is below 0x10, or when the color with alpha 0xFF
            // equals 0xFFFFFFFF. For example, 0x0800FF00 has alpha 8 and is not colorized.
            if (!transBg && Color.alpha(bgColor) >= 0x10 && ColorUtilsHelper.withAlpha(bgColor, 0xFF) != 0xFFFFFFFF) {
                builder.setColor(bgColor);
                builder.setColorized(true);
            }
            builder.setCustomContentView(rv);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        return builder.build();
    }

    /**
     * Holds the one instance whose registered flag the Refresher's task reads.
     */
    public static final class Holder {
        public static final QuickButtonsNotification instance = new QuickButtonsNotification();
    }

    public static final class Refresher {
        /**
         * The task first removes any other pending copy of itself. It cancels id 205 when
         * unregistered and posts nothing while notifications are disabled. Any exception from
         * build is swallowed, so a failed rebuild posts nothing new.
         */
        public final ScheduledTask task = new ScheduledTask() {
            @Override
            public final void run() {
                ToggleState.DISABLED.removeCallbacks(task);
                if (!Holder.instance.registered) {
                    NotificationHelper2.cancelNotification(205);
                    return;
                }
                final CoreApp app = (CoreApp) BaseApp.getInstance();
                if (!NotificationHelper.areNotificationsEnabled(app)) {
                    return;
                }
                try {
                    NotificationHelper2.postOrShow(205, QuickButtonsNotification.build(app), 0L);
                } catch (Exception ignored) {
                }
            }
        };

        /**
         * Debounces refreshes: each call pushes the run 500 ms later. For example, calls at 0, 200
         * and 400 ms lead to a single run at about 900 ms.
         */
        public final void schedule() {
            ToggleState.DISABLED.removeCallbacks(task);
            ToggleState.DISABLED.postDelayed(task, 500L);
        }
    }
}
