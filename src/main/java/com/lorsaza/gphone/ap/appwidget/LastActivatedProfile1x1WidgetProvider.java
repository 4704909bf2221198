package com.lorsaza.gphone.ap.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.ap.wnd.ShowDialogDummyWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.CacheRegistry;
import unnamed.ColorUtilsHelper;
import unnamed.PendingIntents;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.WidgetSettings;

/**
 * Draws the 1x1 widgets that show the last activated profile, in the colours of their settings.
 */
public final class LastActivatedProfile1x1WidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * The change broadcast of the last activated profile redraws every placed widget; the
     * standard widget broadcasts go to the base class.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && "com.lorsaza.gphone.ap.ActionLastActivatedProfileChanged".equals(intent.getAction())) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, LastActivatedProfile1x1WidgetProvider.class)));
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Redraws one widget from its settings in the "widget_last_activated_profile" store. A tap on
     * the icon opens the profile list with the tap action of the preferences.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        final WidgetSettings settings = new WidgetSettings(context,
                CacheRegistry.getOrCreate(context, "jpref", "widget_last_activated_profile"), appWidgetId);
        final Intent confIntent = new Intent(context, LastActivatedProfile1x1WidgetConfWnd.class);
        confIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        confIntent.setData(Uri.parse(confIntent.toUri(Intent.URI_INTENT_SCHEME)));
        final Intent wndIntent = new Intent(context, ShowDialogDummyWnd.class);
        wndIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wndIntent.putExtra(ShowDialogDummyWnd.EXTRA_TYPE, 2);
        wndIntent.putExtra(ShowDialogDummyWnd.EXTRA_TARGET, PrefWnd.getTapActionValue(PreferenceManager
                .getDefaultSharedPreferences(context).getString("noty_quick_btn_tap_action", "show_opts")));
        wndIntent.setData(Uri.parse(wndIntent.toUri(Intent.URI_INTENT_SCHEME)));
        updateViews(context, appWidgetManager, appWidgetId, settings,
                PendingIntents.forActivity(context, confIntent), PendingIntents.forActivity(context, wndIntent));
    }

    /**
     * Shows the last activated profile's icon and name, or a warning icon when there is none. The
     * colours are split as in the configuration preview: alpha by setAlpha, the rest as filter.
     */
    public static void updateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            WidgetSettings settings, PendingIntent confIntent, PendingIntent tapIntent) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_enable_rule1x1);
        final Profile2 profile = ProfileManager.getLastActivatedProfile(context);
        if (profile != null) {
            views.setImageViewResource(R.id.icon, profile.icon);
            views.setTextViewText(R.id.title, profile.name);
        } else {
            views.setImageViewResource(R.id.icon, R.drawable.ic_action_exclamation);
            views.setTextViewText(R.id.title, context.getString(R.string.not_specified));
        }
        views.setInt(R.id.bg, "setAlpha", Color.alpha(settings.backgroundColor));
        views.setInt(R.id.bg, "setColorFilter", ColorUtilsHelper.withAlphaFraction(settings.backgroundColor, 1.0f));
        views.setInt(R.id.icon, "setAlpha", Color.alpha(settings.iconColor));
        views.setInt(R.id.icon, "setColorFilter", ColorUtilsHelper.withAlphaFraction(settings.iconColor, 1.0f));
        views.setTextColor(R.id.title, settings.textColor);
        views.setViewVisibility(R.id.title_container, settings.showBorder ? View.VISIBLE : View.GONE);
        views.setOnClickPendingIntent(R.id.icon_container, tapIntent);
        views.setOnClickPendingIntent(R.id.title_container, confIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
