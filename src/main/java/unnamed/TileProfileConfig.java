package unnamed;

import android.content.Context;

/**
 * Settings of the quick profile switch tile, kept in the "tile_quick_profile_switch" prefs: the tap
 * action under "tat", the time of the last tap under "ct" and the flag stored beside it.
 */
public final class TileProfileConfig {
    public String profile;
    public long time;
    public boolean flag;

    public final void save(final Context context) {
        final JsonPrefs prefs = CacheRegistry.getOrCreate(context, "jpref", "tile_quick_profile_switch");
        final JsonPrefs.Editor editor = prefs.new Editor();
        editor.putObject(profile, "tat");
        editor.putLong(time, "ct");
        editor.putBoolean("ct", flag);
        editor.apply();
    }
}
