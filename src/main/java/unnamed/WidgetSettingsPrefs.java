package unnamed;

import android.content.Context;

/**
 * Settings of a quick profile switch widget: the appearance of WidgetSettings plus the tap action,
 * stored under "tat" and the widget id.
 */
public final class WidgetSettingsPrefs extends WidgetSettings {
    public String tapAction;

    public WidgetSettingsPrefs(final Context c, final JsonPrefs prefs, final int appWidgetId) {
        super(c, prefs, appWidgetId);
    }

    @Override
    public void load(final Context c, JsonPrefs prefs) {
        super.load(c, prefs);
        tapAction = prefs.getString(prefKey(appWidgetId, "tat"), "show_opts");
    }
}
