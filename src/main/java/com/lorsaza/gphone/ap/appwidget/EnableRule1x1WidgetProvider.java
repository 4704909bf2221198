/*
 * Home screen 1x1 widget that shows and flips the enabled state of the rule option. onUpdate and
 * the custom option-changed broadcast both redraw widgets through updateWidget. updateWidget reads
 * PrefWnd.isRuleEnabled once and picks the toggle icon and background tint from it. It also wires
 * the title to open MainWnd and the icon container to broadcast to SysRecv with the opposite
 * state. getWidgetIds finds every placed instance of this provider for the broadcast redraw.
 */
package com.lorsaza.gphone.ap.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.ap.main.MainWnd;
import com.lorsaza.gphone.ap.srvc.SysRecv;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.ColorUtilsHelper;
import unnamed.PendingIntents;

public final class EnableRule1x1WidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(
            Context context,
            AppWidgetManager manager,
            int[] appWidgetIds) {
        int length = appWidgetIds.length;
        for (int i = 0; i < length; i++) {
            int i2 = appWidgetIds[i];
            updateWidget(context, manager, i2);
        }
    }

    @Override
    public final void onReceive(Context context, Intent receivedIntent) {
        if (context == null) {
            return;
        }

        if (context.getResources() == null) {
            return;
        }

        if (receivedIntent == null) {
            return;
        }

        String action = receivedIntent.getAction();
        if
        (TextUtils.isEmpty(action)) {
            return;
        }
        // The app's own change broadcast redraws every placed widget, as AppWidgetProvider does
        // not handle this action.
        if ("com.lorsaza.gphone.ap.ActionEnableRuleOptionChanged".equals(
                action)) {
            // getWidgetIds returns null rather than an empty array, so null counts as zero
            // widgets.
            int[] widgetIds = getWidgetIds(context);
            int length = widgetIds == null
                    ? 0
                    : widgetIds.length;
            if (length > 0) {
                AppWidgetManager instance = AppWidgetManager.getInstance(context);
                for (int i = 0; i < length; i++) {
                    updateWidget(context, instance, widgetIds[i]);
                }
            }
        } else {
            // Other actions go to AppWidgetProvider.onReceive, which routes standard widget
            // broadcasts such as APPWIDGET_UPDATE to onUpdate; any exception it throws is dropped.
            try {
                super.onReceive(context, receivedIntent);
            } catch (Exception e) {
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        Intent intent;
        int i;
        PendingIntent activityIntent;
        // Read once so the icon, the tint and the toggle extra all reflect the same state.
        boolean isRuleEnabled = PrefWnd.isRuleEnabled(context);
        if (isRuleEnabled) {
            i = ColorUtilsHelper.primaryColor(context);
        } else {
            i = ContextCompat.getColor(context, R.color.bl_material_grey_700);
        }

        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.widget_enable_rule1x1);

        if
        (isRuleEnabled) {
            remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_action_toggle_on);
        } else {
            remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_action_toggle_off);
        }

        // The colour's alpha is applied to the background image separately from its colour filter.
        int alpha = Color.alpha(i);
        remoteViews.setInt(R.id.bg, "setAlpha", alpha);
        remoteViews.setInt(R.id.bg, "setColorFilter", ColorUtilsHelper.withAlphaFraction(i, 1.0f));

        intent = new Intent(context, MainWnd.class);
        intent.putExtra(MainWnd.EXTRA_MODE, 1);
        // PendingIntent matching ignores extras but compares data, so storing the intent's own URI
        // as its data keeps intents that differ only in extras apart.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        activityIntent = PendingIntents.forActivity(context, intent);
        remoteViews.setOnClickPendingIntent(R.id.title, activityIntent);
        remoteViews.setOnClickPendingIntent(R.id.title_container, activityIntent);

        Intent intent2 = new Intent(context, SysRecv.class);
        intent2.setAction("com.lorsaza.gphone.ap.srvc.ManuallyEnableRuleOption");
        // "eb" carries the opposite of the current state, so a tap flips it; appWidgetId names the
        // widget that was tapped.
        intent2.putExtra("eb", !isRuleEnabled);
        intent2.putExtra("sbw", true);
        intent2.putExtra("appWidgetId", appWidgetId);

        // The data URI includes the widget id extra, so widgets 5 and 7 get different
        // PendingIntents even though both use request code 0.
        intent2.setData(Uri.parse(intent2.toUri(Intent.URI_INTENT_SCHEME)));

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching broadcast, and
        // FLAG_IMMUTABLE keeps other apps from filling it in.
        remoteViews.setOnClickPendingIntent(R.id.icon_container, PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        manager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Returns the ids of placed widgets of this provider, or null when the context is null, the
     * lookup throws, or no widget is placed.
     */
    public static int[] getWidgetIds(Context context) {
        int[] appWidgetIds;
        if (context == null) {
            return null;
        }
        try {
            appWidgetIds = AppWidgetManager
                    .getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, EnableRule1x1WidgetProvider.class));
        } catch (Exception ex) {
            appWidgetIds = null;
        }
        // An empty array is returned as null, so callers only need to test for null.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            return appWidgetIds;
        }
        return null;
    }
}
