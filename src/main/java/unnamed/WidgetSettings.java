package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.lorsaza.gphone.aprofile.R;

/**
 * Per-widget appearance, stored under keys made of a fixed prefix plus the widget id.
 */
public class WidgetSettings {

    public final int appWidgetId;

    public int backgroundColor;

    public int iconColor;

    public int textColor;

    public boolean showBorder;

    /**
     * Copies the appearance of other under a new widget id; other must not be null.
     */
    public WidgetSettings(final int appWidgetId, final WidgetSettings other) {
        this.appWidgetId = appWidgetId;

        backgroundColor = other.backgroundColor;
        iconColor = other.iconColor;
        textColor = other.textColor;
        showBorder = other.showBorder;
    }

    /**
     * @param key   key prefix
     * @param appWidgetId
     * @return a preference key for use in its preference store.
     */
    public static String prefKey(final int appWidgetId, final String key) {
        // The builder is one static instance, so the class lock keeps concurrent callers from
        // mixing their text. For example, prefKey(42, "bgc") gives "bgc42".
        synchronized (WidgetSettings.class) {
            StringBuilder builder = SharedBuilderHolder.builder;
            builder.setLength(0);
            return builder.append(key).append(appWidgetId).toString();
        }
    }

    /**
     * Moves widget data from the original ids to the new ids and deletes the data of original ids that are not
     * among the new ids.
     *
     * @param c              Context.
     * @param origIds        Original widget ids.
     * @param remainedIds    New widget ids, index-aligned with {@code origIds}.
     */
    public static void saveWidgets(final Context c, final int[] origIds, final int[] remainedIds) {
        // Must be at least as long as origIds; entry i receives the settings of origIds[i].
        final int [] ids = remainedIds;

        final int count = origIds.length;

        JsonPrefs prefs = CacheRegistry.getOrCreate(c, "jpref", "widget_last_activated_profile");
        JsonPrefs.Editor editor = prefs.new Editor();

        // Keep widget properties.
        SparseArray<WidgetSettings> widgets = new SparseArray<>();
        for (int id : origIds) {
            // All old settings are read before anything is rewritten. An id that is both a source
            // and a target, such as 5 to 7 while 7 goes to 9, still copies its original values.
            widgets.put(id, new WidgetSettings(c, prefs, id));
        }

        // Re-write widget properties for a new ID set.
        for (int i = 0; i < count; i++) {
            int oldId = origIds[i];
            new WidgetSettings(ids[i], widgets.get(oldId)).save(editor);
        }

        // Remove properties of old ids that are not reused.
        outer:
        for (int i = 0; i < count; i++) {
            // keyAt walks the ids in ascending order, not in origIds order.
            int id = widgets.keyAt(i);

            for (int id2 : ids) {
                if (id2 == id) {
                    continue outer;
                }
            }

            // Only ids absent from the new set lose their keys. Writes and removals share one
            // editor.
            widgets.valueAt(i).removeKeys(editor);
        }

        // A single apply makes the moves and removals land together.
        editor.apply();
    }

    public final void removeKeys(JsonPrefs.Editor editor) {
        editor.remove(prefKey(appWidgetId, "wid"));
        editor.remove(prefKey(appWidgetId, "bgc"));
        editor.remove(prefKey(appWidgetId, "icc"));
        editor.remove(prefKey(appWidgetId, "txc"));
        editor.remove(prefKey(appWidgetId, "slb"));
    }

    public void load(final Context c, JsonPrefs prefs) {
        // Defaults are the accent color for the background, -1 for icon and text, and a border
        // shown. getInt takes the default first; getBoolean takes it second.
        backgroundColor = prefs.getInt(ThemeAttrs2.resolveColor(c, R.attr.colorAccent, 0xff808080),
                prefKey(appWidgetId, "bgc"));
        iconColor = prefs.getInt(-1, prefKey(appWidgetId, "icc"));
        textColor = prefs.getInt(-1, prefKey(appWidgetId, "txc"));

        showBorder = prefs.getBoolean(prefKey(appWidgetId, "slb"),
                true);
    }

    public final void save(JsonPrefs.Editor editor) {
        // The "wid" entry stores the id itself next to its settings.
        editor.putInt(appWidgetId, prefKey(appWidgetId, "wid"));
        editor.putInt(backgroundColor, prefKey(appWidgetId, "bgc"));
        editor.putInt(iconColor, prefKey(appWidgetId, "icc"));
        editor.putInt(textColor, prefKey(appWidgetId, "txc"));
        editor.putBoolean(prefKey(appWidgetId, "slb"), showBorder);
    }

    public static final class SharedBuilderHolder {
        public static final StringBuilder builder = new StringBuilder(32);
    }

    public WidgetSettings(final Context c, final JsonPrefs storeHelper, final int appWidgetId) {
        this.appWidgetId = appWidgetId;
        load(c, storeHelper);
    }
}
