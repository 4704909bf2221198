/*
 * Spinner listener on the quick settings tile config window that stores the chosen profile. It
 * loads the current tile settings from the jpref store under tile_quick_profile_switch, replaces
 * only the profile with the selected value, and saves the config through the window.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.lorsaza.gphone.ap.QsTiles.ConfigWnd;

public final class TileProfileSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final String[] values;
    public final ConfigWnd wnd;

    public TileProfileSpinnerListener(String[] strArr, ConfigWnd configWnd) {
        this.values = strArr;
        this.wnd = configWnd;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Positions outside values, such as -1 for no selection, are ignored.
        if (i < 0 || i >= this.values.length) {
            return;
        }
        TileProfileConfig tileProfileConfig = new TileProfileConfig();
        ConfigWnd configWnd = this.wnd;
        // The profile read here, default show_opts, is replaced below; time and flag are carried
        // into the saved config as loaded.
        tileProfileConfig.profile = CacheRegistry.getOrCreate(configWnd, "jpref", "tile_quick_profile_switch").getString("tat", "show_opts");
        tileProfileConfig.time = CacheRegistry.getOrCreate(configWnd, "jpref", "tile_quick_profile_switch").getLong(0L, "ct");
        tileProfileConfig.flag = CacheRegistry.getOrCreate(configWnd, "jpref", "tile_quick_profile_switch").getBoolean("ct", false);
        tileProfileConfig.profile = this.values[i];
        tileProfileConfig.save(configWnd);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
