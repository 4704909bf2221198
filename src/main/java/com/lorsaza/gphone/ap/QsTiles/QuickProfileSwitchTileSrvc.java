package com.lorsaza.gphone.ap.QsTiles;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.core.service.quicksettings.PendingIntentActivityWrapper;
import androidx.core.service.quicksettings.TileServiceCompat;

import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.ap.wnd.ShowDialogDummyWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.AndroidApiCompat;
import unnamed.CacheRegistry;
import unnamed.JsonPrefs;
import unnamed.LaunchFlags;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.StringFormatter;
import unnamed.WallpaperCompat;

/**
 * Quick Settings tile that opens a dialog for the saved tap action and shows the last activated
 * profile.
 */
public final class QuickProfileSwitchTileSrvc extends TileService {

    @Override
    public final void onClick() {

        LaunchFlags instance;
        instance = LaunchFlags.instance;
        instance.finished.get();
        if (1 == 0) {
            Intent intent = new Intent(this, ShowDialogDummyWnd.class);
            // The activity is started from a service context, so it needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ShowDialogDummyWnd.EXTRA_TYPE, 3);
            PendingIntentActivityWrapper wrapper = new PendingIntentActivityWrapper(this, intent);
            TileServiceCompat.startActivityAndCollapse(AndroidApiCompat.asTileService(this), wrapper);
        } else {
            String savedTapAction = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getString("tat", "show_opts");
            long currentTime = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getLong(0L, "ct");
            boolean containsKey = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getBoolean("ct", false);

            // The saved tap action is converted to the target that ShowDialogDummyWnd receives
            // with dialog type 2.
            int target = PrefWnd.getSnoozeSeconds(savedTapAction);
            Intent intent = new Intent(this, ShowDialogDummyWnd.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ShowDialogDummyWnd.EXTRA_TYPE, 2);
            intent.putExtra(ShowDialogDummyWnd.EXTRA_TARGET, target);
            PendingIntentActivityWrapper wrapper = new PendingIntentActivityWrapper(this, intent);
            // This launches the dialog and collapses the Quick Settings panel in the same call.
            TileServiceCompat.startActivityAndCollapse(AndroidApiCompat.asTileService(this), wrapper);
        }

        String savedTapAction2 = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getString("tat", "show_opts");
        long nowMillis = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getLong(0L, "ct");
        boolean isDoingAction =
                CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getBoolean("ct", false);
        long currentTimeMillis = System.currentTimeMillis();
        // After every click, the tap action is written back and "ct" is stamped with the current
        // time in milliseconds.
        JsonPrefs prefs = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch");
        JsonPrefs.Editor editor = prefs.new Editor();
        editor.putObject(savedTapAction2, "tat");
        editor.putLong(currentTimeMillis, "ct");
        editor.putBoolean("ct", isDoingAction);
        editor.apply();
    }

    @Override
    public final void onStartListening() {
        // The tile can be null when the service is not bound to one; nothing is updated in that
        // case.
        Tile tile = AndroidApiCompat.getQsTile(this);

        if
        (tile == null) {
            return;
        }

        // With no last activated profile, the tile shows as inactive with a warning icon and the
        // inactive subtitle.
        Profile2 profile = ProfileManager.getLastActivatedProfile(this);

        if (profile != null) {
            WallpaperCompat.setStateActive(tile);
            WallpaperCompat.setIcon(tile, Icon.createWithResource(this, profile.icon));
            tile.setSubtitle(profile.name);
        } else {
            WallpaperCompat.setStateInactive(tile);
            WallpaperCompat.setIcon(tile, Icon.createWithResource(this, R.drawable.ic_action_exclamation));
            tile.setSubtitle(StringFormatter.formatInactiveSubtitle(this));
        }

        String tileLabel = StringFormatter.formatTileLabel(this);
        AndroidApiCompat.setTileLabel(tile, tileLabel);

        // The label is read back from the tile after being set, so both calls see the same value.
        WallpaperCompat.setLabel(tile, AndroidApiCompat.getTileLabel(tile));

        // None of the tile changes appear until updateTile is called.
        WallpaperCompat.updateTile(tile);
    }

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }
}
