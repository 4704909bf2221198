/*
 * Quick settings tile showing the last activated profile and opening a dialog window when tapped.
 * onClick turns the saved tap action id into a target with PrefWnd.getTapActionValue. It then
 * starts ShowDialogDummyWnd with type 2 and that target, collapses the panel, and writes the tap
 * action and the current time back to the "tile_quick_profile_switch" JsonPrefs. onStartListening
 * sets the tile's state, icon, subtitle and label from ProfileManager's last activated profile and
 * pushes them to the system.
 */
package com.lorsaza.gphone.ap.QsTiles;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.core.service.quicksettings.PendingIntentActivityWrapper;
import androidx.core.service.quicksettings.TileServiceCompat;

import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.ap.wnd.ShowDialogDummyWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.CacheRegistry;
import unnamed.JsonPrefs;
import unnamed.LaunchFlags;
import unnamed.Profile2;
import unnamed.ProfileManager;

public final class QuickProfileSwitchTileSrvc extends TileService {

    @Override
    public final void onClick() {

        LaunchFlags instance;
        instance = LaunchFlags.instance;
        instance.finished.get();
        if (1 == 0) {
            Intent intent = new Intent(this, ShowDialogDummyWnd.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ShowDialogDummyWnd.EXTRA_TYPE, 3);
            PendingIntentActivityWrapper wrapper = new PendingIntentActivityWrapper(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT, false);
            TileServiceCompat.startActivityAndCollapse(this, wrapper);
        } else {
            String savedTapAction = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getString("tat", "show_opts");
            long currentTime = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getLong(0L, "ct");
            boolean containsKey = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getBoolean("ct", false);

            // Maps the saved id, "show_opts" by default, to the int sent as EXTRA_TARGET.
            int target = PrefWnd.getTapActionValue(savedTapAction);
            Intent intent = new Intent(this, ShowDialogDummyWnd.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ShowDialogDummyWnd.EXTRA_TYPE, 2);
            intent.putExtra(ShowDialogDummyWnd.EXTRA_TARGET, target);
            // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent has
            // its extras replaced, so a changed target is not lost to an older one.
            PendingIntentActivityWrapper wrapper = new PendingIntentActivityWrapper(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT, false);
            // Launches the window and closes the quick settings panel in one step.
            TileServiceCompat.startActivityAndCollapse(this, wrapper);
        }

        String savedTapAction2 = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getString("tat", "show_opts");
        long nowMillis = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getLong(0L, "ct");
        boolean isDoingAction =
                CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch").getBoolean("ct", false);
        // Click time, stored under "ct" with putLong.
        long currentTimeMillis = System.currentTimeMillis();
        JsonPrefs prefs = CacheRegistry.getOrCreate(this, "jpref", "tile_quick_profile_switch");
        JsonPrefs.Editor editor = prefs.new Editor();
        // Editor puts take the value first and the key second, the reverse of the getters above.
        editor.putObject(savedTapAction2, "tat");
        editor.putLong(currentTimeMillis, "ct");
        editor.putBoolean("ct", isDoingAction);
        editor.apply();
    }

    @Override
    public final void onStartListening() {
        Tile tile = getQsTile();

        // getQsTile returns null outside the listening period, and there is then nothing to
        // update.
        if
        (tile == null) {
            return;
        }

        Profile2 profile = ProfileManager.getLastActivatedProfile(this);

        // Active state with the profile's icon and name, or inactive with a warning icon and the
        // "none" text when no profile has been activated.
        if (profile != null) {
            tile.setState(Tile.STATE_ACTIVE);
            tile.setIcon(Icon.createWithResource(this, profile.icon));
            tile.setSubtitle(profile.name);
        } else {
            tile.setState(Tile.STATE_INACTIVE);
            tile.setIcon(Icon.createWithResource(this, R.drawable.ic_action_exclamation));
            tile.setSubtitle(getString(R.string.last_activated_profile_none));
        }

        String tileLabel = getString(R.string.app_name);
        tile.setLabel(tileLabel);

        tile.setLabel(tile.getLabel());

        // updateTile pushes the staged state, icon, subtitle and label to the system UI; without
        // it the changes would not be shown.
        tile.updateTile();
    }

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }
}
