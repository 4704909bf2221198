package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.lorsaza.gphone.ap.appwidget.LastActivatedProfile1x1WidgetProvider;

/**
 * Redraws one last-activated-profile widget with its saved settings; posted by its configuration
 * screen with the application context.
 */
public final class WidgetUpdateTask extends ScheduledTask {
    public final Context context;
    public final AppWidgetManager manager;
    public final int appWidgetId;

    public WidgetUpdateTask(Context context, AppWidgetManager manager, int appWidgetId) {
        this.context = context;
        this.manager = manager;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final void run() {
        LastActivatedProfile1x1WidgetProvider.updateWidget(context, manager, appWidgetId);
    }
}
