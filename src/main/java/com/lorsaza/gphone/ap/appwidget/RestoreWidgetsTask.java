/*
 * Handles a widget restore. WidgetSettings.saveWidgets is given the old and new ids first. Then
 * every currently placed widget is marked as restore-completed and is redrawn with a log line. Any
 * throwable ends the task silently, skipping the widgets not yet handled.
 */
package com.lorsaza.gphone.ap.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import unnamed.AppLog;
import unnamed.WidgetSettings;

final class RestoreWidgetsTask implements Runnable {
    final Context appContext;
    final int[] oldWidgetIds;
    final int[] newWidgetIds;
    public RestoreWidgetsTask(final Context appContext, final int[] oldWidgetIds,
            final int[] newWidgetIds) {
        super();
        this.appContext = appContext;
        this.oldWidgetIds = oldWidgetIds;
        this.newWidgetIds = newWidgetIds;
    }
    @Override
    public void run() {
        try {
            WidgetSettings.saveWidgets(this.appContext, this.oldWidgetIds, this.newWidgetIds);
            final int[] appWidgetIds = QuickProfileSwitch1x1WidgetProvider.getWidgetIds(this.appContext);
            // getWidgetIds returns null rather than an empty array, so the null check is what ends
            // the task when no widget is placed.
            if (appWidgetIds == null || appWidgetIds.length <= QuickProfileSwitch1x1WidgetProvider.ZERO) {
                return;
            }
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.appContext);
            final Bundle options = new Bundle();
            // One bundle is shared by all ids; the flag tells the widget host that restoring the
            // widget is finished.
            options.putBoolean(AppWidgetManager.OPTION_APPWIDGET_RESTORE_COMPLETED, true);
            int i, length;
            for (i = 0, length = appWidgetIds.length; i < length; i++) {
                final int appWidgetId = appWidgetIds[i];
                appWidgetManager.updateAppWidgetOptions(appWidgetId, options);
            }
            // All options are set before any redraw, so a failing redraw cannot leave a widget
            // without the flag.
            for (int i2 = 0, length2 = appWidgetIds.length; i2 < length2; i2++) {
                final int appWidgetId2 = appWidgetIds[i2];
                QuickProfileSwitch1x1WidgetProvider.updateWidget(this.appContext, appWidgetManager,
                        appWidgetId2);
                AppLog.logInfo(this.appContext, "widget #" + appWidgetId2 + " settings restored");
            }
        } catch (final Throwable t) {
        }
    }
}
