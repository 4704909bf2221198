/*
 * Redraws every placed instance of the quick profile switch widget when the last activated profile
 * changes. It asks getWidgetIds for the ids and returns when there are none. Otherwise it calls
 * updateWidget for each id with one shared AppWidgetManager.
 */
package com.lorsaza.gphone.ap.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

final class UpdateAllWidgetsTask implements Runnable {
    final Context appContext;
    public UpdateAllWidgetsTask(final Context appContext) {
        super();
        this.appContext = appContext;
    }
    @Override
    public void run() {
        final int[] appWidgetIds = QuickProfileSwitch1x1WidgetProvider.getWidgetIds(this.appContext);
        if (appWidgetIds == null || appWidgetIds.length <= QuickProfileSwitch1x1WidgetProvider.ZERO) {
            return;
        }
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.appContext);
        for (int i = 0, length = appWidgetIds.length; i < length; i++) {
            final int appWidgetId = appWidgetIds[i];
            QuickProfileSwitch1x1WidgetProvider.updateWidget(this.appContext, appWidgetManager, appWidgetId);
        }
    }
}
