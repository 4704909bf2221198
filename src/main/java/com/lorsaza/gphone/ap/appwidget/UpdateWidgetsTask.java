/*
 * Redraws the widgets listed in an update broadcast, calling updateWidget for each id with the
 * manager the broadcast supplied. Unlike the other tasks, it takes the ids as given instead of
 * asking getWidgetIds.
 */
package com.lorsaza.gphone.ap.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

final class UpdateWidgetsTask implements Runnable {
    final int[] widgetIds;
    final Context appContext;
    final AppWidgetManager manager;
    public UpdateWidgetsTask(final int[] appWidgetIds, final Context appContext,
            final AppWidgetManager appWidgetManager) {
        super();
        this.widgetIds = appWidgetIds;
        this.appContext = appContext;
        this.manager = appWidgetManager;
    }
    @Override
    public void run() {
        for (int i = 0, length = this.widgetIds.length; i < length; i++) {
            final int appWidgetId = this.widgetIds[i];
            QuickProfileSwitch1x1WidgetProvider.updateWidget(this.appContext, this.manager, appWidgetId);
        }
    }
}
