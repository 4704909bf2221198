/*
 * Captures a context, a widget manager and one widget id when it is built. When it later runs, it
 * redraws that single 1x1 quick profile switch widget through the provider's updateWidget.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.lorsaza.gphone.ap.appwidget.QuickProfileSwitch1x1WidgetProvider;

public final class QuickProfileSwitchUpdate extends GenericCallbackBase {
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int widgetId;

    public QuickProfileSwitchUpdate(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
    }

    @Override
    public final void run() {
        QuickProfileSwitch1x1WidgetProvider.updateWidget(this.context, this.appWidgetManager, this.widgetId);
    }
}
