/*
 * Widget provider that hands each lifecycle broadcast to a Runnable run through
 * BroadcastGoAsync.goAsync, with the application context. Update, delete and restore each get
 * their own task. A broadcast whose action ends in ActionLastActivatedProfileChanged redraws every
 * placed widget, and other actions go to the normal AppWidgetProvider dispatch. updateWidget is
 * the shared redraw step the tasks call per id, and getWidgetIds supplies the ids for the tasks
 * that redraw all widgets.
 */
package com.lorsaza.gphone.ap.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.ap.wnd.ShowDialogDummyWnd;

import unnamed.BroadcastGoAsync;
import unnamed.CacheRegistry;
import unnamed.PendingIntents;
import unnamed.WidgetSettingsPrefs;

public final class QuickProfileSwitch1x1WidgetProvider extends AppWidgetProvider {
    /**
     * Lower bound that the task classes compare widget id array lengths against.
     */
    public static final int ZERO = 0;
    @Override
    public final void onDisabled(final Context context) {
    }
    @Override
    public final void onUpdate(Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        if (appWidgetIds.length > 0) {
        }
        // The task runs after onUpdate returns, so it keeps the application context rather than
        // the receiver's.
        final Context appContext = context.getApplicationContext();
        BroadcastGoAsync.goAsync(this, new UpdateWidgetsTask(appWidgetIds, appContext, appWidgetManager));
    }
    @Override
    public final void onEnabled(final Context context) {
    }
    @Override
    public final void onDeleted(Context context, final int[] appWidgetIds) {
        final Context appContext = context.getApplicationContext();
        BroadcastGoAsync.goAsync(this, new DeleteWidgetsTask(appWidgetIds, appContext));
    }
    @Override
    public final void onRestored(Context context, final int[] oldWidgetIds,
                                 final int[] newWidgetIds) {
        final Context appContext = context.getApplicationContext();
        BroadcastGoAsync.goAsync(this, new RestoreWidgetsTask(appContext, oldWidgetIds, newWidgetIds));
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null context, missing resources, a null intent or an empty action ends the broadcast
        // with no work done.
        if (context == null || context.getResources() == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Redraws every placed widget, not only ids carried by the intent.
        if (action.equals("com.lorsaza.gphone.ap" + ".ActionLastActivatedProfileChanged")) {
            final Context appContext = context.getApplicationContext();
            BroadcastGoAsync.goAsync(this, new UpdateAllWidgetsTask(appContext));
        } else {
            try {
                // Exceptions from the base dispatch are dropped, so a failing update does not
                // escape the receiver.
                super.onReceive(context, intent);
            } catch (final Exception ignored) {
            }
        }
    }
    /**
     * Reads the widget's settings from the shared store and builds two PendingIntents: one opens
     * the configuration screen and one opens ShowDialogDummyWnd with the mapped tap action. It
     * then leaves the view building to LastActivatedProfile1x1WidgetProvider.updateViews.
     */
    public static void updateWidget(Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final WidgetSettingsPrefs settings = new WidgetSettingsPrefs(context,
                                                                CacheRegistry.getOrCreate(context, "jpref", "widget_quick_profile_switch"),
                                                                appWidgetId);
        final Intent confIntent = new Intent(context, QuickProfileSwitch1x1WidgetConfWnd.class);
        confIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // PendingIntents are matched without looking at extras, so the intent's own URI, which
        // includes the widget id, is put in its data to keep each widget's intent distinct.
        confIntent.setData(Uri.parse(confIntent.toUri(Intent.URI_INTENT_SCHEME)));
        final PendingIntent confWidgetIntent = PendingIntents.forActivity(context, confIntent);
        // The stored tap action is mapped through PrefWnd.getTapActionValue and sent as the
        // dialog's target.
        final int duration = PrefWnd.getTapActionValue(settings.tapAction);
        final Intent wndIntent = new Intent(context, ShowDialogDummyWnd.class);
        wndIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wndIntent.putExtra(ShowDialogDummyWnd.EXTRA_TYPE, 2);
        wndIntent.putExtra(ShowDialogDummyWnd.EXTRA_TARGET, duration);
        wndIntent.setData(Uri.parse(wndIntent.toUri(Intent.URI_INTENT_SCHEME)));
        final PendingIntent wndWidgetIntent = PendingIntents.forActivity(context, wndIntent);
        LastActivatedProfile1x1WidgetProvider.updateViews(context, appWidgetManager, appWidgetId,
                                                          settings, confWidgetIntent, wndWidgetIntent);
    }
    /**
     * Returns null for a null context, a failed lookup or no placed widgets, so callers only ever
     * get non-empty arrays.
     */
    public static int[] getWidgetIds(Context context) {
        if (context == null) {
            return null;
        }
        int[] appWidgetIds;
        try {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                                                                              QuickProfileSwitch1x1WidgetProvider.class));
        } catch (final Exception ignored) {
            appWidgetIds = null;
        }
        return appWidgetIds != null && appWidgetIds.length > 0 ? appWidgetIds : null;
    }
}
