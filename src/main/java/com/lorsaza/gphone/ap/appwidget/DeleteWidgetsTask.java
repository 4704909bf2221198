/*
 * Clears the stored settings of deleted widgets, one widget at a time. For each id it builds a
 * WidgetSettings over the "jpref"/"widget_quick_profile_switch" store and lets it remove its keys
 * through a fresh editor. It also removes that widget's "tat" key, then applies the edits.
 */
package com.lorsaza.gphone.ap.appwidget;

import android.content.Context;

import unnamed.CacheRegistry;
import unnamed.JsonPrefs;
import unnamed.WidgetSettings;

final class DeleteWidgetsTask implements Runnable {
    final int[] widgetIds;
    final Context appContext;
    public DeleteWidgetsTask(final int[] widgetIds, final Context appContext) {
        super();
        this.widgetIds = widgetIds;
        this.appContext = appContext;
    }
    @Override
    public void run() {
        for (final int appWidgetId : this.widgetIds) {
            final WidgetSettings widgetSettings = new WidgetSettings(this.appContext,
                    CacheRegistry.getOrCreate(this.appContext, "jpref", "widget_quick_profile_switch"), appWidgetId);
            final JsonPrefs prefs = CacheRegistry.getOrCreate(this.appContext, "jpref", "widget_quick_profile_switch");
            final JsonPrefs.Editor prefEdit = prefs.new Editor();
            widgetSettings.removeKeys(prefEdit);
            {
                // The "tat" key is removed in the same editor as the removeKeys edits, so each
                // widget's removals are applied together.
                final String key = WidgetSettings.prefKey(widgetSettings.appWidgetId,
                        "tat");
                prefEdit.remove(key);
            }
            prefEdit.apply();
        }
    }
}
